/*
 * Email question that reuses the text box layout and holder, switches the keyboard to email input
 * and adds an email format check after the base validation rules.
 */
package com.drarifen.universal.dev2018.models.questions;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarifen.universal.R;
import com.drarifen.universal.dev2018.models.DrarifenSurveyQuestion;
import com.drarifen.universal.dev2018.models.questions.utilities.BaseQuestionHolder;
import com.drarifen.universal.dev2018.utilities.SabianUtilities;

public class EmailQuestion extends TextBoxQuestion {

    public EmailQuestion() {

    }

    public EmailQuestion(DrarifenSurveyQuestion question) {
        super(question);
    }

    @Override
    public EmailQuestion getInstance(DrarifenSurveyQuestion forSave) {
        return new EmailQuestion(forSave);
    }

    @Override
    public BaseQuestionHolder render(ViewGroup parent, int viewType) {
        // Uses the same layout as a plain text box; only the input type set in Holder.bind
        // differs.
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_question_textbox, parent, false);

        holder = new Holder(row, parent.getContext());

        return holder;
    }

    @Override
    public void bind(BaseQuestionHolder holder, Object forSave, int position) {
        // The cast needs a holder created by this class's render.
        this.holder = (Holder) holder;
        this.holder.bind(this.question, position);
    }

    @Override
    public boolean hasValidAnswer() {
        // Base rules run first, so skipped, required and duplicate cases are settled there; a
        // non-empty answer must then pass the email validator, while an empty one on an optional
        // question passes.
        if (!super.hasValidAnswer())
            return false;

        String answer = getAnswer();

        if (!SabianUtilities.IsStringEmpty(answer)) {
            boolean validateEmail = SabianUtilities.getEmailValidator().validate(answer);

            if (!validateEmail) {
                setErrorMessage("Please provide a valid email address");
                return false;
            }
        }

        return true;
    }

    protected class Holder extends TextBoxQuestion.Holder {

        public Holder(View root, Context context) {
            super(root, context);
        }

        @Override
        protected void initElement() {
            super.initElement();
        }

        @Override
        public void bind(DrarifenSurveyQuestion question, int position) {
            super.bind(question, position);

            // Set after super.bind so this input type replaces whatever the text box holder set.
            editText.setInputType(
                    InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS |
                            InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
    }
}
