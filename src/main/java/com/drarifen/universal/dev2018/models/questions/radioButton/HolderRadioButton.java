/*
 * Binds one RadioButtonItem row: the label, the enabled state, and a click handler on the whole
 * row container that toggles the button. The holder keeps its own isChecked flag, set from the
 * item on each bind and flipped on each click. The new state is passed to the item's listener, and
 * the item's own isChecked is not written here.
 */
package com.drarifen.universal.dev2018.models.questions.radioButton;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.drarifen.universal.R;

public class HolderRadioButton extends RecyclerView.ViewHolder {
    private RadioButton rb_RadioButton;
    private TextView txt_Label;
    private ViewGroup vg_MainContainer;
    private boolean isChecked = false;

    public HolderRadioButton(@NonNull View itemView) {
        super(itemView);
        rb_RadioButton = itemView.findViewById(R.id.rb_HolderQuestionRadioButtonItem);
        txt_Label = itemView.findViewById(R.id.sct_HolderQuestionRadioButtonText);
        vg_MainContainer = itemView.findViewById(R.id.ll_HolderQuestionRadioItemContainer);
    }

    public void bindItem(final RadioButtonItem item) {
        // The check state is applied through post, so it takes effect when the queued message
        // runs. The holder's flag, by contrast, is set at once.
        rb_RadioButton.post(() -> rb_RadioButton.setChecked(item.isChecked()));
        isChecked = item.isChecked();
        txt_Label.setText(item.getTitle());
        View.OnClickListener onClickListener = view -> {
            if (isChecked) {
                rb_RadioButton.setChecked(false);
                isChecked = false;
            } else {
                rb_RadioButton.setChecked(true);
                isChecked = true;
            }
            // The listener is read from the item at click time, so a listener set on the item
            // after binding is still used.
            if (item.getOnItemClickListener() != null)
                item.getOnItemClickListener().onClick(item, rb_RadioButton, isChecked);
        };
        vg_MainContainer.setOnClickListener(onClickListener);
        rb_RadioButton.setEnabled(item.isEnabled());
        vg_MainContainer.setEnabled(item.isEnabled());
        if (!item.isEnabled()) {
            int color = ContextCompat.getColor(itemView.getContext(), R.color.question_text_box_disabled);
            txt_Label.setTextColor(color);
        }
    }
}
