/*
 * Holds one survey question's answer strings and view-state flags, and turns them into a response
 * object and a media array written back onto the wrapped DrarifenSurveyQuestion. The constructor
 * seeds the answers from any response already on that question. hasValidAnswer checks the skipped,
 * required and uniqueness rules in that order. buildSurveyAnswer stamps coordinates, runs
 * onBeforeSubmit for non-drafts and then replaces question.response. Subclasses supply render and
 * bind for the views; uniqueness checks need setActivity first, and getCurrentPosition needs
 * setQuestions first.
 */
package com.drarifen.universal.dev2018.models.questions;

import android.app.Activity;
import android.view.ViewGroup;

import com.drarifen.universal.dev2018.adapters.QuestionsAdapter;
import com.drarifen.universal.dev2018.helpers.DrarifenHelper;
import com.drarifen.universal.dev2018.helpers.GlobalVars;
import com.drarifen.universal.dev2018.helpers.UniqueAnswersHelper;
import com.drarifen.universal.dev2018.models.DrarifenSurveyQuestion;
import com.drarifen.universal.dev2018.models.DrarifenSurveyResponse;
import com.drarifen.universal.dev2018.models.DrarifenSurveyResponseMedia;
import com.drarifen.universal.dev2018.models.QuestionView;
import com.drarifen.universal.dev2018.models.questions.utilities.BaseQuestionHolder;
import com.drarifen.universal.dev2018.utilities.DrarifenUtility;
import com.drarifen.universal.dev2018.utilities.SabianUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.joda.time.LocalDateTime;

/**
 * Base for every survey question type: it holds the answer strings, view state flags and the
 * backing DrarifenSurveyQuestion, and turns them into response and media objects.
 */
public abstract class BaseQuestion {


    /**
     * Callback that receives the ViewGroup once loading ends; it is stored through
     * setOnQuestionsLoadedListener and read back through the getter.
     */
    public interface OnQuestionsLoadedListener {
        public void onLoaded(ViewGroup layout);
    }


    //region Properties
    private long questionID           = -1;
    /**
     * Passed along with every unique answer stored in updateUniqueValues.
     */
    private long questionnaireID      = -1;
    protected String answer;
    protected String otherAnswer;
    protected String subAnswer;
    protected Activity activity;
    protected ArrayList<BaseQuestion> questions;
    /**
     * Each string here becomes one media entry in buildSurveyMedia; an empty list yields a
     * zero-length array.
     */
    protected ArrayList<String> mediaData   = new ArrayList<>();
    protected DrarifenSurveyQuestion question;
    protected QuestionsAdapter adapter;
    protected boolean hasRespondent = false;
    protected boolean isMedia       = false;
    protected boolean isSkippable   = true;
    /**
     * Passed to UniqueAnswersHelper both when looking up and when storing an answer, so
     * sub-question answers are checked and stored with this flag.
     */
    private boolean isSub           = false;
    protected boolean isLocal       = true;
    /**
     * When true, buildSurveyAnswer skips onBeforeSubmit, so a draft never stores unique answers.
     */
    protected boolean isDraft       = false;
    protected boolean isSkipped     = false;
    protected boolean isView        = false;
    protected boolean isPreview     = false;
    protected String errorMessage;
    protected OnQuestionsLoadedListener onQuestionsLoadedListener;
    //endregion

    //region Protected Properties
    protected String UserID;
    protected String date;
    protected int number;
    //endregion

    //region Constructors

    protected BaseQuestion() { }


    /**
     * The question must be non-null because it is dereferenced at once; only non-empty stored
     * answers are copied, so an empty stored answer leaves the field null.
     */
    protected BaseQuestion(DrarifenSurveyQuestion question) {
        this.question = question;

        DrarifenSurveyResponse response = question.response;

        if (response != null){
            // Copies the question's respondent flag onto its existing response before the answers
            // are read from it.
            this.question.response.setIsRespondent(question.isRespondent);

            if (!DrarifenUtility.isStringEmpty(response.otherAnswer))
                setOtherAnswer(response.otherAnswer);

            if (!DrarifenUtility.isStringEmpty(response.answer))
                setAnswer(response.answer);
        }

        // A ControlID of 0 leaves questionID at its -1 default.
        if (question.ControlID != 0)
            setQuestionID(question.ControlID);
    }

    //endregion

    //region Getters

    public ArrayList<BaseQuestion> getQuestions() {
        return questions;
    }

    public Activity getActivity() {
        return activity;
    }

    public boolean isHasRespondent() {
        return hasRespondent;
    }

    public DrarifenSurveyQuestion getQuestion() {
        return question;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getOtherAnswer() {
        return otherAnswer;
    }

    public String getSubAnswer() {
        return subAnswer;
    }

    public int getNumber() {
        return number;
    }

    public long getQuestionID() {
        return questionID;
    }

    /**
     * Returns the LinkedHashMap field declared lower down, typed here as a HashMap.
     */
    public HashMap<Integer, QuestionView> getViews() {
        return views;
    }

    public boolean isSkipped() {
        return isSkipped;
    }

    //endregion

    //region Setters
    public BaseQuestion setIsSub(boolean is_sub) {
        this.isSub = is_sub;

        return this;
    }

    /**
     * When set, the question is shown read-only with its answer value
     * instead of the input elements.
     */
    public BaseQuestion setIsView(boolean is_view) {
        this.isView = is_view;

        return this;
    }

    /**
     * When set, unique answers are not stored on submit.
     */
    public BaseQuestion setIsPreview(boolean is_preview) {
        this.isPreview = is_preview;

        return this;
    }

    public String getAnswer() {
        return answer;
    }

    public BaseQuestion setAnswer(String answer) {
        this.answer = answer;

        return this;
    }

    /**
     * Order matters: a skipped question passes before any check, a required empty answer fails
     * with a message, and only then is uniqueness checked; for example, a required question titled
     * "Name" with no answer sets "Please provide answer for Name".
     */
    public boolean hasValidAnswer() {
        if (isSkipped())
            return true;

        if (DrarifenUtility.isStringEmpty(getAnswer()) && question.isRequired()) {
            setErrorMessage("Please provide answer for " + question.title);
            return false;
        }

        if (!validateUnique())
            return false;

        return true;
    }

    /**
     * Empty answers and non-unique questions pass; otherwise the helper is initialised from the
     * activity, which must already be set, and a stored duplicate fails with an error message.
     */
    private boolean validateUnique() {

        if (question.isUnique() && !DrarifenUtility.isStringEmpty(getAnswer())) {

            UniqueAnswersHelper.init(activity.getApplicationContext(), true);
            String givenAnswer = getAnswer();
            boolean hasDuplicate = UniqueAnswersHelper.answerExists(questionID, givenAnswer, isSub);

            if (hasDuplicate)
                setErrorMessage(String.format("Answer for %s already exists", question.title));

            return !hasDuplicate;
        }

        return true;
    }

    public BaseQuestion setAdapter(QuestionsAdapter adapter) {
        this.adapter = adapter;

        return this;
    }

    public BaseQuestion setQuestions(ArrayList<BaseQuestion> questions) {
        this.questions = questions;

        return this;
    }

    public BaseQuestion setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;

        return this;
    }

    public BaseQuestion setSubAnswer(String answer) {
        this.subAnswer = answer;

        return this;
    }

    public BaseQuestion setOtherAnswer(String answer) {
        this.otherAnswer = answer;

        return this;
    }

    public BaseQuestion setNumber(int number) {
        this.number = number;

        return this;
    }

    public BaseQuestion setQuestionID(long questionID) {
        this.questionID = questionID;

        return this;
    }


    /**
     * Checks the equality of this object to another supplied. Equality is the ID
     * of the questions.
     *
     * @param o The other object
     * @return True if the compared element is equal, false otherwise.
     */
    @Override
    public boolean equals(Object o) {

        // A question ID of 0 falls back to identity equality; any other ID makes two questions
        // equal when their IDs match, which is what indexOf in getCurrentPosition relies on.
        if (this.getQuestionID() == 0)
            return super.equals(o);

        if (this == o) return true;
        if (o == null) return false;

        BaseQuestion other = (BaseQuestion) o;
        if (this.getQuestionID() != other.getQuestionID()) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // XORs the high 32 bits into the low ones, matching the ID-based equality; an ID of 5
        // hashes to 5.
        return (int) (getQuestionID() ^ (getQuestionID() >>> 32));
    }

    /**
     * Stores the answer as a unique value only when this is not a preview and the question is
     * unique.
     */
    public void onBeforeSubmit() {
        if (!isPreview) {
            if (question.isUnique()) {
                SabianUtilities.WriteLog("The question " + question.title + " is not a preview thus proceeding with unique storage");
                updateUniqueValues();
            }
        }
    }

    /**
     * Empty answers are not stored; the helper is initialised with false here, unlike the lookup
     * path, which passes true.
     */
    protected void updateUniqueValues() {
        if (question.isUnique() && !DrarifenUtility.isStringEmpty(getAnswer())) {
            UniqueAnswersHelper.init(activity.getApplicationContext(), false);
            UniqueAnswersHelper.storeUniqueAnswer(questionID, questionnaireID, getAnswer(), isSub, true, false);
        }
    }

    //endregion

    public void buildSurveyAnswer() {
        // When coordinates are available they are copied onto the question before the response is
        // built.
        Map<String, Double> mapCords = DrarifenHelper.getCurrentCoordinates();

        if (mapCords != null) {
            question.setLatitude(mapCords.get("latitude"));
            question.setLongitude(mapCords.get("longitude"));
        }

        if (!isDraft) {
            onBeforeSubmit();
        }

        DrarifenSurveyResponse responseObject = new DrarifenSurveyResponse();
        responseObject.setAnswer(getAnswer());
        responseObject.setOtherAnswer(getOtherAnswer());
        responseObject.setSubAnswer(getSubAnswer());
        responseObject.setControlType(question.ControlType);
        responseObject.setQuestionID(question.QuestionID);
        responseObject.setQuestionnaireID(question.QuestionnaireID);
        responseObject.setQuestionTitle(question.title);
        responseObject.setCompanyID(GlobalVars.companyCode);
        responseObject.setUserID(GlobalVars.supervisorLoggedIn);
        responseObject.setIsUnique(question.isUnique());
        // Reads the skipped flag from the question, which setSkipped keeps in step with this
        // object's own flag.
        responseObject.setSkipped(question.isSkipped);

        // The current date is set on the response when none was supplied; a supplied date is
        // copied onto it.
        if (DrarifenUtility.isStringEmpty(date))
            responseObject.setDate(LocalDateTime.now().toString());
        else
            responseObject.setDate(date);

        // Replaces any response the constructor read its answers from.
        question.response = responseObject;
    }

    public void buildSurveyMedia() {
        // A missing latitude or longitude key becomes 0; when no map is returned, the global
        // values from earlier calls are used unchanged.
        Map<String, Double> mapCords = DrarifenHelper.getCurrentCoordinates();

        if (mapCords != null) {
            GlobalVars.currentLongitude = mapCords.get("longitude") != null ? mapCords.get("longitude") : 0;
            GlobalVars.currentLatitude = mapCords.get("latitude") != null ? mapCords.get("latitude") : 0;
        }

        ArrayList<DrarifenSurveyResponseMedia> surveyMediaList = new ArrayList<>();

        for (String media : mediaData) {
            DrarifenSurveyResponseMedia responseMedia = new DrarifenSurveyResponseMedia();
            responseMedia.setImageData(media);
            responseMedia.setQuestionnaireID("" + question.QuestionnaireID);
            responseMedia.setUserID(GlobalVars.supervisorLoggedIn);
            responseMedia.setLatitude("" + GlobalVars.currentLatitude);
            responseMedia.setLongitude("" + GlobalVars.currentLongitude);

            surveyMediaList.add(responseMedia);
        }

        // Sized from the list, so each entry of mediaData maps to exactly one array slot.
        question.responseMedia = surveyMediaList.toArray(new DrarifenSurveyResponseMedia[surveyMediaList.size()]);
    }

    public BaseQuestion setActivity(Activity activity) {
        this.activity = activity;

        return this;
    }

    public BaseQuestion setLocal(boolean is_local) {
        isLocal = is_local;

        return this;
    }

    public BaseQuestion setUserID(String user_id) {
        UserID = user_id;

        return this;
    }

    public BaseQuestion setDate(String date) {
        this.date = date;

        return this;
    }

    protected BaseQuestion setMedia(boolean is_media) {
        isMedia = is_media;

        return this;
    }

    public boolean isMedia() {
        return isMedia;
    }

    public BaseQuestion setDraft(boolean is_draft) {
        this.isDraft = is_draft;

        return this;
    }

    public BaseQuestion setHasRespondent(boolean has_respondent) {
        hasRespondent = has_respondent;

        return this;
    }

    protected int getCurrentPosition() {
        // One-based position found through equals, so it matches by question ID; the third
        // question gives 3, and a question missing from the list gives 0.
        return questions.indexOf(this) + 1;
    }

    public BaseQuestion setViews(LinkedHashMap<Integer, QuestionView> views) {
        this.views = views;

        return this;
    }

    /**
     * Declared as a LinkedHashMap, so entries keep their insertion order.
     */
    protected LinkedHashMap<Integer, QuestionView> views;

    public BaseQuestion setSkipped(boolean skipped) {
        isSkipped = skipped;
        // Mirrors the flag onto the question, which buildSurveyAnswer reads when it sets the
        // response's skipped value.
        question.setSkipped(skipped);

        return this;
    }

    public OnQuestionsLoadedListener getOnQuestionsLoadedListener() {
        return onQuestionsLoadedListener;
    }

    protected BaseQuestion setOnQuestionsLoadedListener(OnQuestionsLoadedListener listener) {
        this.onQuestionsLoadedListener = listener;
        return this;
    }

    /**
     * Sets whether the question can be skipped.
     */
    protected BaseQuestion setSkippable(boolean skippable) {
        this.isSkippable = skippable;
        return this;
    }


    public boolean isSkippable() {
        return isSkippable;
    }

    public boolean isEnabled() {
        return question.isEnabled;
    }

    /**
     * A question can be validated when it is not skipped and is enabled.
     */
    public boolean canBeValidated() {
        // Skipped or disabled questions are left out of validation even if they are required.
        return !isSkipped && isEnabled();
    }

    //region Abstracts

    /**
     * Creates a new instance for the given question
     */
    public abstract BaseQuestion getInstance(DrarifenSurveyQuestion question);

    /**
     * Creates the view holder for this question type; bind later attaches a holder to this
     * question's data.
     */
    public abstract BaseQuestionHolder render(ViewGroup parent, int viewType);

    public abstract void bind(BaseQuestionHolder holder, Object forSave, int position);

    /**
     * Type identifier returned by each subclass.
     */
    public abstract int getID();

    /**
     * Does nothing here; subclasses override it to clear their answer and views.
     */
    public void reset() {

    }

    /**
     * Shows an error message
     */
    public abstract void showErrorMessage();

    /**
     * If supported, hides any error messages that are being shown
     */
    public abstract void hideErrorMessage();

    //endregion
}
