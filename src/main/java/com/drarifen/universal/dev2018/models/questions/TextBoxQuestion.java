/*
 * Single-line free-text survey question. render inflates the layout and creates the holder, and
 * bind fills it from the question. A text watcher installed by the holder stores the field's text
 * through setAnswer on every edit, so getAnswer follows the field as the user types.
 * hasValidAnswer adds a length limit and a text-only pattern check on top of the base class check,
 * and subclasses reuse the holder and validation while changing the layout, input type or extra
 * checks.
 */
package com.drarifen.universal.dev2018.models.questions;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.drarifen.universal.R;
import com.drarifen.universal.dev2018.DrarifenConfig;
import com.drarifen.universal.dev2018.helpers.DrarifenHelper;
import com.drarifen.universal.dev2018.models.DrarifenSurveyQuestion;
import com.drarifen.universal.dev2018.models.questions.utilities.BaseQuestionHolder;
import com.drarifen.universal.dev2018.utilities.DrarifenUtility;
import com.drarifen.universal.dev2018.utilities.SabianUtilities;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextBoxQuestion extends BaseQuestion {

    public static final int TEXTBOX_ID = 123;

    /**
     * Set by render and bind; reset and the error methods do nothing while it is null.
     */
    protected Holder holder;

    public TextBoxQuestion() {
    }

    protected TextBoxQuestion(DrarifenSurveyQuestion question) {
        super(question);
    }

    @Override
    public TextBoxQuestion getInstance(DrarifenSurveyQuestion question) {
        return new TextBoxQuestion(question);
    }

    @Override
    public BaseQuestionHolder render(ViewGroup parent, int viewType) {
        View shell = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_question_textbox, parent, false);
        holder = new Holder(shell, parent.getContext());
        return holder;
    }

    @Override
    public void bind(BaseQuestionHolder holder, Object obj, int i) {

        holder.getItemViewType();
        // The holder must come from this class's render, or the cast throws.
        this.holder = (Holder) holder;
        this.holder.bind(question, i);
    }

    @Override
    public void reset() {
        if (holder != null) holder.reset();
    }

    @Override
    public void showErrorMessage() {
        if (holder != null)  holder.showErrorMessage();
    }

    @Override
    public void hideErrorMessage() {
        if (holder != null)  holder.hideErrorMessage();
    }

    @Override
    public boolean hasValidAnswer() {
        if (!super.hasValidAnswer()) return false;

        String answer = getAnswer();

        // The limit counts characters: with LimitDigits 5, "abcdef" has 6 and fails.
        if (question.hasLimit() && !SabianUtilities.IsStringEmpty(answer)) {
            int lim = question.LimitDigits;
            if (answer.toCharArray().length > lim) {
                setErrorMessage("Too many characters provided for " + question.title);
                return false;
            }
        }

        //validate for characters
        if (question.isTextOnly() && !SabianUtilities.IsStringEmpty(answer)) {
            // Each configured pattern is searched for anywhere in the answer, and the first match
            // fails it; e.g. a pattern matching any digit would reject "Ann2".
            try {
                String[] patterns = DrarifenConfig.getTextOnlyRegexPatterns(activity);

                if (patterns != null && patterns.length > 0) {
                    boolean hasSpecialCharacters = false;
                    for (String pattern : patterns ) {
                        Pattern p = Pattern.compile(pattern);
                        Matcher m = p.matcher(answer);
                        hasSpecialCharacters  = m.find();
                        if (hasSpecialCharacters) break;
                    }

                    if (hasSpecialCharacters){
                        setErrorMessage("Answer must not contain numbers or special characters");
                        return false;
                    }else {
                        // A passing text-only check ends validation here with success.
                        return true;
                    }
                }

            } catch (Exception ex) {
                SabianUtilities.WriteLog("Failed to validate text only "+ex.getMessage());
                ex.printStackTrace();
            }



        }

        return true;
    }

    @Override
    public int getID() {
        return TEXTBOX_ID;
    }

    /**
     * Holder shared by text box style questions; subclasses override initElement or bind but keep
     * the same view IDs.
     */
    protected class Holder extends BaseQuestionHolder {

        protected TextView txtTitle, txtAnswerValue;
        protected EditText editText ;
        protected TextView txtErrorMessage;
        protected View root;
        protected Context context;

        public Holder(View itemView, Context context) {
            super(itemView);

            root = itemView;
            this.context = context;
            initElement();
        }

        protected void initElement() {
            editText = root.findViewById(R.id.edt_HolderQuestionTextbox);
            txtTitle = root.findViewById(R.id.txt_HolderQuestionTitle);
            txtErrorMessage = root.findViewById(R.id.txt_HolderQuestionErrorMessage);
            txtAnswerValue = root.findViewById(R.id.txt_HolderQuestionViewAnswer);

            txtTitle.setTypeface(DrarifenHelper.getRobotoTypeface("Bold"));
            editText.setTypeface(DrarifenHelper.getRobotoTypeface("Regular", true));

            //important : this is the listener to register if any changes are being made
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    //use this moment to update the content of the question
                    setAnswer(editText.getText().toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        protected void registerFilters(DrarifenSurveyQuestion question) {
            // A LengthFilter caps text in the field at LimitDigits characters, the same limit
            // hasValidAnswer checks.
            ArrayList<InputFilter> filters =  new ArrayList<>();

            if (question.hasLimit()) {
                int limit = question.LimitDigits;
                filters.add(new InputFilter.LengthFilter(limit));
            }

            if (filters.size() > 0) {
                // Replaces the filters when a limit exists; otherwise the filters on the
                // EditText are cleared.
                editText.setFilters(filters.toArray(new InputFilter[filters.size()]));
            } else {
                editText.setFilters(new InputFilter[0]);
            }
        }

        @Override
        public void bind(DrarifenSurveyQuestion question, int position) {

            String title = question.title;
            // E.g. a required "Age" with limit 3 at position 3 reads "3.Age* (Max : 3 digits)".
            title = question.isRequired() ? title+"*" : title;

            number = getCurrentPosition();

            title = number+"."+title;

            if (question.hasLimit()){
                int limit = question.LimitDigits;
                title = title + " (Max : "+limit+" digits)";
            }

            // Filters are set before the saved answer is restored below, so that text also passes
            // through them.
            registerFilters(question);

            editText.setEnabled(question.isEnabled);
            txtTitle.setText(title);
            editText.setHint("Enter Answer");

            // Restores a saved answer, or clears text left from an earlier bind; through the text
            // watcher this also stores it again through setAnswer.
            if (!DrarifenUtility.isStringEmpty(getAnswer())) editText.setText(getAnswer());
            else if (editText.length() > 0) editText.setText("");

            // View mode shows the stored AnswerValue as read-only text and returns before the
            // disabled styling is applied.
            if (isView) {
                editText.setVisibility(View.GONE);
                txtAnswerValue.setVisibility(View.VISIBLE);
                txtAnswerValue.setText(question.AnswerValue);
                return;
            }

            if (!question.isEnabled) {
                int hintColorID = ContextCompat.getColor(context, R.color.question_text_box_disabled);
                editText.setTextColor(hintColorID);
                editText.setHintTextColor(hintColorID);
                txtTitle.setTextColor(hintColorID);
            }
        }

        public void reset() {
            // Clearing the field fires the watcher, and the stored answer is then also cleared
            // directly.
            editText.setText("");
            setAnswer("");
        }

        @Override
        public void showErrorMessage(){
            // Shows whatever errorMessage holds; hideErrorMessage empties it again and hides the
            // view.
            txtErrorMessage.setText(errorMessage);
            txtErrorMessage.setVisibility(View.VISIBLE);
        }

        @Override
        public void hideErrorMessage(){
            txtErrorMessage.setText("");
            if (txtErrorMessage.getVisibility() == View.VISIBLE) txtErrorMessage.setVisibility(View.GONE);
        }

    }
}
