package com.drarifen.universal.dev2018.models.questions.loopQuestion;

/**
 * A single question and answer row of a loop entry.
 */
public class LoopQuestionViewItem {

    /**
     * Shown as the left-hand label; the holder appends " : ".
     */
    public String title;
    public String subTitle;

    public LoopQuestionViewItem(String title, String subTitle) {
        this.title = title;
        this.subTitle = subTitle;
    }
}
