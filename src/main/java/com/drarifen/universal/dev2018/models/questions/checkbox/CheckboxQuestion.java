/*
 * Multiple-choice survey question where the user ticks any number of options and may add free-text
 * "other" answer. The ticked option texts live in checkedAnswers, which is loaded from the stored
 * response, toggled by the row listener and written back as a JSON array in buildSurveyAnswer.
 * getAnswer joins them with the other text into one comma-separated string. The inner Holder owns
 * the views: bind and setChoices rebuild the CheckboxItem list and its adapter from the question's
 * choices and checkedAnswers, and reset clears both.
 */
package com.drarifen.universal.dev2018.models.questions.checkbox;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.drarifen.universal.R;
import com.drarifen.universal.dev2018.controls.recyclerview.SabianFlexibleScrollLayoutManager;
import com.drarifen.universal.dev2018.controls.recyclerview.SabianRecyclerMarginTopDecorator;
import com.drarifen.universal.dev2018.helpers.DrarifenHelper;
import com.drarifen.universal.dev2018.models.DrarifenSurveyQuestion;
import com.drarifen.universal.dev2018.models.DrarifenSurveyResponse;
import com.drarifen.universal.dev2018.models.questions.BaseQuestion;
import com.drarifen.universal.dev2018.models.questions.utilities.BaseQuestionHolder;
import com.drarifen.universal.dev2018.models.questions.utilities.ChoiceQuestion;
import com.drarifen.universal.dev2018.utilities.DrarifenUtility;
import com.drarifen.universal.dev2018.utilities.SabianUtilities;
import com.google.common.base.Joiner;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

public class CheckboxQuestion extends BaseQuestion implements ChoiceQuestion {


    public static final int CHECKBOX_ID = 127;
    /**
     * Texts of the ticked options in tick order, shared by the row listener, getAnswer and
     * buildSurveyAnswer.
     */
    private ArrayList<String> checkedAnswers = new ArrayList<String>();
    private Holder holder;

    public CheckboxQuestion() {
    }

    public CheckboxQuestion(DrarifenSurveyQuestion question) {
        super(question);
        DrarifenSurveyResponse qResponse = question.response;
        if (qResponse != null) {
            try {
                String[] data = new String[0];
                // extraData, a JSON array of strings, takes priority. Otherwise the answer is
                // split on commas with the surrounding spaces trimmed, so "Red , Blue" gives Red
                // and Blue. Only the JSON form keeps an option that contains a comma in one piece.
                if (!DrarifenUtility.isStringEmpty(qResponse.extraData)) {
                    data = new Gson().fromJson(qResponse.extraData, String[].class);
                } else if (!DrarifenUtility.isStringEmpty(qResponse.answer)) {
                    data = qResponse.answer.split("\\s*,\\s*");
                }

                // The list is replaced only after parsing succeeds; any exception above leaves the
                // empty list from the field initializer.
                checkedAnswers = new ArrayList<String>();
                checkedAnswers.addAll(Arrays.asList(data));
            } catch (Exception ignored) {
            }
        }
    }


    @Override
    public void buildSurveyAnswer() {
        super.buildSurveyAnswer();
        // When nothing is ticked, this method writes no extraData.
        if (checkedAnswers.size() > 0) {
            String[] data = checkedAnswers.toArray(new String[checkedAnswers.size()]);
            question.response.extraData = new Gson().toJson(data);
        }
    }


    @Override
    public CheckboxQuestion getInstance(DrarifenSurveyQuestion question) {
        return new CheckboxQuestion(question);
    }

    @Override
    public BaseQuestionHolder render(ViewGroup parent, int viewType) {
        View inflated = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_question_checkbox_v2, parent, false);
        holder = new Holder(inflated, parent.getContext());
        return holder;
    }

    @Override
    public void bind(BaseQuestionHolder holder, Object item, int position) {
        this.holder = (Holder) holder;
        this.holder.bind(question, position);
    }

    @Override
    public String getAnswer() {
        // Works on a copy so that adding the other text leaves checkedAnswers unchanged. Ticked A
        // and B with other text X gives "A,B,X"; nothing at all gives an empty string.
        ArrayList<String> ans = new ArrayList<String>();
        ans.addAll(checkedAnswers);
        if (!DrarifenUtility.isStringEmpty(otherAnswer)) ans.add(otherAnswer);
        return Joiner.on(",").join(ans);
    }

    @Override
    public void setChoices(ArrayList<String> choices, DrarifenSurveyQuestion question) {
        // Unlike reset and the error methods there is no null check, so render or bind must have
        // set holder first.
        holder.setChoices(choices);
    }

    @Override
    public void reset() {
        if (holder != null) holder.reset();
    }

    @Override
    public void showErrorMessage() {
        if (holder != null) holder.showErrorMessage();
    }

    @Override
    public void hideErrorMessage() {
        if (holder != null) holder.hideErrorMessage();
    }

    @Override
    public int getID() {
        return CHECKBOX_ID;
    }

    //region Holder
    private class Holder extends BaseQuestionHolder {
        private View root;
        private Context context;

        /**
         * One listener shared by every adapter this holder creates, so rebuilding the adapter
         * keeps the toggle behaviour.
         */
        private OnCheckBoxSelectListener onCheckBoxSelectListener;
        private ArrayList<CheckboxItem> items;
        private CheckBoxItemAdapter adapter;
        private RecyclerView list;
        private TextView txtTitle;
        private TextView txtErrorMessage;
        private TextView txtAnswerValue;
        private EditText edtOther;
        /**
         * Colors read from the layout in initElements, used to restore the enabled look after a
         * disabled bind.
         */
        private ColorStateList titleColors;
        private ColorStateList otherColors;

        public Holder(View itemView, Context context) {
            super(itemView);
            this.root = itemView;
            this.context = context;
            initElements();
        }


        private void initElements() {
            onCheckBoxSelectListener = new OnCheckBoxSelectListener() {
                @Override
                public void onSelect(CheckboxItem checkboxItem) {
                    // indexOf matches by ID, which here is the choice text, so when two choices
                    // have the same text the first one toggles.
                    int idx = items.indexOf(checkboxItem);
                    // Unticking removes the first equal text and ticking appends, so
                    // checkedAnswers keeps tick order.
                    if (items.get(idx).isChecked) {
                        items.get(idx).isChecked = false;
                        checkedAnswers.remove(items.get(idx).text);
                    } else {
                        items.get(idx).isChecked = true;
                        checkedAnswers.add(items.get(idx).text);
                    }

                    // Redraws every row so the new checked state shows, since the row holder does
                    // not toggle anything itself.
                    adapter.notifyDataSetChanged();
                }
            };
            list = root.findViewById(R.id.lst_HolderCheckBoxQuestion);
            list.setLayoutManager(new SabianFlexibleScrollLayoutManager(context, 1, false).setCanScrollVertically(false).setCanScrollHorizontally(false));
            list.addItemDecoration(new SabianRecyclerMarginTopDecorator(context.getResources().getDimensionPixelSize(R.dimen.dev_checkbox_bottom_margin)));
            edtOther = root.findViewById(R.id.edt_HolderQuestionCheckboxOther);
            txtTitle = root.findViewById(R.id.txt_HolderQuestionTitle);
            txtErrorMessage = root.findViewById(R.id.txt_HolderQuestionErrorMessage);
            txtAnswerValue = root.findViewById(R.id.txt_HolderQuestionViewAnswer);
            titleColors = txtTitle.getTextColors();
            otherColors = edtOther.getTextColors();


            edtOther.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Every edit, including the setText calls in bind and reset, stores the
                    // field's full text as the other answer.
                    setOtherAnswer(edtOther.getText().toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }


        public void setChoices(ArrayList<String> choices) {
            question.choices = choices.toArray(new String[choices.size()]);
            items = new ArrayList<CheckboxItem>();

            int selectedCount = 0;
            question.choices = choices.toArray(new String[choices.size()]);
            if (question.choices != null) {
                // Items are built from non-empty choices only; each is ticked when its text is
                // already in checkedAnswers.
                for (String choice : question.choices) {
                    if (!SabianUtilities.IsStringEmpty(choice)) {
                        boolean selected = checkedAnswers.contains(choice);
                        if (selected) selectedCount++;
                        items.add(new CheckboxItem(choice, selected, choice));
                    }
                }
            }

            // If no stored answer matches a choice, the stale answers are dropped: stored Old with
            // choices A and B clears the list. If any match, the unmatched ones are kept.
            if (selectedCount <= 0) checkedAnswers = new ArrayList<String>();

            // A new adapter replaces the old one instead of a notify, because items is a new list.
            adapter = new CheckBoxItemAdapter(items);
            adapter.setOnCheckBoxSelectListener(onCheckBoxSelectListener);
            list.setAdapter(adapter);
        }


        @Override
        public void bind(DrarifenSurveyQuestion question, int idx) {
            String titleText = question.title;
            if (question.isRequired()) titleText = titleText + "*";
            // The shown number comes from getCurrentPosition, not the idx argument: position 3
            // with the required title Age gives "3. Age*".
            int position = getCurrentPosition();
            String title = position + ". " + titleText;
            txtTitle.setText(title);
            txtTitle.setTypeface(DrarifenHelper.getRobotoTypeface("Bold"));
            // View mode hides the inputs and shows the stored answer text instead.
            if (isView) {
                list.setVisibility(View.GONE);
                edtOther.setVisibility(View.GONE);
                txtAnswerValue.setVisibility(View.VISIBLE);
                txtAnswerValue.setText(question.AnswerValue);
            } else {
                DrarifenSurveyQuestion question1 = getQuestion();
                items = new ArrayList<CheckboxItem>();
                if (question1.choices != null) {
                    for (String c : question1.choices) {
                        if (!SabianUtilities.IsStringEmpty(c)) {
                            boolean selected = checkedAnswers.contains(c);
                            // Rows follow the question's enabled flag, and the checked state is
                            // rebuilt from checkedAnswers on every bind.
                            items.add(new CheckboxItem(c, selected, c).setEnabled(question.isEnabled));
                        }
                    }
                }

                adapter = new CheckBoxItemAdapter(items);
                adapter.setOnCheckBoxSelectListener(onCheckBoxSelectListener);
                list.setAdapter(adapter);

                // Only questions with a specify-other option show the field, filled in with the
                // stored other answer.
                if (CheckboxQuestion.this.question.hasSpecifyOther()) {
                    edtOther.setVisibility(View.VISIBLE);
                    edtOther.setText(getOtherAnswer());
                }

                // Disabled questions gray out the title and the other field; the else branch
                // restores the colors captured in initElements, so a later enabled bind loses the
                // gray.
                if (!question.isEnabled) {
                    final int color = ContextCompat.getColor(context, R.color.question_text_box_disabled);
                    txtTitle.setTextColor(color);
                    edtOther.setEnabled(false);
                    edtOther.setTextColor(color);
                } else {
                    txtTitle.setTextColor(titleColors);
                    edtOther.setEnabled(true);
                    edtOther.setTextColor(otherColors);
                }
            }
        }

        public void reset() {
            // Needs items from an earlier bind or setChoices; unticks every row and empties
            // checkedAnswers.
            for (CheckboxItem i : items) i.isChecked = false;
            checkedAnswers.clear();
            adapter = new CheckBoxItemAdapter(items);
            adapter.setOnCheckBoxSelectListener(onCheckBoxSelectListener);

            list.setAdapter(adapter);

            if (CheckboxQuestion.this.question.hasSpecifyOther()) {
                edtOther.setVisibility(View.VISIBLE);
                // Clearing the text fires the watcher, which also clears the stored other answer;
                // without a specify-other option the other answer is left as it is.
                edtOther.setText("");
            }
        }


        @Override
        public void showErrorMessage() {
            txtErrorMessage.setText(errorMessage);
            txtErrorMessage.setVisibility(View.VISIBLE);
        }

        @Override
        public void hideErrorMessage() {
            txtErrorMessage.setText("");
            if (txtErrorMessage.getVisibility() == View.VISIBLE) {
                txtErrorMessage.setVisibility(View.GONE);
            }
        }

    }
    //endregion
}
