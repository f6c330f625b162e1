/*
 * Holds the views of one history row and fills them from a HistoryItem: the title and subtitle
 * text, a vector icon tinted with the item's color, and a click handler on the row container that
 * reports the item to its listener.
 */
package com.drarifen.universal.dev2018.adapters.history.holders;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.drarifen.universal.R;
import com.drarifen.universal.dev2018.adapters.history.models.HistoryItem;

public class HolderHistoryItem extends RecyclerView.ViewHolder{
    private ImageView imgIcon;
    private ViewGroup vgMainContainer;
    private Context context;
    private TextView txtTitle;
    private TextView txtSubTitle;
    public HolderHistoryItem(View root, Context context) {
        super(root);
        this.context = context;
        imgIcon = (ImageView) root.findViewById(R.id.img_HolderHistoryItemIcon);
        txtTitle = (TextView) root.findViewById(R.id.sct_HolderHistoryItemTitle);
        txtSubTitle = (TextView) root.findViewById(R.id.sct_HolderHistoryItemSubTitle);
        vgMainContainer = root.findViewById(R.id.rll_HolderHistoryItemContainer);

    }

    public void bindHistoryItem(HistoryItem item)
    {
        txtTitle.setText(item.getTitle());
        txtSubTitle.setText(item.getSubTitle());
        // iconColor is a color resource id, so it is resolved through this holder's context into
        // an actual color before it is used as the tint.
        imgIcon.setColorFilter(ContextCompat.getColor(context,item.getIconColor()));
        // The icon is a vector drawable resource id and is loaded without a theme.
        VectorDrawableCompat vectorDrawableCompat = VectorDrawableCompat.create(context.getResources(),item.getIcon(),null);
        imgIcon.setImageDrawable(vectorDrawableCompat);
        // With no listener, the click handler is cleared, so one left from an earlier bind on this
        // recycled view does not fire.
        if (item.getOnItemSelectedListener() != null)
         vgMainContainer.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // The listener is read again at click time, so it reflects whatever listener the
                 // item has then; the item is the one captured at this bind.
                 item.getOnItemSelectedListener().onSelect(item);
             }
         });
        else
         vgMainContainer.setOnClickListener(null);
    }

}
