/*
 * Text-only variant of the action row: it swaps the round button for a condensed text view and
 * binds the same ProfileAction to it.
 */
package com.drarifen.universal.dev2018.adapters.profile.holders;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.drarifen.universal.R;
import com.drarifen.universal.dev2018.adapters.profile.ProfileAction;
import com.drarifen.universal.dev2018.controls.texts.SabianCondensedText;

public class HolderProfileActionText extends HolderProfileAction {

    private SabianCondensedText btnText;

    public HolderProfileActionText(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    protected void initElements(){
        btnText = itemView.findViewById(R.id.bfl_HolderProfileActionText);
    }


    @Override
    public void bindItem(ProfileAction action){
        btnText.setText(action.getText());

        // Uses the style's background colour as the text colour, where the round-button row uses
        // the style's text colour.
        btnText.setTextColor(ContextCompat.getColor(itemView.getContext(), action.getStyle().getBgColor()));
        if(action.getOnActionClickListener() != null){
            btnText.setOnClickListener((view) -> {
                action.getOnActionClickListener().onClick(action);
            });
        }
    }

}
