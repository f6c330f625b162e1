/*
 * Pairs an Android View with the BaseQuestion it displays, as two public fields filled in by the
 * constructor.
 */
package com.drarifen.universal.dev2018.models;

import android.view.View;

import com.drarifen.universal.dev2018.models.questions.BaseQuestion;

public class QuestionView {
    public View view;
    public BaseQuestion question;

    public QuestionView(View view, BaseQuestion question) {
        this.view = view;
        this.question = question;
    }
}
