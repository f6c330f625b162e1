package com.drarifen.universal.dev2018.helpers;

/**
 * Session values shared by the survey questions. DrarifenHelper.initPreferences loads them from
 * the "rememberMeData" preferences and storeCurrentCoordinates keeps the coordinates current.
 */
public class GlobalVars {
    public static String companyCode;
    public static String supervisorLoggedIn;
    public static String idNumber;
    public static String UserID;
    /**
     * Doubles start at 0.0, so before coordinates are stored 0,0 cannot be told from unset.
     */
    public static double currentLatitude;
    public static double currentLongitude;
}
