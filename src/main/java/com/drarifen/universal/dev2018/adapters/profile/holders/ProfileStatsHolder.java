/*
 * Shows one ProfileStat as a title and subtitle in a list row and lets the owner attach a click
 * handler to the whole row.
 */
package com.drarifen.universal.dev2018.adapters.profile.holders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarifen.universal.R;
import com.drarifen.universal.dev2018.adapters.profile.ProfileStat;

public class ProfileStatsHolder extends RecyclerView.ViewHolder {
    private View view;
    private ProfileStat stat;
    private TextView txt_Title, txt_SubTitle;
    private View.OnClickListener onClickListener;

    public ProfileStatsHolder(@NonNull View itemView) {
        super(itemView);
        this.view = itemView;

        txt_Title = view.findViewById(R.id.sct_ViewSingleProfileStatusTitle);
        txt_SubTitle = view.findViewById(R.id.sct_ViewSingleProfileStatusSubTitle);
    }

    /**
     * Returns the stat last passed to setProfileStat, or null before the first call.
     */
    public ProfileStat getProfileStat(){
        return stat;
    }

    public void setProfileStat(ProfileStat stat){
        this.stat = stat;

        txt_Title.setText(this.stat.getTitle());
        txt_SubTitle.setText(this.stat.getSubTitle());
    }

    /**
     * The listener goes on the root item view, so a tap anywhere on the row triggers it; a null
     * listener is handed straight to View.setOnClickListener.
     */
    public void setOnClickListener(View.OnClickListener clickListener){
        this.onClickListener = clickListener;

        this.view.setOnClickListener(this.onClickListener);
    }
}
