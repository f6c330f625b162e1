/*
 * Multi-line form of the text box question: it inherits answer handling, filters and validation
 * from TextBoxQuestion and only swaps in the textarea layout and reports its own ID. Its holder
 * adds nothing, so the textarea layout must contain the same view IDs that the inherited
 * initElement looks up; otherwise those lookups return null and setup fails.
 */
package com.drarifen.universal.dev2018.models.questions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarifen.universal.R;
import com.drarifen.universal.dev2018.models.DrarifenSurveyQuestion;
import com.drarifen.universal.dev2018.models.questions.utilities.BaseQuestionHolder;

public class TextAreaQuestion extends TextBoxQuestion {

    public static final int TEXTAREA_ID = 155;

    public TextAreaQuestion() {
    }

    protected TextAreaQuestion(DrarifenSurveyQuestion question) {
        super(question);
    }

    @Override
    public TextAreaQuestion getInstance(DrarifenSurveyQuestion question) {
        return new TextAreaQuestion(question);
    }

    @Override
    public BaseQuestionHolder render(ViewGroup parent, int viewType) {
        View shell = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_question_textarea, parent, false);
        holder = new Holder(shell, parent.getContext());
        return holder;
    }

    @Override
    public void bind(final BaseQuestionHolder holder, Object obj, int i) {
        // The holder must come from this class's render, or the cast throws.
        this.holder = (TextAreaQuestion.Holder) holder;
        this.holder.bind(question, i);
    }

    @Override
    public int getID() {
        // Distinguishes this type from TEXTBOX_ID, which it would otherwise inherit.
        return TEXTAREA_ID;
    }

    protected class Holder extends TextBoxQuestion.Holder {

        public Holder(View itemView, Context context) {
            super(itemView, context);
        }
    }
}
