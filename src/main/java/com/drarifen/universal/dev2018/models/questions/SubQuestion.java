/*
 * Presents a survey question made of nested sub questions behind a single button, and packages
 * their answers as one JSON value. The holder's bind builds one BaseQuestion per entry in
 * question.subQuestions through QuestionTypes. A button click inflates a modal, where drawItems
 * renders and binds each sub question into a shared container and records its shell view in
 * questionViews. Accepting the modal runs submit, which validates the sub questions in order and
 * builds their answers only once none fails. getSubAnswer and hasValidAnswer both read the live
 * sub question objects, so they see whatever those objects currently hold.
 */
package com.drarifen.universal.dev2018.models.questions;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.drarifen.universal.R;
import com.drarifen.universal.dev2018.adapters.QuestionsAdapter;
import com.drarifen.universal.dev2018.controls.modal.SabianMaterialAlert;
import com.drarifen.universal.dev2018.helpers.DrarifenHelper;
import com.drarifen.universal.dev2018.models.DrarifenSurveyQuestion;
import com.drarifen.universal.dev2018.models.DrarifenSurveyResponse;
import com.drarifen.universal.dev2018.models.QuestionView;
import com.drarifen.universal.dev2018.models.questions.utilities.BaseQuestionHolder;
import com.drarifen.universal.dev2018.models.questions.utilities.SubQuestionResponse;
import com.drarifen.universal.dev2018.utilities.SabianUtilities;
import com.beardedhen.androidbootstrap.BootstrapButton;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class SubQuestion extends BaseQuestion{

    public static final String CONTROL_TYPE = "SubQuestion";
    /**
     * Returned by getID to identify this question type.
     */
    public static final int SUB_ID = 124;
    private Holder holder;
    /**
     * Responses gathered from sub questions: bind seeds it from responses the source questions
     * already carry, and submit clears and refills it after every sub question passes validation.
     */
    private ArrayList<DrarifenSurveyResponse> subQuestionResponses = new ArrayList<>();
    /**
     * Rebuilt on each getSubAnswer call; hasValidAnswer reads it right after calling getSubAnswer.
     */
    private ArrayList<SubQuestionResponse> subQuestionResults;

    /**
     * Sub question instances; the holder's bind replaces this list, and the click handler,
     * drawItems, submit and getSubAnswer all iterate it in this order.
     */
    public ArrayList<BaseQuestion> subQuestions = new ArrayList<>();

    /**
     * Maps the 0-based draw position to the wrapped shell view; it is shared with each sub
     * question through setViews, and submit reads it to scroll to a failing one.
     */
    private LinkedHashMap<Integer,QuestionView> questionViews = new LinkedHashMap<>();

    public SubQuestion() {

    }

    protected SubQuestion(DrarifenSurveyQuestion question) {
        super(question);
    }

    @Override
    public SubQuestion getInstance(DrarifenSurveyQuestion question) {
        return new SubQuestion(question);
    }

    @Override
    public BaseQuestionHolder render(ViewGroup parent, int viewType) {
        View shell = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_question_subquestion,  parent, false);
        // The holder is kept so the error methods can reach it; bind expects this same holder type
        // and casts to it.
        holder = new Holder(shell, parent.getContext());
        return holder;
    }

    @Override
    public void bind(BaseQuestionHolder holder, Object obj, int i) {
        this.holder = (Holder) holder;
        this.holder.bind(this.question, i);
    }

    @Override
    public void reset() {
    }

    @Override
    public String getAnswer() {
        return null;
    }

    @Override
    public String getSubAnswer() {
        // Builds one SubQuestionResponse per sub question in list order, with its title, answer,
        // IDs, control type, required and numeric flags and whether it is skipped, then serializes
        // the list as a JSON array; with no sub questions the result is an empty array.
        subQuestionResults   = new ArrayList<>();

        for (BaseQuestion question :subQuestions) {
            String answer = question.getAnswer();
            SubQuestionResponse response = new SubQuestionResponse(question.getQuestion().title,answer)
                    .setQuestionID(question.getQuestion().QuestionID)
                    .setControlType(question.getQuestion().ControlType)
                    .setRequired(question.getQuestion().isRequired())
                    .setNumeric(question.getQuestion().isNumeric())
                    .setHidden(question.isSkipped());

            subQuestionResults.add(response);
        }

        return SabianUtilities.GetStandardGson().toJson(subQuestionResults);
    }

    @Override
    public boolean hasValidAnswer() {
        // A skipped question, or one that is not required, passes without its sub questions being
        // checked.
        if (isSkipped()) return true;
        if (!question.isRequired()) return true;

        // Rebuilds subQuestionResults from the current sub question answers
        getSubAnswer();
        String message = "Please provide answers for "+question.title;

        if (subQuestionResults != null && subQuestionResults.size() > 0) {
            // Counts entries that are not hidden and have an empty answer; e.g. answers "a", ""
            // and "" where the last is hidden give a count of 1, so the check fails.
            int inValidForms = Collections2.filter(subQuestionResults, result -> !result.isHidden && SabianUtilities.IsStringEmpty(result.answer)).size();

            if (inValidForms > 0) {
                setErrorMessage(message);
                SabianUtilities.WriteLog("Empty un answered questions");
                return false;
            }

        }else {
            // A required question with no sub questions at all counts as unanswered.
            setErrorMessage(message);
            return false;
        }

        return true;
    }

    @Override
    public void showErrorMessage() {
        // Relies on render or bind having set holder first.
        holder.showErrorMessage();
    }

    @Override
    public void hideErrorMessage() {
        holder.hideErrorMessage();
    }

    /**
     * Holder for the single summary row (title, error text and the button that opens the modal);
     * it reads and writes the outer SubQuestion's subQuestions, questionViews and
     * subQuestionResponses.
     */
    private class Holder extends BaseQuestionHolder{

        View modalView;
        ViewGroup rclSubQuestions;
        private TextView txtTitle;
        private BootstrapButton btn;
        private TextView txtErrorMessage;
        private View root;
        SabianMaterialAlert modal;
        QuestionsAdapter subAdapter;
        private Context context;

        public Holder(View itemView, Context context) {
            super(itemView);

            root = itemView;
            this.context = context;
            initElement();
        }

        private void initElement(){
            txtTitle = root.findViewById(R.id.txt_HolderQuestionTitle);
            txtErrorMessage = root.findViewById(R.id.txt_HolderQuestionErrorMessage);
            btn = root.findViewById(R.id.btn_HolderQuestionSubButton);

            txtTitle.setTypeface(DrarifenHelper.getRobotoTypeface("Bold"));
        }

        @Override
        public void bind(DrarifenSurveyQuestion question, int position) {

            String title = question.title;
            // E.g. if getCurrentPosition returns 2 and a required title is "Family members", the
            // row reads "2. Family members*".
            title = question.isRequired() ? title+"*" : title;

            number = getCurrentPosition();

            txtTitle.setText(number+". "+title);

            // Each bind discards earlier instances and builds fresh ones from the same
            // DrarifenSurveyQuestion entries.
            subQuestions = new ArrayList<>();

            subAdapter = new QuestionsAdapter(subQuestions);

            if (isView) {
                btn.setBootstrapType("themed");
                btn.setText("View Details");
                btn.setLeftIcon("fa-eye");
            }

            if (SubQuestion.this.question.subQuestions != null) {
                DrarifenSurveyQuestion[] subQuestions = SubQuestion.this.question.subQuestions;
                int x = 1;
                for (DrarifenSurveyQuestion question2: subQuestions) {
                    // Marks each entry as a nested question before it is wrapped.
                    question2.setMainQuestion(false);
                    BaseQuestion subQuestion= null;

                    try {
                        // Control types that QuestionTypes rejects are logged and skipped before x
                        // advances, so numbering stays contiguous: entries A, unknown, B get
                        // numbers 1 and 2.
                        subQuestion = QuestionTypes.getControlType(question2.ControlType);
                    } catch (IllegalArgumentException e) {
                        Log.e("Dev2018_Questions",e.getMessage());
                        continue;
                    }

                    // Each instance shares subAdapter and the sub question list, is numbered from
                    // 1 and inherits view mode and activity; the last setQuestionID call passes
                    // ControlID when it is non-zero, otherwise QuestionID.
                    SubQuestion.this.subQuestions.add(subQuestion.getInstance(question2)
                            .setAdapter(subAdapter)
                            .setQuestions(SubQuestion.this.subQuestions)
                            .setAdapter(subAdapter)
                            .setNumber(x)
                            .setQuestionID(x)
                            .setIsView(isView)
                            .setQuestionID(question2.ControlID != 0 ? question2.ControlID : question2.QuestionID)
                            .setActivity(activity)
                            .setUserID(DrarifenHelper.getCurrentUser().userID));

                    // Responses already attached to the source questions are collected here,
                    // before the modal is ever opened.
                    if (subQuestion.question != null && subQuestion.question.response != null) {
                        subQuestionResponses.add(subQuestion.question.response);
                    }

                    x++;
                }
            }

            btn.setOnClickListener(v -> {
                // The list is checked at click time, so it reflects the instances built by the
                // latest bind.
                if (subQuestions.size() > 0) {
                    // Each click inflates a fresh modal layout, so drawItems starts from an empty
                    // rclSubQuestions.
                    modalView = LayoutInflater.from(context).inflate(R.layout.holder_subquestion_modal, null);
                    rclSubQuestions = modalView.findViewById(R.id.rcl_SubQuestions);

                    drawItems();

                    modal = new SabianMaterialAlert(context);
                    modal.setTitle(SubQuestion.this.question.title)
                            .setDisplayHeaderText(true);


                    modal.setButtonAcceptText(!isView ? "Save Details" : "Close");
                    modal.setDisplayHeaderIcon(false);
                    modal.setView(modalView);
                    modal.show();

                    modal.setOnAcceptButtonClickListener(view -> {
                        // Accepting runs submit only when editing; in view or preview mode it just
                        // closes the modal.
                        if (!isView && !isPreview) submit();else modal.dismiss();
                    });

                }else {
                    SabianUtilities.DisplayMessage(context, "Empty", "No sub questions found");
                }
            });

            // A disabled question greys the title and disables the button, so the modal cannot be
            // opened.
            if (!question.isEnabled) {
                int hintColorID = ContextCompat.getColor(context, R.color.question_text_box_disabled);

                txtTitle.setTextColor(hintColorID);
                btn.setEnabled(false);
            }

        }

        /**
         * Renders each sub question into rclSubQuestions in list order and wraps its item view in
         * a template shell whose id and questionViews key are its 0-based position.
         */
        private void drawItems() {
            int x = 0;

            for (BaseQuestion question : subQuestions ){

                question.setViews(questionViews);

                // render gets the container as parent and -1 as view type; bind then gets the
                // 0-based position.
                BaseQuestionHolder holder = question.render(rclSubQuestions, -1);

                question.bind(holder,question,x);

                View itemView = holder.itemView;

                View shellView =   LayoutInflater.from(context).inflate(R.layout.layout_template_question, rclSubQuestions, false);
                ViewGroup vrg =  shellView.findViewById(R.id.ll_QuestionViewContainer);

                vrg.addView(itemView);

                // Key x equals number - 1 for each sub question, which submit relies on to find
                // the view to scroll to.
                shellView.setId(x);
                questionViews.put(x,new QuestionView(shellView, question));

                rclSubQuestions.addView(shellView);

                x++;
            }

            // Listeners fire only after the loop, so each one sees every shell already added to
            // the container.
            for (BaseQuestion sub : subQuestions) {
                if (sub.getOnQuestionsLoadedListener() != null) sub.getOnQuestionsLoadedListener().onLoaded(rclSubQuestions);
            }
        }

        /**
         * The first pass stops at the first sub question that can be validated and fails: it shows
         * that error, scrolls to it and leaves the modal open without building any answer. Only
         * when all pass does the second pass build and collect each response.
         */
        private void submit() {

            subQuestionResponses.clear();

            for (BaseQuestion question : subQuestions) {
                question.setIsSub(true);
                question.hideErrorMessage();

                if (question.canBeValidated() && !question.hasValidAnswer()) {
                    // Copies the failing sub question's message into errorMessage.
                    errorMessage = question.getErrorMessage();
                    question.showErrorMessage();
                    ScrollView scrollView = modal.getScrollView();
                    // Sub question numbers start at 1 and drawItems keys start at 0, so number 3
                    // maps to key 2, the third shell drawn.
                    QuestionView view = questionViews.get( question.getNumber() - 1);
                    if (view != null) {
                        // Posting queues the scroll on the view's message queue instead of running
                        // it now; getTop is the shell's offset within its container.
                        scrollView.post(() -> scrollView.smoothScrollTo(0,view.view.getTop()));
                    }else SabianUtilities.WriteLog("The question views are null so no luck there mate");
                    return;
                }
            }

            for (BaseQuestion question : subQuestions) {
                question.setIsSub(true);
                question.buildSurveyAnswer();
                subQuestionResponses.add(question.question.response);
            }

            // Any collected response relabels the button for editing; view mode then overrides
            // that label.
            if (subQuestionResponses.size() > 0) {
                btn.setBootstrapType("themed");
                btn.setText("Edit Sub Details");
                btn.setLeftIcon("fa-edit");
            }

            if (isView) {
                btn.setBootstrapType("themed");
                btn.setText("View Details");
                btn.setLeftIcon("fa-eye");
            }

            modal.dismiss();
        }

        @Override
        public void showErrorMessage(){
            txtErrorMessage.setText(errorMessage);
            txtErrorMessage.setVisibility(View.VISIBLE);
        }

        @Override
        public void hideErrorMessage(){
            txtErrorMessage.setText("");
            if (txtErrorMessage.getVisibility() == View.VISIBLE) txtErrorMessage.setVisibility(View.GONE);
        }
    }

    @Override
    public int getID() {
        return SUB_ID;
    }
}
