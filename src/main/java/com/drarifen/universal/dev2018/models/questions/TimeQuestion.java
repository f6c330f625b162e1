/*
 * Time-of-day variant of the date question: it reuses the date question's layout and holder state,
 * but its button opens a 12-hour time picker instead. render inflates the layout and keeps the new
 * holder, and bind hands the question and position to it. The holder then writes the picked time
 * back as the answer string. The shared selectedCalendar seeds the picker and keeps the last
 * picked hour, minute and second, so reopening the picker starts from the previous choice.
 */
package com.drarifen.universal.dev2018.models.questions;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarifen.universal.R;
import com.drarifen.universal.dev2018.helpers.DrarifenHelper;
import com.drarifen.universal.dev2018.models.DrarifenSurveyQuestion;
import com.drarifen.universal.dev2018.models.questions.utilities.BaseQuestionHolder;
import com.drarifen.universal.dev2018.utilities.DrarifenUtility;
import com.beardedhen.androidbootstrap.BootstrapButton;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimeQuestion extends DateQuestion {


    public TimeQuestion() {
    }

    public TimeQuestion(DrarifenSurveyQuestion question) {
        super(question);
    }

    @Override
    public TimeQuestion getInstance(DrarifenSurveyQuestion question) {
        return new TimeQuestion(question);
    }

    @Override
    public BaseQuestionHolder render(ViewGroup parent, int viewType) {
        View inflated = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_question_date, parent, false);
        // The holder is kept on the question so that later bind calls reach the same views.
        holder = new Holder(inflated, parent.getContext());
        return holder;
    }

    @Override
    public void bind(BaseQuestionHolder holder, Object item, int position) {
        this.position = position;
        holder.getItemViewType();
        // The cast needs a holder created by this class's render.
        this.holder = (Holder) holder;
        this.holder.bind(question, position);
    }


    //region Holder
    protected class Holder extends DateQuestion.Holder {

        public Holder(View root, Context context) {
            super(root, context);
            btn = (BootstrapButton) root.findViewById(R.id.btn_HolderQuestionDateButton);
            txtTitle.setTypeface(DrarifenHelper.getRobotoTypeface("Bold"));

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTime();
                }
            });
            btn.setText("Select Time");
            btn.setLeftIcon("fa-clock-o");
        }


        @Override
        public void bind(DrarifenSurveyQuestion question, int idx) {
            // idx is not pertinent here
            super.bind(question, position);

            // Read-only mode hides the button; its text is still set below but stays invisible.
            if (isView) {
                btn.setVisibility(View.GONE);
            }

            // The button label mirrors the stored answer, for example "02:05 PM (Change Time)" in
            // the themed style, or the plain prompt in the alternate style when there is no
            // answer.
            if (!DrarifenUtility.isStringEmpty(getAnswer())) {
                btn.setText(getAnswer() + " (Change Time)");
                btn.setBootstrapType("themed");
            } else {
                btn.setText("Select Time");
                btn.setBootstrapType("themed_alt");
            }
        }

        private void showTime() {
            // The picker opens at the calendar's current hour, minute and second; the final false
            // selects 12-hour mode to match the answer format.
            TimePickerDialog tpd = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
                    // Only the time fields change; the calendar's date fields keep whatever the
                    // date question holds.
                    selectedCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    selectedCalendar.set(Calendar.MINUTE, minute);
                    selectedCalendar.set(Calendar.SECOND, second);

                    // 12-hour format without seconds: hour 14, minute 5, second 30 gives 02:05 PM,
                    // with the marker text depending on the default locale. Seconds stay in the
                    // calendar but not in the answer.
                    SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
                    String timeAnswer = timeFormat.format(selectedCalendar.getTime());

                    setAnswer(timeAnswer);

                    // Same label logic as bind, repeated so the button updates at once without a
                    // rebind.
                    if (!DrarifenUtility.isStringEmpty(getAnswer())) {
                        btn.setText(getAnswer() + " (Change Time)");
                        btn.setBootstrapType("themed");
                    } else {
                        btn.setText("Select Time");
                        btn.setBootstrapType("themed_alt");
                    }

                    Log.e("Dev2018_Dateq", "Time changed at " + position + " with id " + getQuestionID());
                }
            }, selectedCalendar.get(Calendar.HOUR_OF_DAY), selectedCalendar.get(Calendar.MINUTE), selectedCalendar.get(Calendar.SECOND), false);

            tpd.setArguments(new Bundle());
            tpd.setAccentColor(context.getResources().getColor(R.color.colorPrimary));
            // The holder's context must be an Activity for this cast; the tag names the dialog in
            // the framework fragment manager.
            tpd.show(((Activity) context).getFragmentManager(), "Dev2018_TimePicker");

        }

    }
    //endregion
}
