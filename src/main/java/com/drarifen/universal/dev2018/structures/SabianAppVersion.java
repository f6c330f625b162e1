/*
 * Carries the app version details that Gson maps from the Code, LeastCode, Name, Description,
 * IsCritical and Features keys.
 */
package com.drarifen.universal.dev2018.structures;

import com.google.gson.annotations.SerializedName;

public class SabianAppVersion {

    public final static transient String APP_VERSION_OPTIONS_KEY = "appVersion";

    @SerializedName("Code")
    public int code;

    @SerializedName("LeastCode")
    public int leastCode;

    @SerializedName("Name")
    public String name;

    @SerializedName("Description")
    public String description;

    @SerializedName("IsCritical")
    public boolean isCritical;

    @SerializedName("Features")
    public String[] features;
}
