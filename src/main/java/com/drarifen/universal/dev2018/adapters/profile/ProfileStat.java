package com.drarifen.universal.dev2018.adapters.profile;

/**
 * One profile figure: a title (the value) over a subtitle (its label).
 */
public class ProfileStat {
    private final String title;
    private final String subTitle;

    /**
     * The title is the figure, for example "12", and subTitle is its label. Neither changes after
     * construction.
     */
    public ProfileStat(String title, String subTitle) {
        this.title = title;
        this.subTitle = subTitle;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }
}
