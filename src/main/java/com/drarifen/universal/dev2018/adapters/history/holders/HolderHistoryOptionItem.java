/*
 * Holds the views of one history option row and fills them from a HistoryOptionItem in bindItem.
 * It shows the title, the subtitle and a tinted vector icon, and adds a container click handler
 * that passes the item to its option listener.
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
import com.drarifen.universal.dev2018.adapters.history.models.HistoryOptionItem;

public class HolderHistoryOptionItem extends RecyclerView.ViewHolder{

  private TextView txtTitle,txtSubTitle;
  private ImageView imgIcon;
  private Context context;
  /**
   * Set to the last item bound to this holder.
   */
  private HistoryOptionItem optionItem;
  private ViewGroup vgContainer;

    public HolderHistoryOptionItem(View root,Context context) {
        super(root);
        this.context = context;
        txtTitle = (TextView) root.findViewById(R.id.sct_HolderHistoryOptionItemTitle);
        txtSubTitle = (TextView) root.findViewById(R.id.sct_HolderHistoryOptionItemSubTitle);
        imgIcon = (ImageView) root.findViewById(R.id.img_HolderHistoryOptionItemIcon);
        vgContainer = (ViewGroup) root.findViewById(R.id.rll_HolderHistoryOptionItemContainer);
    }

    public void bindItem(HistoryOptionItem optionItem)
    {
        this.optionItem = optionItem;
        txtTitle.setText(optionItem.getTitle());
        txtSubTitle.setText(optionItem.getSubTitle());
        // The icon resource id is loaded as a vector drawable with no theme, and the color
        // resource id is resolved through the context into the tint value.
        VectorDrawableCompat vectorDrawableCompat = VectorDrawableCompat.create(context.getResources(),optionItem.getIcon(),null);
        imgIcon.setColorFilter(ContextCompat.getColor(context,optionItem.getIconColor()));
        imgIcon.setImageDrawable(vectorDrawableCompat);
        // A recycled row drops the click handler from its last bind when the new item has no
        // listener.
        if (optionItem.getOnOptionSelectedListener() != null)
        vgContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // optionItem here is the bind parameter captured by the listener; it shadows the
                // field of the same name.
                optionItem.getOnOptionSelectedListener().onSelect(optionItem);
            }
        });
        else
        vgContainer.setOnClickListener(null);
    }
}
