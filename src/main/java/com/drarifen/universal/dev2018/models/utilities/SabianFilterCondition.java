/*
 * Gson-mapped filter condition that pairs one parent answer with the child answers offered when it
 * is chosen.
 */
package com.drarifen.universal.dev2018.models.utilities;

import com.google.gson.annotations.SerializedName;

public class SabianFilterCondition
{
    @SerializedName("ParentAnswer")          public String parentAnswer;
    @SerializedName("ParentAnswerID")        public long  parentAnswerID;
    @SerializedName("Children")              public SabianAnswer[] childAnswers;
}
