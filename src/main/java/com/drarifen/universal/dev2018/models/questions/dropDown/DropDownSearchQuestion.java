/*
 * Shows a survey question as a drop-down whose value can also be picked from a searchable list
 * modal opened by a button. Answer storage, getAnswer and validation come from DropDownQuestion.
 * Every parent method that touches a holder is overridden, because the parent's private holder
 * field is never set on this type. A pick flows through the spinner: the modal moves the spinner
 * selection, then the spinner listener stores the choice, copies it onto the button and calls
 * applyRules. bind and setChoices need a holder from this class's render.
 */
package com.drarifen.universal.dev2018.models.questions.dropDown;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.drarifen.universal.R;
import com.drarifen.universal.dev2018.adapters.SpinnerAdapter;
import com.drarifen.universal.dev2018.controls.SabianButtonText;
import com.drarifen.universal.dev2018.helpers.DrarifenHelper;
import com.drarifen.universal.dev2018.modals.SabianListModal;
import com.drarifen.universal.dev2018.models.DrarifenSurveyQuestion;
import com.drarifen.universal.dev2018.models.questions.utilities.BaseQuestionHolder;
import com.drarifen.universal.dev2018.utilities.SabianUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DropDownSearchQuestion extends DropDownQuestion {

    /**
     * Shadows the parent's private holder; every holder call in this class goes through this
     * field.
     */
    private Holder holder;
    /**
     * Returned by getID in place of the parent's SPINNER_ID.
     */
    public final static int ID = 226;

    public DropDownSearchQuestion(){}

    public DropDownSearchQuestion(DrarifenSurveyQuestion question){
        super(question);
    }

    @Override
    public DropDownSearchQuestion getInstance(DrarifenSurveyQuestion question) {
        return new DropDownSearchQuestion(question);
    }

    @Override
    public BaseQuestionHolder render(ViewGroup parent, int viewType){
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_question_dropdown_search, parent, false);
        holder = new Holder(v, parent.getContext());

        return holder;
    }

    @Override
    public void bind(BaseQuestionHolder holder, Object ticket, int position) {
        currentPosition = position;
        // The cast needs a holder from this class's render, not the parent's Holder type.
        this.holder = (Holder)holder;
        this.holder.owner = this;
        this.holder.bind(question, position);
    }

    @Override
    public void setChoices(ArrayList<String> choices, DrarifenSurveyQuestion surveyQuestion) {
        holder.setChoices(choices);
    }

    public void reset(){
        if(this.holder != null){
            holder.reset();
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
        return ID;
    }

    private class Holder extends BaseQuestionHolder{
        private View root;
        private Context context;
        private TextView txtTitle;
        private Spinner spinner;
        private EditText txtOther;
        private TextView txtErrorMessage;
        private TextView txtAnswerValue;
        private ViewGroup vgContainer;
        private SpinnerAdapter adapter;
        private ArrayList<String> choices = new ArrayList<>();
        private SabianButtonText searchButton;
        /**
         * Reassigned by bind so the listeners store answers in whichever question the holder
         * currently shows.
         */
        private DropDownSearchQuestion owner = DropDownSearchQuestion.this;

        Holder(View v, Context context) {
            super(v);
            root = v;
            this.context = context;
            initElements();
        }

        private void initElements(){
            spinner = root.findViewById(R.id.spn_HolderQuestionChoices);
            searchButton = root.findViewById(R.id.btn_HolderQuestionSearchButton);
            txtTitle = root.findViewById(R.id.txt_HolderQuestionTitle);
            txtOther = root.findViewById(R.id.edt_HolderQuestionSpinnerOther);
            txtErrorMessage = root.findViewById(R.id.txt_HolderQuestionErrorMessage);
            txtAnswerValue = root.findViewById(R.id.txt_HolderQuestionViewAnswer);
            vgContainer = root.findViewById(R.id.ll_HolderSpinnerQuestionContainer);

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    setAnswer(null);
                }
            });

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

            if(getQuestion().hasSpecifyOther()){
                txtOther.setVisibility(View.VISIBLE);
                txtOther.setText(getOtherAnswer());
            }
        }

        public void bind(DrarifenSurveyQuestion question, int position){
            String title = question.title;
            if(question.isRequired()){
                title += "*";
            }

            // The hint uses the raw title, without the "*" marker that the heading gets for
            // required questions.
            searchButton.setHint(question.title);
            int displayPosition = getCurrentPosition();
            txtTitle.setText(displayPosition + ". " + title);
            txtTitle.setTypeface(DrarifenHelper.getRobotoTypeface("Bold"));

            if(!isView) {
                spinner.setEnabled(question.isEnabled);
                searchButton.setEnabled(question.isEnabled);

                // A null choices array becomes empty, so the adapter gets no rows and the
                // first-choice text is skipped.
                String[] choices = new String[0];
                if (question.choices != null) choices = question.choices;

                adapter = new SpinnerAdapter(context, -1, choices);
                spinner.setAdapter(adapter);

                // With a saved answer the spinner jumps to its row. With none, the button shows
                // the first choice as text, and this branch stores no answer itself.
                if (getAnswer() != null) {
                    List<String> strChoices = Arrays.asList(choices);
                    spinner.setSelection(strChoices.indexOf(getAnswer()), true);
                } else if(choices.length > 0){
                    searchButton.setText(choices[0]);
                }

                onSpinnerCheck();
            }else{
                // View mode hides the search button and the other field and shows the stored
                // AnswerValue; the spinner's visibility is not changed here.
                searchButton.setVisibility(View.GONE);
                txtOther.setVisibility(View.GONE);

                txtAnswerValue.setVisibility(View.VISIBLE);
                txtAnswerValue.setText(question.AnswerValue);
            }
        }

        public void setChoices(ArrayList<String> choices){
            // Storing the list on the question keeps choices[position] in the spinner listener and
            // the modal's lookup aligned with the new adapter.
            getQuestion().choices = choices.toArray(new String[choices.size()]);
            adapter = new SpinnerAdapter(context, -1, getQuestion().choices);
            spinner.setAdapter(adapter);

            String answer = getAnswer();
            boolean found = false;

            // Example: with choices A, B, C and saved answer B, row 1 is selected and found is
            // set. With answer Z nothing is selected and the button shows A, while the stored
            // answer stays Z.
            if(getQuestion().choices.length > 0){
                if(answer != null && choices.contains(answer)) {
                    spinner.setSelection(choices.indexOf(answer), true);
                    found = true;
                }
            }else if(answer != null){
                List<String> strChoices = Arrays.asList(getQuestion().choices);
                spinner.setSelection(strChoices.indexOf(answer), true);
            }

            //Select first object by default
            if(!found && getQuestion().choices.length > 0){
                searchButton.setText(getQuestion().choices[0]);
            }

            onSpinnerCheck();
        }


        /**
         * Each call replaces both the spinner listener and the button's click listener, so calling
         * it again after a new adapter does not stack handlers.
         */
        private void onSpinnerCheck(){
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    // The only place this holder stores a chosen value. It indexes the question's
                    // current choices, mirrors the answer onto the button, then runs applyRules.
                    owner.setAnswer(owner.getQuestion().choices[position]);
                    searchButton.setText(owner.getAnswer());
                    owner.applyRules();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // The modal is rebuilt on each click from the current choices, so it reflects later
            // setChoices calls; a null choices array gives an empty list.
            searchButton.setOnClickListener(view -> {
                SabianListModal modal = new SabianListModal(activity);
                modal.setTitle(getQuestion().title);
                modal.setEnableSearch(true);

                for (String choice : getQuestion().choices != null ? getQuestion().choices : new String[0]) {
                    // Each item's id is the choice's hashCode and its value is the choice text,
                    // which the pick handler matches back to a row.
                    modal.addListItem(new SabianListModal.ListItem(choice.hashCode(), choice)
                            .setValue(choice));
                }

                modal.setOnListItemSelectedListener(((selectedItem, listModal) -> {
                    List<String> strChoices = Arrays.asList(getQuestion().choices);

                    // Matching is by text, so duplicate choices resolve to the first matching
                    // index.
                    int position = strChoices.indexOf(selectedItem.getValue().toString());

                    if(position > -1){
                        // Selecting the row hands the storing and the rule check to the spinner
                        // listener, instead of setting the answer here.
                        spinner.setSelection(position, true);
                    }else{
                        // A miss leaves the spinner and the stored answer as they were.
                        SabianUtilities.DisplayMessage(activity, "Could not select answer. Please try again");
                    }
                }));

                modal.show();
            });
        }

        /**
         * Rebuilds the adapter from the current choices and reinstalls both listeners; it does not
         * clear the answer or the button text.
         */
        public void reset() {
            adapter = new SpinnerAdapter(context, -1, getQuestion().choices);
            spinner.setAdapter(adapter);
            onSpinnerCheck();
        }

        @Override
        public void showErrorMessage() {
            txtErrorMessage.setText(errorMessage);
            txtErrorMessage.setVisibility(View.VISIBLE);
        }

        @Override
        public void hideErrorMessage() {
            txtErrorMessage.setText("");

            if(txtErrorMessage.getVisibility() == View.VISIBLE)
                txtErrorMessage.setVisibility(View.GONE);
        }

        /**
         * Sets only the button text and runs applyRules; the spinner selection and the stored
         * answer are left unchanged.
         */
        public void setSelectedAnswer(String answer){
            searchButton.setText(answer);
            applyRules();
        }
    }
}
