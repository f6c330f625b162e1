/*
 * Base RecyclerView holder for survey questions: subclasses must fill their views in bind, and the
 * error display methods do nothing unless overridden.
 */
package com.drarifen.universal.dev2018.models.questions.utilities;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.drarifen.universal.dev2018.models.DrarifenSurveyQuestion;

public abstract class BaseQuestionHolder extends RecyclerView.ViewHolder {
    public BaseQuestionHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(final DrarifenSurveyQuestion question, int position);

    public void showErrorMessage(){

    }

    public void hideErrorMessage(){

    }
}
