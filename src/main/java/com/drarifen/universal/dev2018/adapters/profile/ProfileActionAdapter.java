/*
 * Lists ProfileAction entries as buttons in a RecyclerView. Each row is inflated from the button
 * action layout into a HolderProfileAction, and binding passes the action at that position to the
 * holder's bindItem. The adapter shows the caller's list directly, so that list's size is the row
 * count.
 */
package com.drarifen.universal.dev2018.adapters.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarifen.universal.R;
import com.drarifen.universal.dev2018.adapters.profile.holders.HolderProfileAction;

import java.util.ArrayList;

public class ProfileActionAdapter extends RecyclerView.Adapter<HolderProfileAction> {

    private ArrayList<ProfileAction> actions;

    public ProfileActionAdapter(ArrayList<ProfileAction> actions)
    {
        this.actions = actions;
    }

    @NonNull
    @Override
    public HolderProfileAction onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because the RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_profile_button_action,parent,false);
        return new HolderProfileAction(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HolderProfileAction holder, int position) {
        holder.bindItem(actions.get(position));
    }

    @Override
    public int getItemCount() {
        return actions.size();
    }
}
