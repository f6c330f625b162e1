/*
 * Fills one cell of a horizontal menu from a HorizontalMenuItem. The image comes either from a
 * vector resource, which can be tinted, or from a location that Picasso loads. The title can be
 * recolored, and a click on the container goes to the item's listener along with the bound
 * position. A notification badge shows the counter and blinks when the item asks for it.
 */
package com.drarifen.universal.dev2018.adapters.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.drarifen.universal.R;
import com.drarifen.universal.dev2018.controls.SabianCircleContainer;
import com.drarifen.universal.dev2018.models.HorizontalMenuItem;
import com.squareup.picasso.Picasso;

public class HorizontalMenuHolder extends RecyclerView.ViewHolder {
    private View root;
    private TextView txtText,txtNotif;
    private ViewGroup vgContainer;
    private SabianCircleContainer sccNotif;
    private ImageView imgImage;
    private Context context;

    /**
     * Keeps the context for resource lookups and finds all child views once, so that bindMenu can
     * run many times on the same cell.
     */
    public HorizontalMenuHolder(Context context, View items) {
        super(items);


        this.root = items;
        this.context = context;
        init_elements();
    }

    private void init_elements() {
        imgImage = (ImageView) root.findViewById(R.id.img_HorizontalMenuImage);
        txtText = (TextView) root.findViewById(R.id.txt_HorizontalMenuText);
        vgContainer = (ViewGroup) root.findViewById(R.id.ll_HorizontalMenuImage);
        sccNotif = (SabianCircleContainer) root.findViewById(R.id.scc_HorizontalMenuNotifContainer);
        txtNotif = (TextView) root.findViewById(R.id.txt_HorizontalMenuNotifText);
    }

    public void bindMenu(HorizontalMenuItem menuItem, int position) {

        txtText.setText(menuItem.getTitle());
                if (menuItem.isVector()) {
                    VectorDrawableCompat vectorDrawableCompat = VectorDrawableCompat.create(context.getResources(), menuItem.getImageRes(), null);
                    imgImage.setImageDrawable(vectorDrawableCompat);
                    // -1 means no tint color was given, so no color filter is applied here.
                    if (menuItem.getVectorColor() != -1)
                    imgImage.setColorFilter(ContextCompat.getColor(context,menuItem.getVectorColor()));
                }else Picasso.get().load(menuItem.getImage()).centerCrop().fit().into(imgImage);
                if (menuItem.getMenuColor() != -1)
                 txtText.setTextColor(context.getResources().getColor(menuItem.getMenuColor()));
                // The listener is looked up when the click happens, so it can be set after
                // binding; position is the value passed to this bind.
                vgContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (menuItem.getOnMenuItemSelectListener() != null)
                            menuItem.getOnMenuItemSelectListener().onClick(menuItem,position);
                    }
                });

                // The badge is shown only for items with a notification; an earlier item's
                // animation is cleared first so a recycled cell does not keep it.
                sccNotif.clearAnimation();
                if(menuItem.isHasNotification())
                {
                    sccNotif.setVisibility(View.VISIBLE);
                    // The counter is an int, so it is appended to a string before setText;
                    // otherwise setText would treat it as a string resource id.
                    txtNotif.setText(menuItem.getNotificationCounter() + "");
                    if(menuItem.isAnimateNotificationCounter())
                    {
                        // Fades the badge from invisible to fully visible over one second and back
                        // again, without end, after a 50 ms delay. This gives a steady blink until
                        // clearAnimation runs on the next bind.
                        Animation anim = new AlphaAnimation(0.0f, 1.0f);
                        anim.setDuration(1000); //You can manage the time of the blink with this parameter
                        anim.setStartOffset(50);
                        anim.setRepeatMode(Animation.REVERSE);
                        anim.setRepeatCount(Animation.INFINITE);
                        sccNotif.startAnimation(anim);
                    }
                }
                else sccNotif.setVisibility(View.GONE);

    }

}
