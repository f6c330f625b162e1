/*
 * Shows one survey question as a drop-down list and keeps the chosen value, with an optional
 * free-text "other" field. render inflates the layout and builds a Holder. bind reuses a holder,
 * points its owner at this question and fills it from the question's title, choices and stored
 * answer. Picking an item writes that choice into answer and calls applyRules, while typing in the
 * other field writes otherAnswer on each change. getAnswer and hasValidAnswer read those two
 * values. setChoices, showErrorMessage and hideErrorMessage go through the holder field, so render
 * or bind must have run first.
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
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.drarifen.universal.R;
import com.drarifen.universal.dev2018.adapters.SpinnerAdapter;
import com.drarifen.universal.dev2018.controls.SabianSpinner;
import com.drarifen.universal.dev2018.helpers.DrarifenHelper;
import com.drarifen.universal.dev2018.models.DrarifenSurveyQuestion;
import com.drarifen.universal.dev2018.models.questions.utilities.BaseQuestionHolder;
import com.drarifen.universal.dev2018.models.questions.utilities.SmartChoiceQuestion;
import com.drarifen.universal.dev2018.utilities.DrarifenUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DropDownQuestion extends SmartChoiceQuestion {

    /**
     * Returned by getID; it differs from the 226 that DropDownSearchQuestion returns.
     */
    public final static int SPINNER_ID = 126;

    /**
     * Set by render and again by bind. reset checks it for null, but the other delegating methods
     * use it directly.
     */
    private Holder holder;

    public DropDownQuestion(){
    }

    public DropDownQuestion(DrarifenSurveyQuestion question){
        super(question);
    }

    public DropDownQuestion getInstance(DrarifenSurveyQuestion question) {
        return new DropDownQuestion(question);
    }

    public BaseQuestionHolder render(ViewGroup parent, int viewType){
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_question_spinner, parent, false);
        holder = new Holder(v, parent.getContext());

        return holder;
    }

    @Override
    public void bind(BaseQuestionHolder holder, Object ticket, int position) {
            int targetType = holder.getItemViewType();
            currentPosition = position;
            // The cast needs a holder built by this class's render; any other BaseQuestionHolder
            // type throws ClassCastException.
            this.holder = (Holder)holder;
            // A recycled holder may have been created by another question, so owner is repointed
            // and its selection listener stores answers here.
            this.holder.owner = this;
            this.holder.bind(question, position);
    }

    /**
     * Typed other text outranks the picked choice. Example: answer "Blue" with otherAnswer "Teal"
     * gives "Teal", and with otherAnswer empty it gives "Blue".
     */
    public String getAnswer(){
        if(DrarifenUtility.isStringEmpty(otherAnswer)){

            return answer;
        }

        return otherAnswer;
    }

    /**
     * Checks run in order: the parent's rules first, then optional questions pass at once. A
     * required question passes with a picked answer, or with no pick when specify-other is on and
     * other text was typed. Otherwise it stores an error naming the title and fails.
     */
    public boolean hasValidAnswer() {
        if(!super.hasValidAnswer()) return false;

        if(!getQuestion().isRequired()) return true;

        if (DrarifenUtility.isStringEmpty(answer)) {
            if (question.hasSpecifyOther() && !DrarifenUtility.isStringEmpty(otherAnswer)) return true;

            setErrorMessage("Please select at least one answer for "+ question.title);
            return false;
        }

        return true;
    }

    /**
     * surveyQuestion is not read; the new list replaces the question's choices inside the holder.
     */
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
        return SPINNER_ID;
    }

    private class Holder extends BaseQuestionHolder {
        private View root;
        private Context context;
        private TextView txtTitle;
        private SabianSpinner spinner;
        private EditText txtOther;
        private TextView txtErrorMessage;
        private TextView txtAnswerValue;
        private ViewGroup vgContainer;
        private SpinnerAdapter adapter;
        /**
         * Starts as the creating question, but bind overwrites it because a holder can be reused
         * for another question.
         */
        private DropDownQuestion owner = DropDownQuestion.this;

        Holder(View v, Context context) {
            super(v);
            root = v;
            this.context = context;
            initElements();
        }

        private void initElements(){
            spinner = root.findViewById(R.id.spn_HolderQuestionChoices);
            txtTitle = root.findViewById(R.id.txt_HolderQuestionTitle);
            txtOther = root.findViewById(R.id.edt_HolderQuestionSpinnerOther);
            txtErrorMessage = root.findViewById(R.id.txt_HolderQuestionErrorMessage);
            txtAnswerValue = root.findViewById(R.id.txt_HolderQuestionViewAnswer);
            vgContainer = root.findViewById(R.id.ll_HolderSpinnerQuestionContainer);

            // Placeholder until onSpinnerCheck replaces it; meanwhile it only clears the answer
            // when nothing is selected.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    setAnswer(null);
                }
            });

            // Copies the whole field text into otherAnswer on every change, so clearing the field
            // stores an empty string.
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

            // Runs after the watcher is attached, so prefilling the saved text also passes through
            // setOtherAnswer.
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

            // Example: if getCurrentPosition returns 3, a required title "Age" shows as "3. Age*".
            int displayPosition = getCurrentPosition();
            txtTitle.setText(displayPosition + ". " + title);
            txtTitle.setTypeface(DrarifenHelper.getRobotoTypeface("Bold"));

            if(!isView) {
                spinner.setEnabled(question.isEnabled);

                String[] choices = new String[]{};

                // A null choices array becomes empty, so the adapter is built with no rows.
                if (question.choices != null) choices = question.choices;

                adapter = new SpinnerAdapter(context, -1, choices).setEnabled(question.isEnabled);
                spinner.setAdapter(adapter);

                // getAnswer returns the typed other text when there is one, so the lookup uses it;
                // indexOf gives -1 for a value not among the choices.
                if (getAnswer() != null) {
                    List<String> strChoices = Arrays.asList(choices);
                    spinner.setSelection(strChoices.indexOf(getAnswer()));
                }

                if(!question.isEnabled){
                    int color = ContextCompat.getColor(context, R.color.question_text_box_disabled);
                    txtTitle.setTextColor(color);
                    txtOther.setEnabled(false);
                    txtOther.setTextColor(color);
                }

                // Installed after the adapter and selection are set, replacing the placeholder
                // listener from initElements.
                onSpinnerCheck();
            }else{
                // View mode hides the inputs and shows the stored AnswerValue as plain text.
                spinner.setVisibility(View.GONE);
                txtOther.setVisibility(View.GONE);

                txtAnswerValue.setVisibility(View.VISIBLE);
                txtAnswerValue.setText(question.AnswerValue);
            }
        }

        public void setChoices(ArrayList<String> choices){
            // Storing the list on the question keeps choices[position] in the selection listener
            // aligned with the adapter's rows.
            getQuestion().choices = choices.toArray(new String[choices.size()]);
            adapter = new SpinnerAdapter(context, -1, getQuestion().choices);
            spinner.setAdapter(adapter);

            if(getAnswer() != null){
                List<String> strChoices = Arrays.asList(getQuestion().choices);
                spinner.setSelection(strChoices.indexOf(getAnswer()));
            }

            onSpinnerCheck();
        }


        private void onSpinnerCheck(){
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    // position indexes the question's current choices, which is the array the
                    // adapter was last built from in bind, setChoices or reset.
                    owner.setAnswer(owner.getQuestion().choices[position]);
                    owner.applyRules();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }

        /**
         * Rebuilds the adapter from the same choices and reinstalls the listener; it does not
         * itself clear answer or otherAnswer.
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
    }
}
