/*
 * Holds one shared instance of each action broadcaster in static fields, so code that registers
 * observers and code that triggers events reach the same object. init builds all seventeen once
 * and sets a flag so repeat calls do nothing, and every getter returns null until init has run.
 * deInit builds a new set and clears the flag, so observers registered on the old instances no
 * longer hear events sent through the getters.
 */
package com.drarifen.universal.dev2018.broadcasters;

public class ActionHelpers {
    /**
     * Guards init; true only between a completed init and the next deInit or forced init.
     */
    private static boolean hasInitialized = false;

    private static ActionSurveySubmit actionSurveySubmit;
    private static ActionMainActivityLoad actionMainActivityLoad;
    private static ActionApplicationLoad actionApplicationLoad;
    private static ActionInflaterMenuLoad actionInflaterMenuLoad;
    private static ActionNavigationMenu actionNavigationMenu;
    private static ActionAttendance actionAttendance;
    private static ActionQuestionnairesLoad actionQuestionnairesLoad;
    private static ActionLocationChange actionLocationChange;
    private static ActionUserDataLoad actionUserDataLoad;
    private static ActionDataDownload actionDataDownload;
    private static ActionUserSession actionUserSession;
    private static ActionSurveyLoad actionSurveyLoad;
    private static ActionGlobalReceiversLoad actionGlobalReceiversLoad;
    private static ActionDatabaseLoad actionDatabaseLoad;
    private static ActionOfflineDataSubmit actionOfflineDataSubmit;
    private static ActionOfflineDataListLoad actionOfflineDataListLoad;
    private static ActionReminder actionReminder;

    public static void init(){
        init(false);
    }

    /**
     * With force true the flag is cleared first, so every field is replaced with a new instance
     * even after an earlier init; observers attached to the replaced instances stay on those
     * objects, not on the new ones.
     */
    public static void init(boolean force){
        if(force){
            hasInitialized = false;
        }
        if(hasInitialized){
            return;
        }
        actionSurveySubmit = new ActionSurveySubmit();
        actionMainActivityLoad = new ActionMainActivityLoad();
        actionApplicationLoad = new ActionApplicationLoad();
        actionInflaterMenuLoad = new ActionInflaterMenuLoad();
        actionNavigationMenu = new ActionNavigationMenu();
        actionAttendance = new ActionAttendance();
        actionQuestionnairesLoad = new ActionQuestionnairesLoad();
        actionLocationChange = new ActionLocationChange();
        actionUserDataLoad = new ActionUserDataLoad();
        actionDataDownload = new ActionDataDownload();
        actionUserSession = new ActionUserSession();
        actionSurveyLoad = new ActionSurveyLoad();
        actionGlobalReceiversLoad =new ActionGlobalReceiversLoad();
        actionDatabaseLoad = new ActionDatabaseLoad();
        actionOfflineDataSubmit = new ActionOfflineDataSubmit();
        actionOfflineDataListLoad = new ActionOfflineDataListLoad();
        actionReminder = new ActionReminder();
        // Set last, after every field holds an instance.
        hasInitialized = true;
    }

    /**
     * Calls init(true), which builds a fresh set, then clears the flag so the next init() replaces
     * that set once more.
     */
    public static void deInit(){
        init(true);
        hasInitialized = false;
    }

    /**
     * Like every getter here, returns whatever the field holds now, so a reference kept across
     * init(true) or deInit still points at the replaced instance.
     */
    public static ActionSurveySubmit getActionSurveySubmit() {
        return actionSurveySubmit;
    }

    public static ActionMainActivityLoad getActionMainActivityLoad() {
        return actionMainActivityLoad;
    }

    public static ActionApplicationLoad getActionApplicationLoad() {
        return actionApplicationLoad;
    }

    public static ActionInflaterMenuLoad getActionInflaterMenuLoad() {
        return actionInflaterMenuLoad;
    }

    public static ActionNavigationMenu getActionNavigationMenu() {
        return actionNavigationMenu;
    }

    public static ActionAttendance getActionAttendance() {
        return actionAttendance;
    }

    public static ActionQuestionnairesLoad getActionQuestionnairesLoad() {
        return actionQuestionnairesLoad;
    }

    public static ActionLocationChange getActionLocationChange() {
        return actionLocationChange;
    }

    public static ActionUserDataLoad getActionUserDataLoad() {
        return actionUserDataLoad;
    }

    public static ActionDataDownload getActionDataDownload() {
        return actionDataDownload;
    }


    public static ActionUserSession getActionUserSession() {
        return actionUserSession;
    }

    public static ActionSurveyLoad getActionSurveyLoad() {
        return actionSurveyLoad;
    }

    public static ActionGlobalReceiversLoad getActionGlobalReceiversLoad() {
        return actionGlobalReceiversLoad;
    }

    public static ActionDatabaseLoad getActionDatabaseLoad() {
        return actionDatabaseLoad;
    }

    public static ActionOfflineDataSubmit getActionOfflineDataSubmit() {
        return actionOfflineDataSubmit;
    }

    public static ActionOfflineDataListLoad getActionOfflineDataListLoad() {
        return actionOfflineDataListLoad;
    }

    public static ActionReminder getActionReminder() {
        return actionReminder;
    }
}
