/*
 * Holds the home summary that Gson maps through the SerializedName keys: the user's region,
 * version details, attendances, surveys with their questions and assigned survey IDs, active
 * modules, validation regex patterns and the user.
 */
package com.drarifen.universal.dev2018.structures;

import com.drarifen.universal.dev2018.DrarifenConfig;
import com.drarifen.universal.dev2018.models.DrarifenSurveyQuestion;
import com.google.gson.annotations.SerializedName;

public class HomeSummaryData {

    /**
     * Being transient, this field is neither read nor written by Gson.
     */
    public transient String jsonData;

    @SerializedName("Region")
    public SabianRegionClient region;

    @SerializedName("VersionDetails")
    public SabianAppVersion appVersion;

    @SerializedName("Attendances")
    public SabianAttendance[] attendances;

    @SerializedName("Surveys")
    public SabianSurvey[] surveys;

    @SerializedName("Questions")
    public DrarifenSurveyQuestion[] questions;

    @SerializedName("AssignedSurveysID")
    public long[] surveysID;

    @SerializedName("Modules")
    public String[] modules; // Activated modules by this user

    @SerializedName("TelephoneFormats")
    public String[] telephoneRegexPatterns;

    /**
     * Keeps the default patterns when the JSON omits this key, since Gson builds this class
     * through its no-argument constructor, which runs field initializers.
     */
    @SerializedName("TextOnlyFormats")
    public String[] textOnlyRegexPatterns = DrarifenConfig.DEFAULT_TEXT_ONLY_REGEX_PATTERNS;

    @SerializedName("User")
    public SabianUser user;
}
