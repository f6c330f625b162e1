/*
 * Builds its whole layout in code in the constructor, inside 16dp padding. It shows the name in
 * bold 18sp, the telephone, the description, and a right-aligned row of two borderless buttons.
 * Both buttons go through open, which starts the intent. Only when an app took the intent does it
 * close the modal and report to the listener; otherwise a toast shows and the modal stays.
 */
package com.drarifen.universal.dev2018.modals;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Shows a contact's name and telephone with Call (opens the dialer) and Message (opens an SMS)
 * buttons; each tells the listener what was opened and closes the modal.
 */
public class ContactPersonModal<T extends ContactPersonModal.ContactPerson> extends Dialog {

    /** Someone who can be called or texted. */
    public interface ContactPerson {
        String getContactName();

        String getContactTelephone();

        /** The text a message to the contact starts with. */
        String getContactMessageText();

        /** A line shown under the telephone, such as the contact's location. */
        String getContactDescription();
    }

    public interface OnContactPersonActionListener<T> {
        void onCallMade(T client);

        void onMessageOpen(T client);
    }

    private final T contact;
    /**
     * Optional, and may be set after construction, because the click handlers read it at click
     * time.
     */
    private OnContactPersonActionListener<T> listener;

    public ContactPersonModal(Context context, T contact) {
        super(context);
        this.contact = contact;
        // Must come before setContentView, since Dialog rejects a window feature requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16dp converted to pixels for this screen, e.g. 32px at density 2.0.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView txtName = new TextView(context);
        txtName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        txtName.setTypeface(Typeface.DEFAULT_BOLD);
        txtName.setText(contact.getContactName());
        root.addView(txtName);

        TextView txtPhone = new TextView(context);
        txtPhone.setText(contact.getContactTelephone());
        root.addView(txtPhone);

        TextView txtDescription = new TextView(context);
        txtDescription.setText(contact.getContactDescription());
        root.addView(txtDescription);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        Button btnCall = new Button(context, null, android.R.attr.borderlessButtonStyle);
        btnCall.setText("Call");
        btnCall.setOnClickListener(v -> {
            // ACTION_DIAL only fills the dialer with the number and the user still places the
            // call, so onCallMade reports that the dialer opened.
            if (open(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone())))) {
                if (listener != null) listener.onCallMade(contact);
            }
        });
        buttons.addView(btnCall);
        Button btnMessage = new Button(context, null, android.R.attr.borderlessButtonStyle);
        btnMessage.setText("Message");
        btnMessage.setOnClickListener(v -> {
            // The sms_body extra carries the contact's opening text into the messaging app's
            // compose field.
            if (open(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone())).putExtra("sms_body", contact.getContactMessageText()))) {
                if (listener != null) listener.onMessageOpen(contact);
            }
        });
        buttons.addView(btnMessage);
        root.addView(buttons);

        setContentView(root);
    }

    /**
     * A null telephone becomes an empty string, so the URI reads "tel:" rather than "tel:null".
     */
    private String phone() {
        String phone = contact.getContactTelephone();
        return phone == null ? "" : phone;
    }

    private boolean open(Intent intent) {
        try {
            getContext().startActivity(intent);
            // Dismissed only after a successful start, so a failed attempt leaves the contact on
            // screen for the other button.
            dismiss();
            return true;
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), "No app on this device can do that", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    public ContactPersonModal<T> setOnContactPersonActionListener(OnContactPersonActionListener<T> listener) {
        this.listener = listener;
        return this;
    }
}
