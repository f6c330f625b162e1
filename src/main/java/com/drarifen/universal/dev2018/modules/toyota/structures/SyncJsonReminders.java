/*
 * Gson-mapped reminder record whose fields serialize under the capitalized names in their
 * SerializedName annotations. setFromDueDate fills it from a SabianQuestionDueDate through chained
 * setters, each returning this, and the question title is not taken from the due date.
 */
package com.drarifen.universal.dev2018.modules.toyota.structures;

import com.google.gson.annotations.SerializedName;

@Deprecated
public class SyncJsonReminders {
    /**
     * When Gson reads JSON lacking a key, the matching field keeps its Java default, 0 for numbers
     * or null for strings.
     */
    @SerializedName("QuestionID")
    public long questionID;
    @SerializedName("QuestionTitle")
    public String questionTitle;
    @SerializedName("RespondentID")
    public long respondentID;
    @SerializedName("RespondentName")
    public String respondentName;
    @SerializedName("ReminderDate")
    public String reminderDate;
    /**
     * Serialized as ReminderDueDays even though the field is named durationDueDays.
     */
    @SerializedName("ReminderDueDays")
    public int durationDueDays;
    @SerializedName("Telephone")
    public String telephone;
    @SerializedName("Location")
    public String location;
    @SerializedName("CompanyID")
    public long companyID;
    @SerializedName("UserID")
    public long userID;

    /**
     * Copies the reminder date, due-day count, telephone, location, respondent name, question,
     * company and user IDs from date, which must not be null since each getter is called on it.
     * respondentID is always set to -1 rather than read from date, and questionTitle keeps
     * whatever value it already held.
     */
    public SyncJsonReminders setFromDueDate(SabianQuestionDueDate date){
        return this.setReminderDate(date.getReminderDate())
                .setDurationDueDays(date.getDurationDays())
                .setTelephone(date.getTelephone())
                .setLocation(date.getLocation())
                .setReminderDate(date.getReminderDate())
                .setRespondentName(date.getRespondentName())
                .setRespondentID(-1)
                .setQuestionID(date.getQuestionID())
                .setCompanyID(date.getCompanyID())
                .setUserID(date.getUserID())
                ;
    }

    public SyncJsonReminders setQuestionID(long questionID) {
        this.questionID = questionID;
        return this;
    }

    public SyncJsonReminders setQuestionTitle(String questionTitle) {
        this.questionTitle = questionTitle;
        return this;
    }

    /**
     * Set to -1 by setFromDueDate; any other value comes only from this setter or from Gson.
     */
    public SyncJsonReminders setRespondentID(long respondentID) {
        this.respondentID = respondentID;
        return this;
    }

    public SyncJsonReminders setRespondentName(String respondentName) {
        this.respondentName = respondentName;
        return this;
    }

    public SyncJsonReminders setReminderDate(String reminderDate) {
        this.reminderDate = reminderDate;
        return this;
    }

    public SyncJsonReminders setDurationDueDays(int durationDueDays) {
        this.durationDueDays = durationDueDays;
        return this;
    }

    public SyncJsonReminders setTelephone(String telephone) {
        this.telephone = telephone;
        return this;
    }

    public SyncJsonReminders setLocation(String location) {
        this.location = location;
        return this;
    }

    public SyncJsonReminders setCompanyID(long companyID) {
        this.companyID = companyID;
        return this;
    }

    public SyncJsonReminders setUserID(long userID) {
        this.userID = userID;
        return this;
    }
}
