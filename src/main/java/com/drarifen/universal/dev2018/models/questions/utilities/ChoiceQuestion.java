/*
 * Contract for questions that accept a replacement list of choice strings along with their survey
 * question.
 */
package com.drarifen.universal.dev2018.models.questions.utilities;

import com.drarifen.universal.dev2018.models.DrarifenSurveyQuestion;

import java.util.ArrayList;

public interface ChoiceQuestion {
    void setChoices(ArrayList<String> choices, DrarifenSurveyQuestion question);
}
