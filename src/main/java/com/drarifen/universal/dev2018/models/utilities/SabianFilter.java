package com.drarifen.universal.dev2018.models.utilities;

import com.google.gson.annotations.SerializedName;

// Contains the information required to filter a question into conditions
public class SabianFilter
{
    /**
     * ChildQuestionID is used to find the child question by equality against an empty question
     * with that ID.
     */
    @SerializedName("ChildQuestion")         public String childQuestion;
    @SerializedName("ChildQuestionID")       public long   childQuestionID;
    @SerializedName("ChildConditions")        public SabianFilterCondition[] conditions;
}
