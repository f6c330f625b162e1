/*
 * Holds one answer to one question, built with chained setters. It links to its respondent,
 * questionnaire and question by numeric IDs, and to device, user and company by strings. Besides
 * the main answer it keeps sub and other answers, media IDs, the control type and flags for
 * respondent, unique and skipped answers. Gson writes questionTitle under the key "QuestionTitle".
 * toString returns the answer text, or a fixed placeholder when there is none.
 */
package com.drarifen.universal.dev2018.models;

import com.google.gson.annotations.SerializedName;

public class DrarifenSurveyResponse {
    /**
     * The IDs here are long, while DrarifenRespondent keeps the same IDs as Strings, so callers must
     * convert between them.
     */
    public long RespondentID;
    public long QuestionnaireID;
    public long QuestionID;
    public String respondent;
    public String deviceID;
    public String OnlineRespondentID;
    public String answer;
    /**
     * Kept apart from answer; only answer affects toString.
     */
    public String subAnswer, otherAnswer;
    /**
     * last and offline are free strings set through their setters; nothing shown here interprets
     * them.
     */
    public String last, companyID, UserID;
    public String offline;
    public String extraData;
    public String date;
    public boolean isRespondent = false;
    public boolean isUnique = false;
    public boolean isSkipped = false;

    public String controlType;

    /**
     * An Integer array, so individual entries may be null. setMediaIDS stores the caller's array
     * by reference.
     */
    public Integer[] mediaIDS;
    @SerializedName("QuestionTitle")
    public String questionTitle;

    public DrarifenSurveyResponse setRespondentID(long respondentID) {
        RespondentID = respondentID;
        return this;
    }

    public DrarifenSurveyResponse setAnswer(String answer) {
        this.answer = answer;
        return this;
    }

    public DrarifenSurveyResponse setSubAnswer(String subAnswer) {
        this.subAnswer = subAnswer;
        return this;
    }

    public DrarifenSurveyResponse setControlType(String controlType) {
        this.controlType = controlType;
        return this;
    }

    public DrarifenSurveyResponse setQuestionID(long questionID) {
        QuestionID = questionID;
        return this;
    }

    public DrarifenSurveyResponse setRespondent(String respondent) {
        this.respondent = respondent;
        return this;
    }

    public DrarifenSurveyResponse setDate(String date) {
        this.date = date;
        return this;
    }

    public DrarifenSurveyResponse setOffline(String offline) {
        this.offline = offline;
        return this;
    }

    public DrarifenSurveyResponse setOnlineRespondentID(String onlineRespondentID) {
        OnlineRespondentID = onlineRespondentID;
        return this;
    }
    public DrarifenSurveyResponse setCompanyID(String companyID) {
        this.companyID = companyID;
        return this;
    }
    public DrarifenSurveyResponse setLast(String last) {
        this.last = last;
        return this;
    }
   public DrarifenSurveyResponse setUserID(String userID) {
        UserID = userID;
        return this;
    }

    public DrarifenSurveyResponse setQuestionnaireID(long questionnaireID) {
        QuestionnaireID = questionnaireID;
        return this;
    }

    public DrarifenSurveyResponse setDeviceID(String deviceID) {
        this.deviceID = deviceID;
        return this;
    }

    public DrarifenSurveyResponse setOtherAnswer(String otherAnswer) {
        this.otherAnswer = otherAnswer;
        return this;
    }

    public DrarifenSurveyResponse setMediaIDS(Integer[] mediaIDS) {
        this.mediaIDS = mediaIDS;
        return this;
    }

    @Override
    public String toString() {
        // Only null is replaced by the placeholder; an empty answer string is returned unchanged.
        if(answer == null)
        {
            return "Null Answer";
        }
        return answer;
    }

    public DrarifenSurveyResponse setQuestionTitle(String questionTitle) {
        this.questionTitle = questionTitle;
        return this;
    }

    /**
     * The parameter is named respondent, but this sets the boolean isRespondent flag, not the
     * respondent string field.
     */
    public DrarifenSurveyResponse setIsRespondent(boolean respondent) {
        isRespondent = respondent;
        return this;
    }

    public DrarifenSurveyResponse setIsUnique(boolean unique) {
        isUnique = unique;
        return this;
    }

    public DrarifenSurveyResponse setSkipped(boolean skipped) {
        isSkipped = skipped;
        return this;
    }
}
