/*
 * A full-screen dialog that shows a message with a title, a subject, an optional date footer, an
 * optional round icon and a horizontal strip of photos. Callers set these values through chained
 * setters before the dialog is shown. onCreate then binds the views and copies the values into
 * them once, so setters called after creation do not refresh what is on screen. show() stretches
 * the window to fill the screen, animates the body and notifies the listener. The loader methods
 * toggle an overlay and need the views bound first.
 */
package com.drarifen.universal.dev2018.modals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarifen.universal.R;
import com.drarifen.universal.dev2018.adapters.photos.PhotoItemAdapter;
import com.drarifen.universal.dev2018.adapters.photos.models.PhotoItem;
import com.drarifen.universal.dev2018.controls.picasso.CircleImageTransform;
import com.drarifen.universal.dev2018.controls.recyclerview.HorizontalMarginDecoration;
import com.gc.materialdesign.views.ButtonFlat;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import static com.drarifen.universal.dev2018.utilities.SabianUtilities.IsStringEmpty;

public class MessageModal extends Dialog {

    /**
     * onOpen is called at the end of show(), and onCancelClick after the cancel button has
     * dismissed the dialog.
     */
    public interface OnModalListener{
        void onOpen(MessageModal MessageModal);
        void onCancelClick(MessageModal MessageModal);
    }
    private Activity activity;

    private ViewGroup vgLoader, vgBodyContainer, imagesContainer, editContainer;
    private RecyclerView rclImages;
    private ButtonFlat btnCancel;
    private ImageView imgSend, imgAttach, imgIcon;
    private TextView txtTitle, edMessage, edSubject, txtLoaderText;
    private PhotoItemAdapter adapter;
    private ArrayList<PhotoItem> photoItems;
    private String message, title, subject, date, iconUrl;

    private OnModalListener onModalListener;

    public MessageModal(Context context){
        super(context, R.style.UwanjaniAddReportModalStyle);
        // The context must be an Activity; any other Context makes this cast throw a
        // ClassCastException.
        this.activity = (Activity) context;
        // Starts as an empty list so the size check in init_elements works when setPhotoItems is
        // never called.
        photoItems = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is set, so this runs ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_modal_message);
        init_elements();
    }

    private void init_elements() {

        rclImages = findViewById(R.id.rcl_ModalReportImages);
        // The parent of the image list is the container that becomes visible only when photos
        // exist.
        imagesContainer = (ViewGroup) rclImages.getParent();
        imgSend = findViewById(R.id.img_ModalReportSendButton);
        imgAttach = findViewById(R.id.img_ModalReportAttachImagesButton);
        txtTitle = findViewById(R.id.scc_ModalMessageTitle);
        edMessage = findViewById(R.id.edt_ModalReport);
        edSubject = findViewById(R.id.edt_ModalMessageSubTitle);
        vgBodyContainer = findViewById(R.id.vg_ModalReportContentContainer);
        btnCancel = findViewById(R.id.btn_ModalReportCancel);
        vgLoader = findViewById(R.id.vg_ModalReportsLoader);
        txtLoaderText = findViewById(R.id.sct_ModalReportLoaderText);
        editContainer = findViewById(R.id.ll_ModalReportHeaderContainer);

        edSubject = findViewById(R.id.scc_ModalMessageSubTitle);
        imgIcon = findViewById(R.id.img_ModalMessageIcon);

        // The adapter wraps whatever list photoItems holds now, so setPhotoItems must be called
        // before the dialog is created for its photos to appear.
        adapter = new PhotoItemAdapter(photoItems);
        LinearLayoutManager HorizontalLayout = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

        rclImages.setLayoutManager(HorizontalLayout);
        rclImages.addItemDecoration(
                new HorizontalMarginDecoration(
                        getContext().getResources().getDimensionPixelSize(R.dimen.questions_photos_margin),
                        android.graphics.Color.WHITE));
        rclImages.setAdapter(adapter);

        // The dialog is dismissed before the listener hears about the cancel.
        btnCancel.setOnClickListener(v -> {
            dismiss();
            if (onModalListener != null)
                onModalListener.onCancelClick(this);
        });
        txtTitle.setText(title);
        edSubject.setText(subject);

        // setMessage must have been called before creation, because a null message makes this
        // StringBuilder constructor throw a NullPointerException.
        StringBuilder body = new StringBuilder(message);
        // The date is appended as an HTML footer; for example, message "Hi" and date "Mon" give
        // "Hi<br/><br/><small><i><b>Mon</b></i></small>".
        if (!IsStringEmpty(date))
            body.append("<br/><br/><small><i><b>").append(date).append("</b></i></small>");
        // Writing the result back means getMessage() also returns the date markup once the dialog
        // has been created.
        message = body.toString();

        Spanned spanned;
        // API 24 and later need the mode flag; older versions only have the single-argument form.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY);
        }else {
            spanned = Html.fromHtml(message);
        }

        edMessage.setText(spanned);

        if (photoItems.size() > 0)
            imagesContainer.setVisibility(View.VISIBLE);

        // The icon stays hidden unless Picasso loads it successfully; a failed load leaves it
        // hidden.
        imgIcon.setVisibility(View.GONE);

        if (!IsStringEmpty(iconUrl))
            Picasso.get().load(iconUrl).centerCrop().fit()
                    .transform(new CircleImageTransform()).into(imgIcon, new Callback() {
                @Override
                public void onSuccess() {
                    imgIcon.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError(Exception e) {}
            });

    }

    public MessageModal setPhotoItems(ArrayList<PhotoItem> photoItems) {
        this.photoItems = photoItems;
        return this;
    }

    @Override
    public void show() {
        // The parameters start as a copy of the current window attributes with full width and
        // height, and are applied only after super.show().
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        super.show();
        // Clearing both flags lets the dialog take focus and bring up the soft keyboard.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getWindow().setAttributes(lp);
        // A transparent window background leaves only the layout's own background visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Animation modalShow = AnimationUtils.loadAnimation(getContext(), R.anim.modal_popup_show);
        vgBodyContainer.startAnimation(modalShow);
        if (onModalListener != null)
            onModalListener.onOpen(this);
    }

    public String getMessage() {
        StringBuilder builder = new StringBuilder();
        // The subject becomes a prefix, so subject "Re" and message "Hi" give "Re : Hi".
        if (!IsStringEmpty(subject))
            builder.append(subject).append(" : ");
        return builder.append(message).toString();
    }

    public String getTitle() {
        return title;
    }

    public MessageModal setTitle(String title) {
        this.title = title;
        return this;
    }

    public MessageModal setMessage(String message) {
        this.message = message;
        return this;
    }

    public String getSubject() {
        return subject;
    }

    public MessageModal setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public MessageModal setOnModalListener(OnModalListener onModalListener) {
        this.onModalListener = onModalListener;
        return this;
    }

    /**
     * Every loader method uses views bound in init_elements, so it must be called after the dialog
     * has been created.
     */
    public void showLoader(String text){
        txtLoaderText.setText(text);
        showLoader();
    }

    public void showLoader(){
        // The visibility is changed only when the loader is not already visible.
        if (vgLoader.getVisibility() != View.VISIBLE)
            vgLoader.setVisibility(View.VISIBLE);
    }

    public void updateLoader(String text){
        txtLoaderText.setText(text);
    }

    public void hideLoader(){
        vgLoader.setVisibility(View.GONE);
    }

    public ArrayList<PhotoItem> getPhotoItems() {
        return photoItems;
    }

    public MessageModal setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
        return this;
    }

    public MessageModal setDate(String date) {
        this.date = date;
        return this;
    }

}
