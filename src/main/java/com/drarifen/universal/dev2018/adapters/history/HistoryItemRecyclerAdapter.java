/*
 * Shows a mixed list of history option rows, history rows and product history rows in one
 * RecyclerView. getItemViewType picks a view-type code from the runtime class of the entry at a
 * position. onCreateViewHolder inflates the layout and holder for that code, and onBindViewHolder
 * casts the holder and the same list entry back to their types and passes the entry to the holder.
 * The three methods must agree on the codes, because a holder built for one code is later cast
 * according to that same code.
 */
package com.drarifen.universal.dev2018.adapters.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarifen.universal.R;
import com.drarifen.universal.dev2018.adapters.history.holders.HolderHistoryItem;
import com.drarifen.universal.dev2018.adapters.history.holders.HolderHistoryOptionItem;
import com.drarifen.universal.dev2018.adapters.history.holders.HolderProductHistoryItem;
import com.drarifen.universal.dev2018.adapters.history.models.HistoryItem;
import com.drarifen.universal.dev2018.adapters.history.models.HistoryOptionItem;
import com.drarifen.universal.dev2018.adapters.history.models.ProductHistoryItem;

import java.util.ArrayList;

public class HistoryItemRecyclerAdapter extends RecyclerView.Adapter{

    /**
     * View-type codes that keep the row kinds apart; each code handled by the switches below must
     * differ from the others, or a holder would be cast to the wrong class.
     */
    private static final int HISTORY_OPTION_ITEM = 0b01100101;
    private static final int HISTORY_ITEM = 0b01100110;
    private static final int HISTORY_CHECKIN_ITEM = 0b11001011;
    private static final int HISTORY_AUDIT_ITEM = 0b11001100;
    private static final int HISTORY_ORDER_ITEM = 0b11001101;
    public static final int HISTORY_OUTLET_ITEM = 0b11001110;
    private static final int HISTORY_PRODUCT_MODAL_ITEM = 0b100101101;
    /**
     * This is the caller's list itself, not a copy. Positions in getItemViewType and the bind
     * methods index straight into it, so it must not change unless the adapter is notified.
     */
    private ArrayList<Object> objects;


    public HistoryItemRecyclerAdapter(@NonNull ArrayList<Object> objects) {

        this.objects = objects;
    }

    /**
     * Builds an empty holder for a view-type code. The row is inflated with attachToRoot false, so
     * RecyclerView rather than the inflater adds it to parent, while the parent's layout params
     * still apply.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
         Context context = parent.getContext();
         LayoutInflater inflater = LayoutInflater.from(context);
         View view;
         RecyclerView.ViewHolder holder = null;
         switch (viewType)
         {
             case HISTORY_OPTION_ITEM:
                 view = inflater.inflate(R.layout.holder_history_option_item,parent,false);
                 holder = new HolderHistoryOptionItem(view,context);
                 break;
             case HISTORY_ITEM:
                 view = inflater.inflate(R.layout.holder_history_item,parent,false);
                 holder = new HolderHistoryItem(view,context);
                 break;
             case HISTORY_PRODUCT_MODAL_ITEM:
                 view = inflater.inflate(R.layout.layout_product_history_modal_item,parent,false);
                 holder = new HolderProductHistoryItem(view);
                 break;
         }
         return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Dispatches on the holder's own view type, which RecyclerView sets to the code the holder
        // was created with, so each cast matches the class built in onCreateViewHolder.
        switch (holder.getItemViewType())
        {
            case HISTORY_OPTION_ITEM:
                bindHistoryOptionItem((HolderHistoryOptionItem) holder,position);
                break;
            case HISTORY_ITEM:
                bindHistoryItem((HolderHistoryItem) holder,position);
                break;
            case HISTORY_PRODUCT_MODAL_ITEM:
                bindProductHistoryItem((HolderProductHistoryItem) holder, position);
                break;
        }
    }

    private void bindHistoryOptionItem(@NonNull HolderHistoryOptionItem holder, int position)
    {
        holder.bindItem((HistoryOptionItem) objects.get(position));
    }

    private void bindHistoryItem(@NonNull HolderHistoryItem holder, int position)
    {
        holder.bindHistoryItem((HistoryItem)objects.get(position));
    }

    private void bindProductHistoryItem(@NonNull HolderProductHistoryItem holder, int position){
        holder.bindItem((ProductHistoryItem) objects.get(position));
    }

    @Override
    public int getItemViewType(int position) {

        Object obj = objects.get(position);
        // The checks run in order and the first match wins; any other class falls through to the
        // base adapter's default type.
        if(obj instanceof HistoryOptionItem)
            return HISTORY_OPTION_ITEM;

        else if(obj instanceof HistoryItem)
            return HISTORY_ITEM;
        else if (obj instanceof ProductHistoryItem)
            return HISTORY_PRODUCT_MODAL_ITEM;

        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return objects.size();
    }
}
