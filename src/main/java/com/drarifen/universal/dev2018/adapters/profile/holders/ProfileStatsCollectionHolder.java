/*
 * Shows a profile's stats as a horizontal, spaced list inside one row, reusing HomeAdapter to draw
 * each stat.
 */
package com.drarifen.universal.dev2018.adapters.profile.holders;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarifen.universal.R;
import com.drarifen.universal.dev2018.adapters.home.HomeAdapter;
import com.drarifen.universal.dev2018.adapters.profile.ProfileStatsCollection;
import com.drarifen.universal.dev2018.controls.recyclerview.SabianSpannedLayoutManager;
import com.drarifen.universal.dev2018.controls.recyclerview.SpannedMarginOffsetItemDecoration;

import java.util.ArrayList;

public class ProfileStatsCollectionHolder extends RecyclerView.ViewHolder {
    private Context context;
    private View view;
    private ProfileStatsCollection collection;
    private RecyclerView rcl_StatsList;
    private HomeAdapter adapter;
    private ArrayList<Object> lists;

    public ProfileStatsCollectionHolder(Context context, @NonNull View itemView) {
        super(itemView);
        this.view = itemView;
        this.context = context;

        rcl_StatsList = view.findViewById(R.id.rcl_HolderProfileStatsList);
        lists = new ArrayList<>();
        adapter = new HomeAdapter(lists);

        // The gap between items comes from the profile_stats_margin_offset dimension, converted to
        // whole pixels.
        rcl_StatsList.addItemDecoration(new SpannedMarginOffsetItemDecoration(this.context.getResources().getDimensionPixelSize(R.dimen.profile_stats_margin_offset)));
        rcl_StatsList.setLayoutManager(new SabianSpannedLayoutManager(this.context, RecyclerView.HORIZONTAL, false));
    }

    /**
     * Each call builds a fresh list and adapter, so earlier stats are dropped rather than merged.
     * The stats are copied into a list of Object because that is the element type HomeAdapter
     * takes here. The collection and its stats list must be non-null, since addAll throws on null.
     */
    public void loadContent(ProfileStatsCollection collection){
        lists = new ArrayList<>();
        this.collection = collection;

        lists.addAll(this.collection.getProfileStats());

        adapter = new HomeAdapter(lists);
        rcl_StatsList.setAdapter(adapter);
    }

    /**
     * Rebinds by running loadContent again, which replaces the adapter instead of notifying the
     * existing one.
     */
    public void notifyDataChanged(ProfileStatsCollection collection){
        loadContent(collection);
    }
}
