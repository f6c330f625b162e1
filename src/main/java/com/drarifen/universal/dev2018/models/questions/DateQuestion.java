/*
 * Date question. render inflates the date layout and creates a Holder, and bind attaches a holder
 * to the question. The holder's button opens a date picker, and the chosen date becomes the answer
 * as "yyyy-MM-dd". Holder is an inner class, so it reads and writes this question's answer,
 * position and selectedCalendar directly. reset and the error methods act on the last holder only
 * when one exists.
 */
package com.drarifen.universal.dev2018.models.questions;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.drarifen.universal.R;
import com.drarifen.universal.dev2018.helpers.DrarifenHelper;
import com.drarifen.universal.dev2018.models.DrarifenSurveyQuestion;
import com.drarifen.universal.dev2018.models.questions.utilities.BaseQuestionHolder;
import com.drarifen.universal.dev2018.utilities.DrarifenUtility;
import com.beardedhen.androidbootstrap.BootstrapButton;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateQuestion extends BaseQuestion {

    /**
     * Value returned by getID for this question type.
     */
    public static final int DATE_ID = 125;

    /**
     * Created in the Holder constructor; it seeds the picker's initial date and keeps the last
     * picked date, so reopening the dialog starts there.
     */
    protected Calendar selectedCalendar;
    protected int position;
    /**
     * The most recent holder from render or bind; it is null until then, which is why reset and
     * the error methods check it.
     */
    protected Holder holder;

    public DateQuestion() { }

    public DateQuestion(DrarifenSurveyQuestion question) {
        super(question);
    }

    @Override
    public DateQuestion getInstance(DrarifenSurveyQuestion forSave) {
        return new DateQuestion(forSave);
    }

    @Override
    public BaseQuestionHolder render(ViewGroup parent, int viewType) {

        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_question_date, parent, false);

        holder = new Holder(row, parent.getContext());

        return holder;
    }

    @Override
    public void bind(BaseQuestionHolder holder, Object forSave, int position) {
        // Records the adapter position, though Holder.bind overwrites it with the list position;
        // the cast needs a holder created by this class's render.
        this.position = position;
        holder.getItemViewType();
        this.holder = (Holder) holder;
        this.holder.bind(this.question, position);
    }

    @Override
    public void reset() {
        if (holder != null)
            holder.reset();
    }

    @Override
    public void showErrorMessage() {
        if (holder != null)
            holder.showErrorMessage();
    }

    @Override
    public void hideErrorMessage() {
        if (holder != null)
            holder.hideErrorMessage();
    }

    @Override
    public int getID() {
        return DATE_ID;
    }

    protected class Holder extends BaseQuestionHolder {
        protected TextView txtTitle;
        protected View root;
        protected Context context;
        protected BootstrapButton btn;
        protected TextView txtErrorMessage;
        private TextView txtAnswerValue;
        private ColorStateList defaultTitleColors;

        public Holder(View root, Context context) {
            super(root);
            this.root = root;
            this.context = context;

            txtTitle = (TextView) root.findViewById(R.id.txt_HolderQuestionTitle);
            txtErrorMessage = (TextView) this.root.findViewById(R.id.txt_HolderQuestionErrorMessage);
            txtAnswerValue = (TextView) root.findViewById(R.id.txt_HolderQuestionViewAnswer);
            btn = (BootstrapButton) this.root.findViewById(R.id.btn_HolderQuestionDateButton);

            txtTitle.setTypeface(DrarifenHelper.getRobotoTypeface("Bold"));
            // Saved so an enabled question can get its original title colours back after a
            // recycled holder showed it disabled.
            defaultTitleColors = txtTitle.getTextColors();

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDate();
                }
            });

            selectedCalendar = Calendar.getInstance();
        }

        @Override
        public void bind(DrarifenSurveyQuestion question, int position) {
            String title = question.title;

            // Required questions get an asterisk, so a title "Age" becomes "Age*".
            String decoratedTitle = question.isRequired() ? title + "*" : title;

            // Numbers the title by list position, so the third question shows "3. Age*".
            DateQuestion.this.position = getCurrentPosition();

            txtTitle.setText(DateQuestion.this.position + ". " + decoratedTitle);

            // View mode shows the stored AnswerValue instead of the button and returns early, so
            // the enabled-state styling below is not applied.
            if (isView) {
                btn.setVisibility(View.GONE);
                txtAnswerValue.setVisibility(View.VISIBLE);
                txtAnswerValue.setText(question.AnswerValue);

                return;
            }

            // A present answer is shown on the button with a change prompt; otherwise the button
            // asks for a date with the alternate style.
            if (!DrarifenUtility.isStringEmpty(getAnswer())) {
                btn.setText(getAnswer() + " (Change Date)");
                btn.setBootstrapType("themed");
            } else {
                btn.setText("Select Date");
                btn.setBootstrapType("themed_alt");
            }

            // Disables or re-enables the question, so a recycled holder matches its question.
            if (!question.isEnabled) {
                int color = ContextCompat.getColor(context, R.color.question_text_box_disabled);
                txtTitle.setTextColor(color);
                btn.setEnabled(false);
            } else {
                txtTitle.setTextColor(defaultTitleColors);
                btn.setEnabled(true);
            }
        }

        private void showDate() {
            DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                            view.getArguments();

                            // The picker's month goes straight into Calendar.MONTH, which counts
                            // from 0; the "MM" pattern prints month 0 as "01".
                            selectedCalendar.set(Calendar.YEAR, year);
                            selectedCalendar.set(Calendar.MONTH, monthOfYear);
                            selectedCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                            // Locale.US keeps the digits and format fixed whatever the device
                            // locale.
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                            String formattedDate = format.format(selectedCalendar.getTime());
                            setAnswer(formattedDate);

                            if (!DrarifenUtility.isStringEmpty(getAnswer())) {
                                btn.setText(getAnswer() + " (Change Date)");
                                btn.setBootstrapType("themed");
                            } else {
                                btn.setText("Select Date");
                                btn.setBootstrapType("themed_alt");
                            }

                            // Logs the position and question ID each time a date is set.
                            Log.e("Dev2018_Dateq", "Date changed at " + position + " with id " + getQuestionID());
                        }
                    },
                    selectedCalendar.get(Calendar.YEAR), // Initial year selection
                    selectedCalendar.get(Calendar.MONTH), // Initial month selection
                    selectedCalendar.get(Calendar.DAY_OF_MONTH) // Initial day selection
            );
            // The context must be an Activity because its fragment manager shows the dialog; any
            // other context fails the cast.
            datePickerDialog.setArguments(new Bundle());
            datePickerDialog.setAccentColor(context.getResources().getColor(R.color.colorPrimary));
            datePickerDialog.show(((Activity) context).getFragmentManager(), "Dev2018_DatePicker");
        }

        /**
         * Clears the answer and resets the view
         */
        public void reset() {
            // Sets the answer to an empty string rather than null and restores the prompt;
            // selectedCalendar is kept, so the next dialog opens on the last pick.
            setAnswer("");

            btn.setText("Select Date");
            btn.setBootstrapType("themed_alt");
        }

        @Override
        public void showErrorMessage() {
            // Shows the message that the last failed validation stored in errorMessage.
            txtErrorMessage.setText(errorMessage);
            txtErrorMessage.setVisibility(View.VISIBLE);
        }

        @Override
        public void hideErrorMessage() {
            // Clears the text and hides the view only if it is visible.
            txtErrorMessage.setText("");
            if (txtErrorMessage.getVisibility() == View.VISIBLE)
                txtErrorMessage.setVisibility(View.GONE);
        }
    }
}
