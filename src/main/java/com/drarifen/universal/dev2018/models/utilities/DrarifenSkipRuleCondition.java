/*
 * Gson-mapped skip rule condition that is chosen when a parent's answer equals answer.
 * considerIfHasRespondent defaults to true, so it stays true when the JSON omits it.
 */
package com.drarifen.universal.dev2018.models.utilities;

import com.google.gson.annotations.SerializedName;

public class DrarifenSkipRuleCondition
{
    @SerializedName("Answer")               public String answer;
    @SerializedName("IsRange")              public boolean isRange;
    @SerializedName("SkipFrom")             public int skipFrom;
    @SerializedName("SkipTo")               public int skipTo;
    @SerializedName("SkipSections")         public boolean shouldSkipSections;
    @SerializedName("SectionFrom")          public String sectionFrom;
    @SerializedName("SectionTo")            public String sectionTo;
    @SerializedName("ConsiderIfHasRespondent")          public boolean considerIfHasRespondent = true;
}
