/*
 * Holds one respondent's identifying strings, questionnaire reference and location as strings,
 * plus the lists of responses and media collected for that respondent. Every setter returns this,
 * so a respondent is usually built by chaining calls. The questions list is transient, so Java
 * serialization and Gson's default settings leave it out, while surveys and media are written.
 * addSurveyQuestion and addMedia create their list on first use, so they work whether or not a
 * list was set beforehand.
 */
package com.drarifen.universal.dev2018.models;

import com.drarifen.universal.dev2018.structures.SabianBase;

import java.util.ArrayList;

public class DrarifenRespondent extends SabianBase {
    public String RespondentID;
    public String name;
    public String deviceID;
    public String date;
    public String UserID;
    public String OnlineRespondentID;
    public String companyID;
    public String latitude;
    public String longitude;
    public String QuestionnaireID;
    public String QuestionnaireName;

    public ArrayList<DrarifenSurveyResponse> surveys;
    public ArrayList<DrarifenSurveyResponseMedia> media;
    /**
     * Transient: kept in memory only and dropped whenever the object is serialized, so a
     * deserialized respondent has null questions.
     */
    public transient  ArrayList<DrarifenSurveyQuestion> questions;

    public DrarifenRespondent setQuestionnaireName(String questionnaireName) {
        QuestionnaireName = questionnaireName;
        return this;
    }

    public DrarifenRespondent setQuestions(ArrayList<DrarifenSurveyQuestion> questions) {
        this.questions = questions;
        return this;
    }

    public DrarifenRespondent setName(String name) {
        this.name = name;
        return this;
    }

    public DrarifenRespondent setQuestionnaireID(String questionnaireID) {
        QuestionnaireID = questionnaireID;
        return this;
    }

    public DrarifenRespondent setDate(String date) {
        this.date = date;
        return this;
    }

    public DrarifenRespondent setDeviceID(String deviceID) {
        this.deviceID = deviceID;
        return this;
    }

    public DrarifenRespondent setUserID(String userID) {
        UserID = userID;
        return this;
    }

    public DrarifenRespondent setCompanyID(String companyID) {
        this.companyID = companyID;
        return this;
    }

    public DrarifenRespondent setRespondentID(String respondentID) {
        RespondentID = respondentID;
        return this;
    }

    /**
     * Stores the caller's list itself, so later addSurveyQuestion calls append to that same list
     * object.
     */
    public DrarifenRespondent setSurveys(ArrayList<DrarifenSurveyResponse> surveys) {
        this.surveys = surveys;
        return this;
    }

    public DrarifenRespondent setMedia(ArrayList<DrarifenSurveyResponseMedia> media) {
        this.media = media;
        return this;
    }

    /**
     * Takes a DrarifenSurveyResponse and creates the surveys list when it is still null. Without
     * that check, a respondent built without setSurveys would throw NullPointerException on its
     * first add.
     */
    public DrarifenRespondent addSurveyQuestion(DrarifenSurveyResponse drarifenSurveyQuestion){
        if(surveys == null)
            surveys = new ArrayList<>();

        surveys.add(drarifenSurveyQuestion);
        return this;
    }

    /**
     * Same lazy creation as for surveys: a null media list is replaced by an empty one before the
     * add.
     */
    public DrarifenRespondent addMedia(DrarifenSurveyResponseMedia drarifenSurveyResponseMedia){
        if(media == null)
            media = new ArrayList<>();

        media.add(drarifenSurveyResponseMedia);
        return this;
    }

    public DrarifenRespondent setOnlineRespondentID(String onlineRespondentID) {
        OnlineRespondentID = onlineRespondentID;
        return this;
    }

    public DrarifenRespondent setLongitude(String longitude) {
        this.longitude = longitude;
        return this;
    }

    public DrarifenRespondent setLatitude(String latitude) {
        this.latitude = latitude;
        return this;
    }
}
