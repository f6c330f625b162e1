/*
 * Describes one survey question as Gson reads it from JSON, with @SerializedName mapping keys such
 * as "Question", "Answers" and "SkipConditions" onto fields. It also carries client-side state:
 * the response, a local ID, coordinates and enabled or skipped flags. Many options arrive as int
 * flags and are read through boolean accessors that count only the value 1 as true. Questions nest
 * through subQuestions and loopQuestions. Equality and hashing use QuestionID alone, so copies
 * with the same ID are interchangeable in sets and maps.
 */
package com.drarifen.universal.dev2018.models;

import com.drarifen.universal.dev2018.models.utilities.DrarifenSkipRuleCondition;
import com.drarifen.universal.dev2018.models.utilities.SabianFilter;
import com.drarifen.universal.dev2018.structures.SabianBase;
import com.google.gson.annotations.SerializedName;

public class DrarifenSurveyQuestion extends SabianBase {
    /**
     * Zero in either coordinate counts as unset; hasLocation and hasCoordinates compare against it
     * exactly.
     */
    private static final double NO_LOCATION = 0.0;

    /**
     * The value 0 also serves as the default for daysBeforeReminder.
     */
    public static final int NoControlID = 0;

    @SerializedName("Number")
    public int number;
    public long QuestionID;
    @SerializedName("Question")
    public String title;
    public String ControlType;
    public long QuestionnaireID;
    public double longitude = 0d;
    public double latitude = 0d;
    @Deprecated
    public boolean hasRespondent = false;

    /**
     * Stays -1 until setLocalID assigns a value.
     */
    public int localID = -1;

    public long ControlID = NoControlID;
    public boolean isMedia = false;
    public boolean isParent, isChild;
    public boolean isRespondent = false;
    public int ParentQuestionID;

    public boolean isDueDate(){ return isDueDate; }
    @SerializedName("QuestionIsDueDate")
    public boolean isDueDate;
    @SerializedName("QuestionDueDateExpiry")
    public int daysBeforeReminder = NoControlID;

    @SerializedName("Answers")
    public String[] choices;
    public String[] UniqueAnswers;
    /**
     * Int flags that are true only at exactly 1; values such as 2 or -1 read as false through
     * isNumeric, isUnique and isRequired.
     */
    public int IsNumeric, IsUnique, IsRequired;
    @SerializedName("HasSkipRule")
    public boolean hasSkipRule;
    public DrarifenSurveyResponse response;

    @SerializedName("SkipConditions")
    public DrarifenSkipRuleCondition[] skipConditions;
    public DrarifenSurveyResponseMedia[] responseMedia;
    public int IsTextOnly = 0;
    /**
     * Character class matching any character that is not a letter, whitespace, '+', '_' or '-'.
     */
    public String textOnlyFilterRegex = "[^a-zA-Z\\s+_-]";
    /**
     * These default to 1, but allowsDecimal and allowsSignedNumbers also require isNumeric(). For
     * example, IsNumeric 0 with IsAllowDecimals 1 still gives false.
     */
    public int IsAllowDecimals = 1, IsAllowSignedNumbers = 1;
    public int LimitDigits, IsFilter, CkOther;
    public boolean mustBeUrl = false;
    public String urlStorageFolder = "";
    public boolean isMainQuestion = true;
    public boolean allowMediaSelectionFromGallery = false;
    public boolean isEnabled = true;
    public boolean isSkipped = false;

    @SerializedName("AnswerValue")
    public String AnswerValue;

    public boolean isAllowMediaSelectionFromGallery() {
        return allowMediaSelectionFromGallery;
    }

    public DrarifenSurveyQuestion setAllowMediaSelectionFromGallery(boolean allowMediaSelectionFromGallery) {
        this.allowMediaSelectionFromGallery = allowMediaSelectionFromGallery;
        return this;
    }

    public int getDaysBeforeReminder(){ return daysBeforeReminder; }

    public boolean isNumeric(){
        return IsNumeric == 1;
    }

    public boolean allowsDecimal(){
        return isNumeric() && IsAllowDecimals == 1;
    }
    public boolean allowsSignedNumbers(){
        return isNumeric() && IsAllowSignedNumbers == 1;
    }

    public boolean isUnique(){
        return IsUnique == 1;
    }

    public String[] getChoices() {
        return choices;
    }

    public boolean hasSpecifyOther(){
        return CkOther == 1;
    }

    public boolean isRequired(){
        return IsRequired == 1;
    }

    public DrarifenSurveyQuestion setIsRequired(boolean isRequired){
        IsRequired = isRequired ? 1 : 0;
        return this;
    }

    public boolean hasSkipRule() {
        return hasSkipRule;
    }

    /**
     * A LimitDigits of zero or less means no digit limit.
     */
    public boolean hasLimit(){
        return LimitDigits > 0;
    }

    public DrarifenSurveyQuestion setLocalID(int localID) {
        this.localID = localID;
        return this;
    }

    public boolean isHasRespondent() {
        return hasRespondent;
    }

    @Deprecated
    public DrarifenSurveyQuestion setHasRespondent(boolean hasRespondent) {
        this.hasRespondent = hasRespondent;
        return this;
    }

    @SerializedName("Filters")
    public SabianFilter[] filters;

    public boolean hasFilter(){
        // Both a null array and an empty array count as having no filter.
        return filters != null && filters.length > 0;
    }

    @SerializedName("SUB_QUIZ")
    public DrarifenSurveyQuestion[] subQuestions;
    @SerializedName("LoopQuestions")
    public DrarifenSurveyQuestion[] loopQuestions;

    public int getLimitDigits() {
        return LimitDigits;
    }

    public boolean isTextOnly(){
        return IsTextOnly == 1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because classes are compared with getClass, a subclass instance never equals a base
        // instance, even when QuestionID matches.
        if (o == null || getClass() != o.getClass()) return false;

        DrarifenSurveyQuestion question = (DrarifenSurveyQuestion) o;

        return QuestionID == question.QuestionID;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit ID into an int by XORing its high and low halves. For example,
        // QuestionID 5 hashes to 5. Equal IDs give equal hashes, which keeps hashing consistent
        // with equals.
        return (int) (QuestionID ^ (QuestionID >>> 32));
    }

    public DrarifenSurveyQuestion() {
        super();
    }

    public DrarifenSurveyQuestion setIsRespondent(boolean isRespondent) {
        this.isRespondent = isRespondent;
        return this;
    }

    public DrarifenSurveyQuestion setMustBeUrl(boolean mustBeUrl) {
        this.mustBeUrl = mustBeUrl;
        return this;
    }

    public DrarifenSurveyQuestion setUrlStorageFolder(String urlStorageFolder) {
        this.urlStorageFolder = urlStorageFolder;
        return this;
    }

    public DrarifenSkipRuleCondition[] getSkipConditions() {
        return skipConditions;
    }

    public boolean isMainQuestion() {
        return isMainQuestion;
    }

    public DrarifenSurveyQuestion setMainQuestion(boolean mainQuestion) {
        isMainQuestion = mainQuestion;
        return this;
    }

    public boolean hasSubQuestions(){
        return subQuestions != null && subQuestions.length > 0;
    }

    public DrarifenSurveyQuestion setLongitude(double longitude) {
        this.longitude = longitude;
        return this;
    }

    public DrarifenSurveyQuestion setLatitude(double latitude) {
        this.latitude = latitude;
        return this;
    }

    public boolean hasLocation(){
        // True when either coordinate is non-zero, while hasCoordinates needs both. For example,
        // latitude 0 and longitude 36.8 give hasLocation true but hasCoordinates false.
        return !(latitude == NO_LOCATION && longitude == NO_LOCATION);
    }

    public boolean hasCoordinates(){
        return latitude != NO_LOCATION && longitude != NO_LOCATION;
    }

    public DrarifenSurveyQuestion setEnabled(boolean enabled) {
        isEnabled = enabled;
        return this;
    }

    public DrarifenSurveyQuestion setSkipped(boolean skipped) {
        isSkipped = skipped;
        return this;
    }
}
