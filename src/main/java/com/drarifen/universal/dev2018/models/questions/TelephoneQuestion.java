/*
 * Telephone-number form of the text box question: it reuses TextBoxQuestion's layout, holder and
 * validation, then switches the field to phone input and adds a pattern check. hasValidAnswer runs
 * the text box checks first and only then matches a non-empty answer against patterns from
 * DrarifenConfig, accepting the number when no patterns are configured. No getID override is
 * present, so it reports TEXTBOX_ID.
 */
package com.drarifen.universal.dev2018.models.questions;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarifen.universal.R;
import com.drarifen.universal.dev2018.DrarifenConfig;
import com.drarifen.universal.dev2018.models.DrarifenSurveyQuestion;
import com.drarifen.universal.dev2018.models.questions.utilities.BaseQuestionHolder;
import com.drarifen.universal.dev2018.utilities.SabianUtilities;

public class TelephoneQuestion extends TextBoxQuestion {

    public TelephoneQuestion() {
    }

    public TelephoneQuestion(DrarifenSurveyQuestion question) {
        super(question);
    }

    @Override
    public TelephoneQuestion getInstance(DrarifenSurveyQuestion question) {
        return new TelephoneQuestion(question);
    }

    @Override
    public BaseQuestionHolder render(ViewGroup parent, int viewType) {
        View shell = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_question_textbox, parent, false);
        holder = new Holder(shell, parent.getContext());
        return holder;
    }

    @Override
    public void bind(BaseQuestionHolder holder, Object obj, int i) {
        // The holder must come from this class's render, or the cast throws.
        this.holder = (TelephoneQuestion.Holder) holder;
        this.holder.bind(question, i);
    }

    @Override
    public boolean hasValidAnswer() {
        if (!super.hasValidAnswer()) return false;

        String answer  = getAnswer();

        // An empty answer skips the phone check; whether it is allowed is decided by the inherited
        // checks above.
        if (!SabianUtilities.IsStringEmpty(answer)) {
            String[] patterns = DrarifenConfig.getValidPhoneNumberRegexPatterns(activity);
            // A null pattern array skips the check entirely; validatePhoneNumber decides how the
            // patterns are applied to the answer.
            if (patterns != null && !SabianUtilities.validatePhoneNumber(answer, patterns)) {
                setErrorMessage("Please provide a valid phone number");
                return false;
            }
        }

        return true;
    }


    protected class Holder extends TextBoxQuestion.Holder {

        public Holder(View itemView, Context context) {
            super(itemView, context);
        }

        @Override
        protected void initElement() {
            super.initElement();
        }

        @Override
        public void bind(DrarifenSurveyQuestion question, int position) {
            // Switches the keyboard to phone entry once the shared text box binding is done.
            super.bind(question, number);

            editText.setInputType(InputType.TYPE_CLASS_PHONE);
        }
    }
}
