/*
 * Response for one sub-question, identified by idx. Constructors copy the question text into both
 * question and questionTitle. The setters, including the narrowed overrides of setControlType and
 * setQuestionID, return this so calls chain, as in new SubQuestionResponse(2, "Q",
 * "a").setRequired(true). Equality and hash use only idx and the exact class, so two responses
 * with the same idx but different text count as equal; the two-argument constructor leaves idx at
 * 0.
 */
package com.drarifen.universal.dev2018.models.questions.utilities;

import com.drarifen.universal.dev2018.models.DrarifenSurveyResponse;

public class SubQuestionResponse extends DrarifenSurveyResponse {

    public SubQuestionResponse(String question, String answer) {
        this.answer = answer;
        this.question = question;
        this.questionTitle = question;
    }

    public SubQuestionResponse(int idx, String question, String answer) {
        this(question, answer);
        this.idx = idx;
    }

    public int idx;
    public String question;
    public boolean isHidden, isRequired, isNumeric;

    public SubQuestionResponse setHidden(boolean hidden) {
        this.isHidden = hidden;
        return this;
    }

    @Override
    public SubQuestionResponse setControlType(String type) {
        super.setControlType(type);
        return this;
    }

    public SubQuestionResponse setRequired(boolean required) {
        this.isRequired = required;
        return this;
    }

    public SubQuestionResponse setNumeric(boolean numeric) {
        this.isNumeric = numeric;
        return this;
    }

    @Override
    public SubQuestionResponse setQuestionID(long id){
        super.setQuestionID(id);
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SubQuestionResponse that = (SubQuestionResponse) o;

        return idx == that.idx;
    }

    @Override
    public int hashCode() {
        return idx;
    }
}
