/*
 * Gson-mapped answer option. FilterSmartChoice uses its answer text as a child question's choice.
 */
package com.drarifen.universal.dev2018.models.utilities;

import com.google.gson.annotations.SerializedName;

public class SabianAnswer
{
    @SerializedName("Answer")               public String answer;
    @SerializedName("AnswerID")             public long answerID;
    @SerializedName("ParentAnswer")         public String parentAnswer;
    @SerializedName("ParentID")             public long parentID;
}
