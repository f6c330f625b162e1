/*
 * Shows a ProfileAction list as ProfileActionAdapter does, but with the text action layout and a
 * HolderProfileActionText per row. Binding hands the action at each position to the holder's
 * bindItem. The caller's list is held without copying, and its size sets the row count.
 */
package com.drarifen.universal.dev2018.adapters.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarifen.universal.R;
import com.drarifen.universal.dev2018.adapters.profile.holders.HolderProfileActionText;

import java.util.ArrayList;

public class ProfileExtraActionAdapter extends RecyclerView.Adapter<HolderProfileActionText> {

    private ArrayList<ProfileAction> actions;
    public ProfileExtraActionAdapter(ArrayList<ProfileAction> actions) {
        this.actions = actions;
    }

    @NonNull
    @Override
    public HolderProfileActionText onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflating against the parent without attaching it lets the row take the parent's layout
        // params while the RecyclerView attaches it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_profile_text_action,parent,false);
        return  new HolderProfileActionText(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HolderProfileActionText holder, int position) {
        holder.bindItem(actions.get(position));
    }

    @Override
    public int getItemCount() {
        return actions.size();
    }
}
