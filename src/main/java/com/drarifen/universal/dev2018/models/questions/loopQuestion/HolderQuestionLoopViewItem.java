/*
 * Shows one question and answer row of a loop entry: the question as the title followed by a colon
 * separator, and the answer as the subtitle.
 */
package com.drarifen.universal.dev2018.models.questions.loopQuestion;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarifen.universal.R;

public class HolderQuestionLoopViewItem extends RecyclerView.ViewHolder {
    private TextView txtTitle, txtSubTitle;

    public HolderQuestionLoopViewItem(View itemView) {
        super(itemView);
        txtTitle = itemView.findViewById(R.id.sct_HolderQuestionLoopItemListItemTitle);
        txtSubTitle = itemView.findViewById(R.id.sct_HolderQuestionLoopItemListItemSubTitle);
    }

    public void loadDetails(LoopQuestionViewItem item) {
        // For example, a title of "Age" shows as "Age : ".
        txtTitle.setText(item.title + " : ");
        txtSubTitle.setText(item.subTitle);
    }
}
