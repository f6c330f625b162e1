/*
 * Renders a single-choice survey question as a grid of radio items in a RecyclerView, with an
 * optional free-text "other" field. The question restores its choice from the saved response. The
 * inner Holder builds the item list on bind or setChoices and routes item clicks to selectItem.
 * buildSurveyAnswer writes the choice back as JSON. The question and its Holder share
 * selectedAnswer and otherAnswer, so a click, a reset or a choice refresh changes what getAnswer
 * and buildSurveyAnswer report, and the base class's smart-choice rules run again after each such
 * change.
 */
package com.drarifen.universal.dev2018.models.questions.radioButton;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarifen.universal.R;
import com.drarifen.universal.dev2018.helpers.DrarifenHelper;
import com.drarifen.universal.dev2018.models.DrarifenSurveyQuestion;
import com.drarifen.universal.dev2018.models.DrarifenSurveyResponse;
import com.drarifen.universal.dev2018.models.questions.BaseQuestion;
import com.drarifen.universal.dev2018.models.questions.utilities.BaseQuestionHolder;
import com.drarifen.universal.dev2018.models.questions.utilities.SmartChoiceQuestion;
import com.drarifen.universal.dev2018.utilities.DrarifenUtility;
import com.drarifen.universal.dev2018.utilities.SabianUtilities;
import com.google.common.collect.Collections2;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

public class RadioQuestion extends SmartChoiceQuestion {

    public static final int RADIO_ID = 340;
    /**
     * Current choice, shared with the Holder; null means nothing is chosen. List items show
     * checked when they equal it through RadioButtonItem.equals.
     */
    private RadioButtonItem selectedAnswer;
    /**
     * Holder from the latest render or bind; setChoices and reset do nothing while it is null.
     */
    private Holder holder;

    public RadioQuestion() {

    }

    /**
     * Restores a saved choice. JSON in extraData takes precedence, and the plain answer text is
     * wrapped in a checked item only when extraData is empty. A malformed extraData is logged and
     * leaves the choice null rather than falling back to the answer text.
     */
    public RadioQuestion(DrarifenSurveyQuestion q) {
        super(q);
        final DrarifenSurveyResponse response = q.response;
        if (response != null) {
            if (!DrarifenUtility.isStringEmpty(response.extraData)) {
                try {
                    this.selectedAnswer = SabianUtilities.GetStandardGson().fromJson(response.extraData, RadioButtonItem.class);
                } catch (JsonSyntaxException ex) {
                    {
                        SabianUtilities.WriteLog("Could not capture radio button selected item " + ex.getMessage());
                        SabianUtilities.WriteLog("Radio button extra data is " + response.extraData);
                    }
                }

            } else if (!DrarifenUtility.isStringEmpty(response.answer)) {
                this.selectedAnswer = new RadioButtonItem(response.answer).setChecked(true);
            }
        }
    }

    @Override
    public BaseQuestion getInstance(DrarifenSurveyQuestion q) {
        return new RadioQuestion(q);
    }

    @Override
    public BaseQuestionHolder render(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_question_radio, parent, false);
        // Kept in the field so later setChoices and reset calls reach the view just created.
        return holder = new Holder(view, parent.getContext());
    }

    @Override
    public void bind(BaseQuestionHolder viewHolder, Object data, int position) {
        // The position is recorded for getSmartPosition before the holder binds.
        currentPosition = position;
        holder = ((Holder) viewHolder);
        holder.bind(question, position);

        // Rules are rerun whenever the question list reports it has loaded, in addition to the
        // runs after each selection change.
        setOnQuestionsLoadedListener((arrayList) -> applyRules());
    }

    @Override
    public void setChoices(ArrayList<String> choices, DrarifenSurveyQuestion survey) {
        if (holder != null) holder.setChoices(choices);
    }

    /**
     * Lets the base class fill the response first, then stores the selection as JSON in extraData
     * so the constructor can restore it. While drafting, a selection whose text form is empty is
     * not stored and the method returns early. With no selection, extraData is left untouched.
     */
    @Override
    public void buildSurveyAnswer() {
        super.buildSurveyAnswer();
        if (selectedAnswer != null) {
            if (DrarifenUtility.isStringEmpty(selectedAnswer.toString()) && isDraft) {
                SabianUtilities.WriteLog("RBQ_No need to save extra data as selected answer is empty");
                return;
            }
            this.question.response.extraData = new Gson().toJson(this.selectedAnswer);
        }
    }

    /**
     * Typed "other" text wins over the chosen item, and with neither the answer is an empty
     * string; for example, choice "Yes" with other text "Maybe" gives "Maybe".
     */
    @Override
    public String getAnswer() {
        if (!DrarifenUtility.isStringEmpty(otherAnswer)) return otherAnswer;

        return selectedAnswer != null ? selectedAnswer.getTitle() : "";
    }

    /**
     * Clears only through the holder; with no holder the stored selection stays as it is.
     */
    @Override
    public void reset() {
        if (this.holder != null) {
            this.holder.reset();
        }
    }

    @Override
    public void showErrorMessage() {
        holder.showErrorMessage();
    }

    @Override
    public void hideErrorMessage() {
        holder.hideErrorMessage();
    }

    @Override
    public int getID() {
        return RADIO_ID;
    }

    /**
     * View holder for one radio question; it owns the item list and adapter and reads and writes
     * the enclosing question's selection directly.
     */
    private class Holder extends BaseQuestionHolder {
        private TextView txtTitle, txtErrorMessage;
        private TextView txtAnswerValue;
        private RecyclerView rclRadioList;
        private RadioButtonAdapter adapter;
        private ArrayList<RadioButtonItem> items;
        /**
         * Label number shown in the title, taken from getCurrentPosition on bind.
         */
        private int position;

        private EditText txtOther;
        private Context context;

        public Holder(View itemView, Context context) {
            super(itemView);
            this.context = context;
            initElements();
        }

        private void initElements() {
            rclRadioList = itemView.findViewById(R.id.rcl_HolderRadioButtonQuestionList);
            txtOther = itemView.findViewById(R.id.edt_HolderQuestionRadioOther);
            txtTitle = itemView.findViewById(R.id.txt_HolderQuestionTitle);
            txtErrorMessage = itemView.findViewById(R.id.txt_HolderQuestionErrorMessage);
            txtAnswerValue = itemView.findViewById(R.id.txt_HolderQuestionViewAnswer);

            // Every keystroke is copied to the question's other answer, so getAnswer reflects the
            // text at once.
            txtOther.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    setOtherAnswer(txtOther.getText().toString());
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });

            // Visibility of the other field is set here from the question; bind later shows it
            // again when the option applies but does not hide it.
            if (getQuestion().hasSpecifyOther()) {
                txtOther.setVisibility(View.VISIBLE);
                txtOther.setText(getOtherAnswer());
            } else {
                txtOther.setVisibility(View.GONE);
            }
        }

        /**
         * Replaces the question's choices with the given list and rebuilds the items, skipping
         * empty strings, so ["A", "", "B"] yields two items. Each item that equals the stored
         * selection is checked and counted.
         */
        public void setChoices(ArrayList<String> choices) {
            question.choices = choices.toArray(new String[choices.size()]);
            items = new ArrayList<>();
            int actualRadioCount = 0;

            if (question.choices != null) {
                for (String choice : question.choices) {
                    if (!SabianUtilities.IsStringEmpty(choice)) {
                        RadioButtonItem radio = new RadioButtonItem(choice).setEnabled(question.isEnabled);

                        boolean check = selectedAnswer != null && selectedAnswer.equals(radio);
                        if (check) {
                            actualRadioCount++;
                        }

                        radio.setChecked(check);
                        items.add(radio);
                    }
                }
            }

            // Drop a preloaded answer that is no longer among the choices
            if (actualRadioCount <= 0) {
                selectedAnswer = null;
            }

            // A new adapter with its click listener replaces the old one so the list shows the new
            // items; the rules then run against the updated choices.
            adapter = new RadioButtonAdapter(items)
                    .setOnItemClickListener((item, view, status) -> {
                        SabianUtilities.WriteLog("The item value is " + item.getTitle() + " and status is " + status);
                        selectItem(item, status);
                    });

            rclRadioList.setAdapter(adapter);
            applyRules();
        }

        /**
         * Fills the title and then either a read-only answer or the editable list. The position
         * argument is not used: the label number comes from getCurrentPosition, and a required
         * title gains an asterisk, so position 3 with "Age" gives "3. Age*".
         */
        @Override
        public void bind(final DrarifenSurveyQuestion drarifenSurveyQuestion, int position) {
            if (selectedAnswer != null) {
                SabianUtilities.WriteLog("RBQ_ There is a preloaded answer for the question " + drarifenSurveyQuestion.title +
                        " and the answer is " + selectedAnswer);
            }

            String title = drarifenSurveyQuestion.title;
            if (drarifenSurveyQuestion.isRequired()) {
                title += "*";
            }

            this.position = getCurrentPosition();
            txtTitle.setText(this.position + ". " + title);
            txtTitle.setTypeface(DrarifenHelper.getRobotoTypeface("Bold"));

            // In view mode only the saved AnswerValue text is shown, and the list and other field
            // are hidden.
            if (isView) {
                rclRadioList.setVisibility(View.GONE);
                txtOther.setVisibility(View.GONE);
                txtAnswerValue.setVisibility(View.VISIBLE);
                txtAnswerValue.setText(drarifenSurveyQuestion.AnswerValue);
            } else {
                // Items come from the question's current choices, skipping empty ones, and are
                // checked when they equal the stored selection; the enabled flag comes from the
                // bound question.
                DrarifenSurveyQuestion question = getQuestion();
                items = new ArrayList<>();

                if (question.choices != null) {
                    for (String choice : question.choices) {
                        if (!SabianUtilities.IsStringEmpty(choice)) {
                            RadioButtonItem tempRadio = new RadioButtonItem(choice).setEnabled(drarifenSurveyQuestion.isEnabled);
                            tempRadio.setChecked(selectedAnswer != null && selectedAnswer.equals(tempRadio));
                            items.add(tempRadio);
                        }
                    }
                }

                adapter = new RadioButtonAdapter(items)
                        .setOnItemClickListener((item, view, status) -> {
                            SabianUtilities.WriteLog("The item value is " + item.getTitle() + " and status is " + status);
                            selectItem(item, status);
                        });

                // The column count comes from an integer resource, so the grid width can vary by
                // configuration.
                rclRadioList.setLayoutManager(new GridLayoutManager(context, context.getResources().getInteger(R.integer.radio_button_grid_count)));
                // The decoration is added only once, so rebinding the same holder keeps the
                // same bottom spacing.
                if (rclRadioList.getItemDecorationCount() == 0) rclRadioList.addItemDecoration(new RecyclerView.ItemDecoration() {
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        outRect.bottom = context.getResources().getDimensionPixelSize(R.dimen.dev_radio_bottom_margin);
                    }
                });
                rclRadioList.setAdapter(adapter);

                if (RadioQuestion.this.question.hasSpecifyOther()) {
                    txtOther.setVisibility(View.VISIBLE);
                    txtOther.setText(getOtherAnswer());
                }

                // A disabled question greys the title and other field and blocks typing there; the
                // items got the disabled flag through setEnabled above.
                if (!drarifenSurveyQuestion.isEnabled) {
                    int textColor = ContextCompat.getColor(context, R.color.question_text_box_disabled);
                    txtTitle.setTextColor(textColor);
                    txtOther.setEnabled(false);
                    txtOther.setTextColor(textColor);
                }
            }
        }

        /**
         * Handles a click reported by the adapter. Unchecking clears the selection and answer only
         * when the item equals the current selection. Checking makes the item the selection,
         * unchecks every other checked item and refreshes each of those rows; with A checked,
         * checking B unchecks A at index 0 and notifies that row. Rules run on both paths.
         */
        private void selectItem(RadioButtonItem item, boolean check) {
            if (!check) {
                if (item.equals(selectedAnswer)) {
                    SabianUtilities.WriteLog("The selected item was " + selectedAnswer.getTitle() + " and is now invalid and obliterated");
                    selectedAnswer = null;
                    answer = "";
                }

                applyRules();
                return;
            }

            selectedAnswer = item;
            answer = selectedAnswer.getTitle();
            ArrayList<RadioButtonItem> filteredItems = new ArrayList<>(Collections2.filter(items, value -> value.isChecked() && (!value.equals(selectedAnswer))));
            for (RadioButtonItem selection : filteredItems) {
                int index = items.indexOf(selection);
                items.get(index).setChecked(false);
                adapter.notifyItemChanged(index);
            }

            // The first list entry equal to the clicked item is marked checked.
            int index = items.indexOf(item);
            items.get(index).setChecked(check);
            applyRules();
        }

        /**
         * Clears the shared selection and unchecks every item, then installs a fresh adapter over
         * the same list so all rows redraw unchecked. The answer and other text are not cleared
         * here.
         */
        public void reset() {
            RadioQuestion.this.selectedAnswer = null;

            for (RadioButtonItem item : items) {
                item.setChecked(false);
            }

            adapter = new RadioButtonAdapter(items)
                    .setOnItemClickListener((item, view, status) -> {
                        SabianUtilities.WriteLog("The item value is " + item.getTitle() + " and status is " + status);
                        selectItem(item, status);
                    });
            rclRadioList.setAdapter(adapter);

            applyRules();
        }

        @Override
        public void showErrorMessage() {
            txtErrorMessage.setText(errorMessage);
            txtErrorMessage.setVisibility(View.VISIBLE);
        }

        @Override
        public void hideErrorMessage() {
            txtErrorMessage.setText("");
            // Hides the view only when it is visible; the text is cleared either way.
            if (txtErrorMessage.getVisibility() == View.VISIBLE) txtErrorMessage.setVisibility(View.GONE);
        }
    }
}
