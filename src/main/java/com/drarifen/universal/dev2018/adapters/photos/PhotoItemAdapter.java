/*
 * Displays a list of PhotoItem entries in a RecyclerView. onCreateViewHolder inflates one row
 * layout into a PhotoItemHolder, and onBindViewHolder hands the item at each position to that
 * holder's loadItem. The list is kept by reference, not copied.
 */
package com.drarifen.universal.dev2018.adapters.photos;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarifen.universal.R;
import com.drarifen.universal.dev2018.adapters.photos.holders.PhotoItemHolder;
import com.drarifen.universal.dev2018.adapters.photos.models.PhotoItem;

import java.util.ArrayList;

public class PhotoItemAdapter extends RecyclerView.Adapter<PhotoItemHolder> {

    private ArrayList<PhotoItem>items;

    public PhotoItemAdapter(ArrayList<PhotoItem> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public PhotoItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Passing attachToRoot false lets the RecyclerView add the row itself, while the row still
        // gets layout params from the parent.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_question_photo_item,parent, false);
        return new PhotoItemHolder(view,parent.getContext());
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoItemHolder holder, int position) {
        holder.loadItem(items.get(position));

    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
