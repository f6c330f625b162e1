package com.drarifen.universal.dev2018.services.events;

import com.drarifen.universal.dev2018.structures.SabianUser;

/**
 * A survey assigned to or taken from the user, as sent on the survey socket channel. Also posted
 * on the EventBus for a surveys screen that listens.
 */
public class SurveyEventItem {

    public enum ActionType {
        /**
         * Each action carries its notification text, which starts in lower case.
         */
        ASSIGN("you have been assigned a new report."),
        UNASSIGN("a report has been unassigned from you.");

        private final String message;

        ActionType(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * Public fields with no constructor: whoever receives the item fills them, and actionType may
     * be null until set.
     */
    public ActionType actionType;
    public long surveyID;
    public String surveyTitle;
    public boolean canShowRespondent;
    /**
     * The user who made the change.
     */
    public SabianUser user;
}
