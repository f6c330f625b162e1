/*
 * Binds one ProfileAction to a round button inside a RecyclerView row. The constructor looks up
 * the button through the overridable initElements, and bindItem then copies text, an optional
 * icon, the click callback and the style colours onto it.
 */
package com.drarifen.universal.dev2018.adapters.profile.holders;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.drarifen.universal.R;
import com.drarifen.universal.dev2018.adapters.profile.ProfileAction;
import com.drarifen.universal.dev2018.controls.SabianRoundButton;
import com.drarifen.universal.dev2018.utilities.SabianUtilities;

public class HolderProfileAction extends RecyclerView.ViewHolder {
    private SabianRoundButton roundButton;

    public HolderProfileAction(@NonNull View itemView) {
        super(itemView);
        initElements();
    }

    protected void initElements(){
        roundButton = itemView.findViewById(R.id.srb_HolderProfileButton);
    }

    public void bindItem(ProfileAction action){
        roundButton.setText(action.getText());

        // The icon is only set for a non-empty value, so a blank icon leaves whatever icon the
        // button already has.
        if(!SabianUtilities.IsStringEmpty(action.getIcon())){
            roundButton.setIcon(action.getIcon());
        }

        if(action.getOnActionClickListener() != null){
            roundButton.setOnClickListener((view) -> {
                action.getOnActionClickListener().onClick(action);
            });
        }

        // The style supplies a colour resource id, which is resolved against the row's context;
        // the drawable type comes from the same style.
        roundButton.setTextColor(ContextCompat.getColor(itemView.getContext(), action.getStyle().getTextColor()));
        roundButton.setTypeDrawable(action.getStyle().getDrawable());
    }

}
