/*
 * Fills each row of a PowerMenu popup with an icon and a title taken from a SabianMenuPopUpItem,
 * reusing the recycled row view when one is passed in. The filled view is then handed to the base
 * adapter's getView, and that result is returned.
 */
package com.drarifen.universal.dev2018.adapters.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.drarifen.universal.R;
import com.skydoves.powermenu.MenuBaseAdapter;

public class SabianMenuPopUpAdapter extends MenuBaseAdapter<SabianMenuPopUpItem> {

    @Override
    public View getView(int index, View view, ViewGroup viewgroup) {
        Context context = viewgroup.getContext();

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.layout_popup_icon_option_item, viewgroup, false);
        }

        SabianMenuPopUpItem item = (SabianMenuPopUpItem) getItem(index);

        ImageView icon = view.findViewById(R.id.sfi_PopUpItemIcon);
        // Only vector items get an icon here: the drawable resource is loaded as a vector and
        // tinted with the item's icon color resource.
        if(item.isVector() == true){
            icon.setImageDrawable(VectorDrawableCompat.create(context.getResources(),item.getIcon(),null));
            icon.setColorFilter(context.getResources().getColor(item.getIconColor()));
        }

        TextView title = view.findViewById(R.id.txt_PopUpItemText);
        title.setText(item.getTitle());
        // The item's colors are resource ids, so they are resolved through Resources before being
        // applied.
        title.setTextColor(context.getResources().getColor(item.getTextColor()));

        return super.getView(index, view, viewgroup);
    }
}
