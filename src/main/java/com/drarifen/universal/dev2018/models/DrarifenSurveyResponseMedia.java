/*
 * Holds one captured media item, with image or audio content as strings, tagged with its question,
 * questionnaire, respondent, device, user, company and category. Setters return this for chaining.
 * Several setter names differ from their fields: setImageData writes newImageData, setCoordinator
 * writes isCoordinator, and setIsAudio stores its boolean as the int 0 or 1.
 */
package com.drarifen.universal.dev2018.models;

/**
 * Media attached to a response. Coordinates and IDs here are Strings, unlike the double
 * coordinates in DrarifenSurveyQuestion.
 */
public class DrarifenSurveyResponseMedia {
    public long ID;
    /**
     * Audio and image data both start null until their setters run.
     */
    public String audioData = null;
    public String newImageData;
    public String longitude;
    public String latitude;
    public String OnlineRespondentID;
    public String companyID;
    public String UserID;
    public String DeviceID;
    public String questionnaireID;
    /**
     * An int flag, 1 after setIsAudio(true) and 0 otherwise, including by default.
     */
    public int isAudio = 0;
    public String category;
    public String questionID;
    public boolean isCoordinator = false;

    /**
     * These three mirror the fields of the same names on DrarifenSurveyQuestion.
     */
    public boolean mustBeUrl = false;
    public String urlStorageFolder = "";
    /**
     * Defaults to true, so media counts as belonging to a main question unless
     * setMainQuestion(false) is called.
     */
    public boolean isMainQuestion = true;

    public DrarifenSurveyResponseMedia setID(long ID){
        this.ID = ID;
        return this;
    }

    /**
     * Leaves every field at its declared default: data null, isAudio 0, mustBeUrl false, an empty
     * urlStorageFolder and isMainQuestion true.
     */
    public DrarifenSurveyResponseMedia(){}
    /**
     * The capitalized parameter is assigned to the lowercase field questionnaireID.
     */
    public DrarifenSurveyResponseMedia setQuestionnaireID(String QuestionnaireID){
        questionnaireID = QuestionnaireID;
        return this;
    }
    public DrarifenSurveyResponseMedia setLatitude(String latitude) {
        this.latitude = latitude;
        return this;
    }

    public DrarifenSurveyResponseMedia setLongitude(String longitude) {
        this.longitude = longitude;
        return this;
    }

    public DrarifenSurveyResponseMedia setImageData(String imageData) {
        newImageData = imageData;
        return this;
    }
    public DrarifenSurveyResponseMedia setAudioData(String audioData) {
        this.audioData = audioData;
        return this;
    }
    public DrarifenSurveyResponseMedia setOnlineRespondentID(String onlineRespondentID) {
        OnlineRespondentID = onlineRespondentID;
        return this;
    }
    public DrarifenSurveyResponseMedia setDeviceID(String deviceID) {
        DeviceID = deviceID;
        return this;
    }
    public DrarifenSurveyResponseMedia setCompanyID(String companyID) {
        this.companyID = companyID;
        return this;
    }

    public DrarifenSurveyResponseMedia setUserID(String userID) {
        UserID = userID;
        return this;
    }
    public DrarifenSurveyResponseMedia setIsAudio(boolean isAudio){
        this.isAudio = isAudio ? 1 : 0;
        return this;
    }
    public DrarifenSurveyResponseMedia setCoordinator(boolean coordinator) {
        isCoordinator = coordinator;
        return this;
    }
    public DrarifenSurveyResponseMedia setMustBeUrl(boolean mustBeUrl) {
        this.mustBeUrl = mustBeUrl;
        return this;
    }

    public DrarifenSurveyResponseMedia setUrlStorageFolder(String urlStorageFolder) {
        this.urlStorageFolder = urlStorageFolder;
        return this;
    }

    public DrarifenSurveyResponseMedia setQuestionID(String questionID) {
        this.questionID = questionID;
        return this;
    }

    public String getCategory() {
        return category;
    }

    public DrarifenSurveyResponseMedia setCategory(String category) {
        this.category = category;
        return this;
    }

    public boolean isMainQuestion() {
        return isMainQuestion;
    }

    public DrarifenSurveyResponseMedia setMainQuestion(boolean mainQuestion) {
        isMainQuestion = mainQuestion;
        return this;
    }
}
