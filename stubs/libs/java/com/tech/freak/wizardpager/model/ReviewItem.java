// Stand-in for the WizardPager library (com.tech.freak.wizardpager, androidx flavour), which can't
// be had from a registry. One line of a review: a title and the value entered on the page with the
// given key.
package com.tech.freak.wizardpager.model;

public class ReviewItem {

    private final String title, displayValue, pageKey;

    public ReviewItem(String title, String displayValue, String pageKey) {
        this.title = title;
        this.displayValue = displayValue;
        this.pageKey = pageKey;
    }

    public String getTitle() {
        return title;
    }

    public String getDisplayValue() {
        return displayValue;
    }

    public String getPageKey() {
        return pageKey;
    }
}
