/*
 * Shows one SabianNotification inside a SabianNotificationBox in a list row. loadContent copies
 * the title, description and button text into the box. It shows the button only when there is
 * button text, and passes on the click listener and colour. The button colour is always set to the
 * same fixed resource.
 */
package com.drarifen.universal.dev2018.adapters.notifications;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.drarifen.universal.R;
import com.drarifen.universal.dev2018.controls.SabianNotificationBox;
import com.drarifen.universal.dev2018.utilities.SabianUtilities;

public class SabianNotificationBoxHolder extends RecyclerView.ViewHolder {

    private Context context;
    private SabianNotificationBox bx_Notification;
    private SabianNotification notification;
    private View view;

    public SabianNotificationBoxHolder(View itemView) {
        super(itemView);
        this.view=itemView;
        this.bx_Notification=itemView.findViewById(R.id.snb_HolderNotificationBox);
    }

    public void loadContent(SabianNotification note){
        this.notification=note;

        bx_Notification.setTitle(notification.getTitle());
        bx_Notification.setDescription(notification.getDescription());
        bx_Notification.setButtonText(notification.getButtonText());
        // The button is shown only when the button text is not empty, so a notification with just
        // a title and description shows no button.
        bx_Notification.setDisplayButton(!SabianUtilities.IsStringEmpty(notification.getButtonText()));

        // A notification without a listener clears the one of the notification bound earlier in
        // this recycled row.
        bx_Notification.setOnButtonClickListener(notification.getOnClickListener());

        // When the colour is NO_COLOR the box is not updated, so a reused row keeps the colour of
        // the notification it showed before.
        if(notification.getColor()!=SabianNotification.NO_COLOR){
            bx_Notification.setNotificationColorRes(notification.getColor());
        }

        bx_Notification.setButtonColorRes(R.color.uwanjani_white_color);

    }
}
