package com.drarifen.universal.dev2018.structures;

import java.util.ArrayList;

/**
 * The reply of the history call: the user's check-ins, check-outs, reports and messages between
 * two dates.
 */
public class SabianHistory {

    /**
     * Any list may be null when the reply leaves it out.
     */
    public ArrayList<SabianAttendance> checkIns;
    public ArrayList<SabianAttendance> checkOuts;
    public ArrayList<SabianSurvey> surveys;
    public ArrayList<SabianMessage> messages;

    /**
     * The getters return the held lists themselves, not copies.
     */
    public ArrayList<SabianAttendance> getCheckInList() {
        return checkIns;
    }

    public ArrayList<SabianAttendance> getCheckOutList() {
        return checkOuts;
    }

    public ArrayList<SabianSurvey> getSurveysList() {
        return surveys;
    }

    public ArrayList<SabianMessage> getMessagesList() {
        return messages;
    }
}
