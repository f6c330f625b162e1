/*
 * A text-box question limited to numbers: it reuses the text-box layout and holder, sets the
 * keyboard input type from the question's decimal and sign settings, and stores "0" whenever the
 * answer is blank. getInstance builds the per-question object from the no-arg registry prototype,
 * render creates the holder, and bind casts it back before binding.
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

public class NumericQuestion extends TextBoxQuestion
{
    public static final int NUMERIC_ID = 139;

    public NumericQuestion()
    {
        super();
    }

    protected NumericQuestion(DrarifenSurveyQuestion question)
    {
        super(question);
    }

    @Override
    public NumericQuestion getInstance(DrarifenSurveyQuestion question)
    {
        return new NumericQuestion(question);
    }

    @Override
    public BaseQuestionHolder render(ViewGroup parent, int viewType)
    {
        // Uses the plain text-box layout; only the input type differs.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_question_textbox , parent , false);
        holder = new Holder(view , parent.getContext());
        return holder;
    }

    @Override
    public void bind(BaseQuestionHolder holder, Object object, int position)
    {
        holder.getItemViewType();
        // The cast requires a holder created by this class's render.
        this.holder = (com.drarifen.universal.dev2018.models.questions.NumericQuestion.Holder)holder;
        this.holder.bind(question , position);
    }

    @Override
    public void buildSurveyAnswer()
    {
        super.buildSurveyAnswer();

        if(question.response != null)
        {
            try
            {
                // A blank or whitespace-only answer, such as "  ", is saved as "0".
                if(SabianUtilities.IsStringEmpty(question.response.answer.trim()))
                {
                    question.response.setAnswer("0");
                }
            }
            catch(Exception ex)
            {
                // Any failure, including a null answer whose trim throws NullPointerException,
                // also stores "0".
                question.response.setAnswer("0");
            }
        }
    }

    @Override
    public int getID()
    {
        return NUMERIC_ID;
    }

    protected class Holder extends TextBoxQuestion.Holder
    {

        public Holder(View itemView, Context context)
        {
            super(itemView, context);
        }

        @Override
        public void bind(DrarifenSurveyQuestion question, int position)
        {
            super.bind(question, position);

            int flags = 0;

            // The flags combine: a question allowing both decimals and signs gets
            // TYPE_CLASS_NUMBER with both the decimal and the signed flag set.
            if(question.allowsDecimal())
            {
                flags = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
            }
            else
            {
                flags = InputType.TYPE_CLASS_NUMBER;
            }

            if(question.allowsSignedNumbers())
            {
                flags |= InputType.TYPE_NUMBER_FLAG_SIGNED;
            }

            // Set after super.bind, so it is the last input type applied in this bind.
            editText.setInputType(flags);

        }
    }
}
