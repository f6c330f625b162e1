/*
 * Extends SabianModal and sets its title to the questionnaire name and its button captions. Its
 * view is a vertical list: the respondent's name, then a bold title and an answer line per
 * question. The listener hears three moments: onModalOpen after show, onQuestionsConfirm once
 * Submit has closed the modal, and onQuestionsCancelled through the dialog's cancel callback.
 */
package com.drarifen.universal.dev2018.modals;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarifen.universal.dev2018.controls.modal.SabianModal;
import com.drarifen.universal.dev2018.models.DrarifenRespondent;
import com.drarifen.universal.dev2018.models.DrarifenSurveyQuestion;

/**
 * Shows a report's answers (respondent, report name, each question with its answer) before it is
 * submitted. Submit confirms and Cancel cancels; either closes the modal and tells the listener.
 */
public class QuestionSubmitConfirmModal extends SabianModal {

    public interface OnModalListener {
        void onQuestionsConfirm(DrarifenRespondent respondent);

        void onQuestionsCancelled(QuestionSubmitConfirmModal modal, DrarifenRespondent respondent);

        void onModalOpen(QuestionSubmitConfirmModal modal);
    }

    private final DrarifenRespondent respondent;
    /**
     * May be set after construction, because every callback reads it when it fires.
     */
    private OnModalListener onModalListener;

    public QuestionSubmitConfirmModal(Context context, DrarifenRespondent respondent) {
        super(context);
        this.respondent = respondent;

        setTitle(respondent.QuestionnaireName);
        setOkayButtonText("Submit");
        setCancelButtonText("Cancel");

        LinearLayout answers = new LinearLayout(context);
        answers.setOrientation(LinearLayout.VERTICAL);
        TextView txtRespondent = new TextView(context);
        txtRespondent.setText(respondent.name);
        answers.addView(txtRespondent);
        // A null question list leaves only the respondent's name on show.
        if (respondent.questions != null) {
            // 8dp in pixels, put above every question title to part it from the answer before it.
            int gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
            for (DrarifenSurveyQuestion question : respondent.questions) {
                TextView txtQuestion = new TextView(context);
                txtQuestion.setTypeface(Typeface.DEFAULT_BOLD);
                txtQuestion.setPadding(0, gap, 0, 0);
                txtQuestion.setText(question.title);
                answers.addView(txtQuestion);
                TextView txtAnswer = new TextView(context);
                // Null and empty answers both show as "-", so an unanswered question still gets
                // its line.
                txtAnswer.setText(question.AnswerValue == null || question.AnswerValue.isEmpty() ? "-" : question.AnswerValue);
                answers.addView(txtAnswer);
            }
        }
        setView(answers);

        setOnOkayClickListener(v -> {
            // The modal is already closed by the time onQuestionsConfirm runs.
            dismiss();
            if (onModalListener != null) onModalListener.onQuestionsConfirm(this.respondent);
        });
        // Fires whenever the dialog is cancelled, such as by the back key, and unlike confirm also
        // hands over the modal itself.
        setOnCancelListener(dialog -> {
            if (onModalListener != null) onModalListener.onQuestionsCancelled(this, this.respondent);
        });
    }

    public void setOnModalListener(OnModalListener onModalListener) {
        this.onModalListener = onModalListener;
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show, so the listener gets a modal already on screen.
        if (onModalListener != null) onModalListener.onModalOpen(this);
    }
}
