/*
 * Wrapper whose results array holds the deserialized survey questions.
 */
package com.drarifen.universal.dev2018.models;

public class DrarifenQuestionsData {
    public DrarifenSurveyQuestion[] results;
}
