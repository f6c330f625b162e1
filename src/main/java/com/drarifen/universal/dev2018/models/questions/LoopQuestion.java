/*
 * Models a survey question whose answer is a list of entries, each entry being one filled-in pass
 * through a fixed set of sub-questions. The constructor restores earlier entries from the
 * response's extraData JSON, and buildSurveyAnswer writes them back, so loopCollectionResults is
 * the state most methods share. render must run before the Holder's modals, toasts and colour
 * lookup are used, because it captures the Context they need. Binding rebuilds the sub-questions
 * from question.loopQuestions. The add button draws them into a modal whose save validates,
 * records and resets them. The view button lists the saved entries, and each can be removed
 * outside view mode.
 */
package com.drarifen.universal.dev2018.models.questions;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarifen.universal.R;
import com.drarifen.universal.dev2018.controls.modal.SabianModal;
import com.drarifen.universal.dev2018.helpers.DrarifenHelper;
import com.drarifen.universal.dev2018.models.DrarifenSurveyQuestion;
import com.drarifen.universal.dev2018.models.DrarifenSurveyResponse;
import com.drarifen.universal.dev2018.models.QuestionView;
import com.drarifen.universal.dev2018.models.questions.loopQuestion.LoopCollectionResult;
import com.drarifen.universal.dev2018.models.questions.loopQuestion.LoopQuestionAdapter;
import com.drarifen.universal.dev2018.models.questions.loopQuestion.LoopQuestionView;
import com.drarifen.universal.dev2018.models.questions.utilities.BaseQuestionHolder;
import com.drarifen.universal.dev2018.models.questions.utilities.SubQuestionResponse;
import com.drarifen.universal.dev2018.utilities.DrarifenUtility;
import com.drarifen.universal.dev2018.utilities.SabianUtilities;
import com.beardedhen.androidbootstrap.BootstrapButton;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Class is responsible for all loop questions
 */

public class LoopQuestion extends SubQuestion
{
    /**
     * Question type ID
     */
    private static final int ID     = 900009;



    /**
     * holds all the questions
     **/
    public ArrayList<BaseQuestion> loopQuestions = new ArrayList<>();

    /**
     * context of the app
     */
    private Context context;

    /**
     * Holder
     */
    private Holder holder;

    /**
     * The drawn question views keyed by their index
     **/
    private LinkedHashMap<Integer , QuestionView> questionViews = new LinkedHashMap<>();

    /**
     * Loop collection responses
     */
    private ArrayList<LoopCollectionResult> loopCollectionResults = new ArrayList<>();

    /**
     * the question responses
     */
    private ArrayList<DrarifenSurveyResponse> loopResponses = new ArrayList<>();

    /**
     * No-arg form used as the registry prototype in QuestionTypes; getInstance builds the real
     * per-question object from it.
     */
    public LoopQuestion()
    {
        super();
    }

    public LoopQuestion(DrarifenSurveyQuestion question)
    {
        super(question);

        DrarifenSurveyResponse response = question.response;

        // Only a non-null response with non-empty extraData is parsed; otherwise the list keeps
        // its empty initial value.
        if(response != null && !DrarifenUtility.isStringEmpty(response.extraData))
        {

            try
            {
                // extraData holds a JSON array of entries in the same shape buildSurveyAnswer
                // writes, so a save followed by a reload round-trips the collected entries.
                List<LoopCollectionResult> result = Arrays.asList(SabianUtilities.GetStandardGson().fromJson(response.extraData , LoopCollectionResult[].class));
                loopCollectionResults = new ArrayList<>();
                loopCollectionResults.addAll(result);
            }
            catch(JsonSyntaxException ex)
            {
                // Malformed JSON is logged and not rethrown, so construction still succeeds and
                // the question starts with no entries.
                SabianUtilities.WriteLog("Could not get the loop questions from extra data " + ex.getMessage());
            }

        }
    }

    @Override
    public LoopQuestion getInstance(DrarifenSurveyQuestion question)
    {
        // Called on the registry prototype to create the object that owns this specific question's
        // state.
        return new LoopQuestion(question);
    }

    @Override
    public BaseQuestionHolder render(ViewGroup parent, int viewType)
    {
        // Kept for later use by the Holder's modals, toasts and colour lookup, so render must come
        // before any of them.
        context = parent.getContext();

        View view = LayoutInflater.from(context).inflate(R.layout.holder_question_loop , parent , false);
        holder = new Holder(view);

        return holder;
    }

    @Override
    public void bind(BaseQuestionHolder holder, Object object, int position)
    {
        // The cast assumes the holder came from this class's render; any other holder type throws
        // ClassCastException.
        this.holder = (Holder)holder;
        this.holder.bind(question , position);
    }

    @Override
    public void buildSurveyAnswer()
    {
        super.buildSurveyAnswer();

        // Entries are stored whole as JSON in extraData, which the constructor parses back.
        question.response.extraData = SabianUtilities.GetStandardGson().toJson(loopCollectionResults);
    }

    /**
     * Get the answers for all the questions in the loop
     * @return The JSON of all the sub responses
     */
    @Override
    public String getSubAnswer()
    {
        // A null list yields a null answer rather than an empty JSON array.
        if(loopCollectionResults == null)
        {
            return null;
        }



        // Flattens every entry into one list, so two entries of three answers each give a JSON
        // array of six SubQuestionResponse objects, in entry order.
        ArrayList<SubQuestionResponse> responses = new ArrayList<>();

        for(LoopCollectionResult collectionResult : loopCollectionResults)
        {
            responses.addAll(collectionResult.getResultList());
        }

        return SabianUtilities.GetStandardGson().toJson(responses);
    }



    @Override
    public boolean hasValidAnswer()
    {
        // Skipped and optional loops always pass; only a required loop needs at least one saved
        // entry.
        if(isSkipped())
        {
            return true;
        }

        if(!question.isRequired())
        {
            return true;
        }

        String message = "Please add at least one item for " + question.title;

        // Both branches reject a required loop: a missing list and an empty list get the same
        // message.
        if(loopCollectionResults == null && question.isRequired())
        {
            setErrorMessage(message);
            return false;
        }
        else if(loopCollectionResults.size() <= 0 && question.isRequired())
        {
            setErrorMessage(message);
            return false;
        }

        return true;
    }

    @Override
    public void showErrorMessage()
    {
        // Delegates to the holder most recently created by render or passed to bind.
        holder.showErrorMessage();
    }

    @Override
    public void hideErrorMessage()
    {
        holder.hideErrorMessage();
    }

    @Override
    public String getAnswer()
    {
        // The loop has no single answer value; its entries travel through extraData and
        // getSubAnswer.
        return null;
    }

    @Override
    public int getID()
    {
        return ID;
    }

    /**
     * View holder that shows the title, error text and the add and view buttons, and owns the two
     * modals used to enter new entries and to list saved ones. It reads and changes the outer
     * question's fields directly, including loopQuestions, questionViews and
     * loopCollectionResults.
     */
    private class Holder extends BaseQuestionHolder
    {
        /**
         * Title of the question
         */
        private TextView txtTitle, txtErrorMessage;

        /**
         * The vertical group that will contain all the drawn questions
         */
        private ViewGroup vgMutateQuestionsList;

        /**
         * Button to view loop items / questions
         **/
        private BootstrapButton btnView, btnAdd;

        /**
         * The add view
         */
        private View modalAddView;

        /**
         * Modal to add items
         **/
        private SabianModal modalAdd;

        /**
         * to view items
         **/
        private SabianModal modView;

        /**
         * View items
         **/
        private View modalItemView;

        /**
         * the recycler view
         **/
        private RecyclerView rclViewLoopItems;

        /**
         * Adapter for viewing items
         **/
        private LoopQuestionAdapter loopViewAdapter;

        /**
         * View content
         **/
        private ArrayList<Object> loopViewContent = new ArrayList<>();

        public Holder(View itemView)
        {
            super(itemView);

            // Only the row's own views are looked up here; the modal views are inflated later,
            // each time a modal opens.
            initElements();
        }

        /**
         * Gets all the view elements
         */
        private void initElements()
        {
            txtTitle = itemView.findViewById(R.id.txt_HolderQuestionTitle);
            txtErrorMessage = itemView.findViewById(R.id.txt_HolderQuestionErrorMessage);
            btnView = itemView.findViewById(R.id.btn_HolderQuestionLoopButtonView);
            btnAdd = itemView.findViewById(R.id.btn_HolderQuestionLoopButtonAdd);

            txtTitle.setTypeface(DrarifenHelper.getRobotoTypeface("Bold"));
        }

        @Override
        public void bind(DrarifenSurveyQuestion question , int position)
        {
            String title = question.title;


            // A trailing asterisk marks a required question, for example "Name*".
            title = question.isRequired() ? title + "*" : title;

            // The displayed number comes from the current position, so rebinding at another
            // position renumbers the title.
            LoopQuestion.this.number = LoopQuestion.this.getCurrentPosition();
            txtTitle.setText(LoopQuestion.this.number + ". " + title);

            if(loopResponses != null && loopResponses.size() > 0)
            {
                btnView.setVisibility(View.VISIBLE);
            }
            else
            {
                btnView.setVisibility(View.GONE);
            }

            // The sub-question list is rebuilt on every bind, so objects from a previous bind and
            // their state are dropped.
            loopQuestions = new ArrayList<>();

            int number = 1;
            for(DrarifenSurveyQuestion drarifenSurveyQuestion : LoopQuestion.this.question.loopQuestions)
            {
                // Flagged as not a main question before an instance is made from it.
                drarifenSurveyQuestion.setMainQuestion(false);

                BaseQuestion baseQuestion = null;

                try
                {
                    // Unknown control types throw IllegalArgumentException; such a sub-question is
                    // logged and skipped, and does not use up a number.
                    baseQuestion = QuestionTypes.getControlType(drarifenSurveyQuestion.ControlType);
                }
                catch(IllegalArgumentException e)
                {
                    Log.e("Dev2018_Questions" , e.getMessage());
                    continue;
                }

                // Each instance gets the list being built as its sibling list, a 1-based number
                // counting only kept sub-questions, and ControlID as its ID when non-zero, else
                // QuestionID.
                loopQuestions.add(baseQuestion.getInstance(drarifenSurveyQuestion)
                        .setQuestions(loopQuestions)
                        .setNumber(number++)
                        .setIsView(isView)
                        .setQuestionID(drarifenSurveyQuestion.ControlID != 0 ?
                                drarifenSurveyQuestion.ControlID : drarifenSurveyQuestion.QuestionID)
                        .setActivity(activity)
                        .setUserID(DrarifenHelper.getCurrentUser().userID));

                if(baseQuestion.question != null && baseQuestion.question.response != null)
                {
                    loopResponses.add(baseQuestion.question.response);
                }
            }

            // Listeners are set on every bind; setOnClickListener replaces the previous listener,
            // so rebinding does not stack handlers.
            btnAdd.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    addLoopItems();
                }
            });

            btnView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    viewLoopItems();
                }
            });

            // The view button appears only once at least one entry exists.
            if(loopCollectionResults != null && loopCollectionResults.size() > 0)
            {
                btnView.setVisibility(View.VISIBLE);
            }
            else
            {
                btnView.setVisibility(View.GONE);
            }

            // View mode always shows the view button and hides adding; otherwise a disabled
            // question greys the title and disables adding but still allows viewing.
            if(isView)
            {
                btnView.setVisibility(View.VISIBLE);
                btnAdd.setVisibility(View.GONE);
            }
            else
            {
                if(!question.isEnabled)
                {
                    int color = ContextCompat.getColor(context , R.color.question_text_box_disabled);
                    txtTitle.setTextColor(color);
                    btnAdd.setEnabled(false);
                }
            }
        }

        /**
         * Draws items
         */
        private void drawItems()
        {
            // index is 0-based and matches a sub-question's number minus one, which is how
            // submitLoopAnswers finds the view to scroll to: number 3 is stored under key 2.
            int index = 0;

            for(BaseQuestion baseQuestion : loopQuestions)
            {
                // Every sub-question receives the same shared map, which fills up as the loop goes
                // on.
                baseQuestion.setViews(questionViews);

                // Each sub-question is rendered and bound against the modal body, then its view is
                // wrapped in the question template before the wrapper is added.
                BaseQuestionHolder questionHolder = baseQuestion.render(vgMutateQuestionsList , -1);
                baseQuestion.bind(questionHolder , baseQuestion , index);

                View contenedor =  questionHolder.itemView;
                View abueloContenedor = LayoutInflater.
                        from(context).
                        inflate(R.layout.layout_template_question ,
                                vgMutateQuestionsList,
                                false);
                ViewGroup vgContenedor = abueloContenedor.findViewById(R.id.ll_QuestionViewContainer);
                vgContenedor.addView(contenedor);

                // The wrapper's view ID is set to the index, the same key used in questionViews.
                abueloContenedor.setId(index);
                questionViews.put(index , new QuestionView(abueloContenedor , baseQuestion));

                vgMutateQuestionsList.addView(abueloContenedor);

                index++;
            }

            // Loaded listeners run in a second pass, after every sub-question view is in the body,
            // so a listener can reach views of questions that come after its own.
            for(BaseQuestion baseQuestion : loopQuestions)
            {
                if(baseQuestion.getOnQuestionsLoadedListener() != null)
                {
                    baseQuestion.getOnQuestionsLoadedListener().onLoaded(vgMutateQuestionsList);
                }
            }
        }

        /**
         * Submits all the loop answers
         **/
        private boolean submitLoopAnswers()
        {
            // questionNumber starts at 0 because the list is empty, so sub-responses are numbered
            // 1, 2, 3 in order.
            ArrayList<SubQuestionResponse> responses = new ArrayList<>();

            int questionNumber = responses.size();

            boolean shouldProceed = false;

            /** Validate every question. **/
            for(BaseQuestion baseQuestion : loopQuestions)
            {
                baseQuestion.setIsSub(true);

                baseQuestion.hideErrorMessage();

                // Validation stops at the first invalid sub-question: its error is shown, the
                // modal scrolls to it, and nothing is recorded.
                if(baseQuestion.canBeValidated() && !baseQuestion.hasValidAnswer())
                {
                    errorMessage = baseQuestion.getErrorMessage();

                    baseQuestion.showErrorMessage();

                    ScrollView scrollView = modalAdd.getScrollView();

                    final QuestionView questionView = questionViews.get(baseQuestion.getNumber() - 1);

                    if(questionView != null)
                    {
                        // Posting defers the scroll until the scroll view's queued work has run;
                        // it targets the top of the wrapper registered in drawItems.
                        scrollView.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                scrollView.smoothScrollTo(0 , questionView.view.getTop());
                            }
                        });
                    }
                    else
                    {
                        SabianUtilities.WriteLog("The question views are null so no luck there mate");
                    }

                    return false;
                }

                // Set only once a sub-question passes, so an empty sub-question list records no
                // entry.
                shouldProceed = true;
            }

            /**All questions validated successfully*/

            if(shouldProceed)
            {
                for(BaseQuestion baseQuestion : loopQuestions)
                {
                    baseQuestion.setIsSub(true);

                    SabianUtilities.WriteLog(String.format("Continuing with question submit for %s" , baseQuestion.getQuestion().title));

                    // buildSurveyAnswer fills question.response.answer, which the sub-response
                    // then copies along with the title and QuestionID.
                    baseQuestion.buildSurveyAnswer();

                    SubQuestionResponse subResponse = new SubQuestionResponse(++questionNumber ,
                            baseQuestion.question.title ,
                            baseQuestion.question.response.answer);

                    subResponse.setQuestionID(baseQuestion.question.QuestionID);

                    responses.add(subResponse);

                    // Each sub-question is reset only after its answer has been copied into the
                    // sub-response.
                    baseQuestion.reset();
                }
            }

            if(responses.size() > 0)
            {
                LoopCollectionResult result = new LoopCollectionResult(responses);
                // New entries go to the front, so the view modal lists the latest entry first.
                loopCollectionResults.add(0 , result);
            }

            if(loopCollectionResults.size() > 0)
            {
                btnView.setVisibility(View.VISIBLE);
            }

            Toast.makeText(context , "Successfully added" , Toast.LENGTH_SHORT).show();

            return true;
        }

        /**
         * Add all the loop questions
         */
        private void addLoopItems()
        {
            // With no usable sub-questions, a message is shown and no modal opens.
            if(loopQuestions.size() <= 0)
            {
                SabianUtilities.DisplayMessage(context , "Empty" , "No questions found");
                return;
            }

            // A fresh modal body is inflated on each open and filled by drawItems, replacing the
            // body and modal from any previous open.
            modalAddView = LayoutInflater.from(context).inflate(R.layout.holder_loop_question_modal, null);
            vgMutateQuestionsList = modalAddView.findViewById(R.id.ll_HolderLoopModalBody);

            drawItems();

            modalAdd = new SabianModal(context);
            modalAdd.setTitle(question.title  + " (Add New)");
            modalAdd.setOkayButtonText("Save Details");
            modalAdd.setCancelButtonText("Cancel").setCancelButtonColor(R.color.color_community);

            modalAdd.setOnOkayClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Saving records an entry only when editing; in view or preview mode the
                    // button just closes the modal.
                    if(!isView && !isPreview)
                    {
                        submitLoopAnswers();
                    }
                    else
                    {
                        modalAdd.dismiss();
                    }
                }
            });

            modalAdd.setView(modalAddView);
            modalAdd.show();
        }

        /**
         * Views all the loop items
         */
        private void viewLoopItems()
        {
            // In view mode the entries are reloaded from the question.AnswerValue JSON on each
            // open; if parsing fails, the error is logged and the current entries are kept.
            if(isView)
            {
                try
                {
                    String answerJson = question.AnswerValue;

                    List<LoopCollectionResult> results =
                            Arrays.asList(SabianUtilities.GetStandardGson()
                                    .fromJson(answerJson , LoopCollectionResult[].class));

                    loopCollectionResults = new ArrayList<>();
                    loopCollectionResults.addAll(results);

                }
                catch(Exception e)
                {
                    SabianUtilities.WriteLog("Could not serialize loop results " + e.getMessage());
                    e.printStackTrace();
                }
            }

            loopViewContent = new ArrayList<>();

            modalItemView = LayoutInflater.from(context).inflate(R.layout.holder_loop_question_view_modal , null);
            rclViewLoopItems = modalItemView.findViewById(R.id.rcl_HolderQuestionLoopItemsView);

            for(LoopCollectionResult collectionResult : loopCollectionResults)
            {
                LoopQuestionView.OnCloseItemListener closeItemListener = null;
                // Entries get a close handler only outside view mode, so saved entries cannot be
                // removed while viewing.
                if(!isView)
                {
                    closeItemListener = new LoopQuestionView.OnCloseItemListener()
                    {
                        @Override
                        public void onClose(LoopQuestionView loopView)
                        {
                            removeLoopItem(loopView);
                        }
                    };
                }

                LoopQuestionView loopView = new LoopQuestionView(collectionResult , closeItemListener);
                loopViewContent.add(loopView);
            }

            loopViewAdapter = new LoopQuestionAdapter(loopViewContent);
            rclViewLoopItems.setAdapter(loopViewAdapter);

            rclViewLoopItems.setLayoutManager(new LinearLayoutManager(context , LinearLayoutManager.VERTICAL, false));
            rclViewLoopItems.setAdapter(loopViewAdapter);

            modView = new SabianModal(context);

            // The title adds a plural only for counts above one: 3 gives "(3 Items)", 1 gives "(1
            // Item)".
            int responseCount = loopCollectionResults.size();

            modView.setTitle(String.format("%s (%d Item%s)" ,
                    question.title , responseCount , responseCount > 1 ? "s" : ""));
            modView.setOkayButtonText("Close");
            modView.setView(modalItemView);
            modView.show();

        }

        /**
         * Removes the loop item
         * @param loopView The question view
         */
        private void removeLoopItem(LoopQuestionView loopView)
        {
            // Removes the entry object held by the LoopQuestionView from the data, then the view
            // itself from the adapter list by its position.
            loopCollectionResults.remove(loopView.getCollectionResult());

            int idx = loopViewContent.indexOf(loopView);

            if(idx > -1)
            {
                loopViewContent.remove(idx);

                SabianUtilities.WriteLog("LPTM : Loop item for idx " + idx + " has been removed");

                loopViewAdapter.notifyDataSetChanged();
            }
            else
            {
                SabianUtilities.WriteLog("LPTM : Could not get idx " + idx);
            }

            // Removing the last entry hides the view button.
            if(loopCollectionResults.size() <= 0)
            {
                btnView.setVisibility(View.GONE);
            }

            Toast.makeText(context , "Item has been removed successfully" , Toast.LENGTH_SHORT).show();

            // The open list's title is updated with the new count; the modal stays open.
            if(modView != null)
            {
                int responseCount = loopCollectionResults.size();

                modView.setTitle(String.format("%s (%d Item%s)" ,
                        question.title , responseCount , responseCount > 1 ? "s" : ""));
            }
        }

        @Override
        public void showErrorMessage()
        {
            txtErrorMessage.setText(errorMessage);
            txtErrorMessage.setVisibility(View.VISIBLE);
        }

        @Override
        public void hideErrorMessage()
        {
            // Clears the text, then hides the label only if it is currently visible.
            txtErrorMessage.setText("");

            if(txtErrorMessage.getVisibility() == View.VISIBLE)
            {
                txtErrorMessage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Nothing is cleared, so entries in loopCollectionResults survive a reset.
     */
    @Override
    public void reset()
    {

    }
}
