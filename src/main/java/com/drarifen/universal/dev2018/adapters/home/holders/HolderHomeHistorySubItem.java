/*
 * Binds one history item to a reused list row. It shows the item's title and subtitle, draws the
 * item's vector icon tinted with the item's colour resource, and wires the row container to the
 * item's own selection listener. The constructor looks up the child views once, and
 * bindHistoryItem can then run again each time the row is reused.
 */
package com.drarifen.universal.dev2018.adapters.home.holders;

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

public class HolderHomeHistorySubItem extends RecyclerView.ViewHolder {

    private Context context;
    private ImageView imgIcon;
    private TextView txtTitle;
    private TextView txtSubTitle;
    private ViewGroup vgMainContainer;

    public HolderHomeHistorySubItem(View itemView, Context context) {
        super(itemView);

        this.context=context;
        this.imgIcon=itemView.findViewById(R.id.img_HolderHistoryItemIcon);
        this.txtTitle=itemView.findViewById(R.id.sct_HolderHistoryItemTitle);
        this.txtSubTitle=itemView.findViewById(R.id.sct_HolderHistoryItemSubTitle);
        this.vgMainContainer=itemView.findViewById(R.id.rll_HolderHistoryItemContainer);
    }



    public void bindHistoryItem(HistoryItem item){

        txtTitle.setText(item.getTitle());
        txtSubTitle.setText(item.getSubTitle());

        // getIconColor is a colour resource id, so ContextCompat resolves it to an actual colour
        // before it tints the image.
        imgIcon.setColorFilter(ContextCompat.getColor(context,item.getIconColor()));

        // getIcon is a drawable resource id that is inflated as a vector drawable from the
        // holder's resources.
        VectorDrawableCompat drw= VectorDrawableCompat.create(context.getResources(),item.getIcon(),null);

        imgIcon.setImageDrawable(drw);

        // Holders are recycled, so a row bound to an item without a listener has the click
        // listener from whatever item it showed before cleared.
        if(item.getOnItemSelectedListener()!=null){
            vgMainContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read again at click time and gets the whole item, not a
                    // position.
                    item.getOnItemSelectedListener().onSelect(item);
                }
            });
        } else {
            vgMainContainer.setOnClickListener(null);
        }
    }
}
