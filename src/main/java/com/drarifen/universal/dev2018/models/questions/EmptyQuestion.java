/*
 * Question with no view that only carries an ID. Because equality is by ID, it can stand for a
 * real question with that ID in equals and indexOf lookups. Its abstract methods return null or 0
 * or do nothing.
 */
package com.drarifen.universal.dev2018.models.questions;

import android.view.ViewGroup;

import com.drarifen.universal.dev2018.models.DrarifenSurveyQuestion;
import com.drarifen.universal.dev2018.models.questions.utilities.BaseQuestionHolder;

/**
 * Placeholder question that only carries a question ID
 */
public class EmptyQuestion extends BaseQuestion {


    /**
     * The same ID goes into both the question's QuestionID and this object's questionID, and the
     * latter drives equals and hashCode.
     */
    public EmptyQuestion(long questionID){
        question = new DrarifenSurveyQuestion();
        question.QuestionID = questionID;
        setQuestionID(questionID);
    }

    @Override
    public BaseQuestion getInstance(DrarifenSurveyQuestion question) {
        // Returns null, so no copy of this question can be made.
        return null;
    }

    @Override
    public BaseQuestionHolder render(ViewGroup parent, int viewType) {
        // No holder is created, so nothing is ever bound to it.
        return null;
    }

    @Override
    public void bind(BaseQuestionHolder holder, Object forSave, int position) {

    }

    @Override
    public int getID() {
        // Returns 0 as its type identifier, unlike the view-backed types.
        return 0;
    }

    @Override
    public void showErrorMessage() {

    }

    @Override
    public void hideErrorMessage() {

    }
}
