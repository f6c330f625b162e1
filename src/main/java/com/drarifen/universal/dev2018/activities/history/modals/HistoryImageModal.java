/*
 * Full-screen dialog that shows the photo attached to one attendance record, with an optional
 * title and a close button. The constructor only stores the context and record. onCreate sets the
 * layout and calls initElements, which finds the views and fills them. show sizes the window to
 * its parent, makes its background transparent and plays a pop-up animation on the body container,
 * which initElements must already have found.
 */
package com.drarifen.universal.dev2018.activities.history.modals;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarifen.universal.R;
import com.drarifen.universal.dev2018.structures.SabianAttendance;
import com.drarifen.universal.dev2018.utilities.picasso.PicassoHelper;
import com.gc.materialdesign.views.ButtonFlat;
import com.squareup.picasso.Callback;

public class HistoryImageModal extends Dialog {

    private String                  title;
    private boolean                 animate = true;
    private Context                 context;
    /**
     * Record whose photo field is handed to Picasso; it is read only while the views are being
     * built.
     */
    private SabianAttendance        attendance;

    private ViewGroup               vgBodyContainer;
    private ImageView               imgImage;
    private TextView                txtTitle;
    private ButtonFlat              btnClose;

    public HistoryImageModal(Context context, SabianAttendance attendance) {
        super(context, R.style.SabianMaterialDialog);
        this.context        = context;
        this.attendance     = attendance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because window features can't be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_modal_history_image);
        initElements();
    }

    protected void initElements() {
        imgImage            = (ImageView) findViewById(R.id.img_HistoryMapImage);
        vgBodyContainer     = (ViewGroup) findViewById(R.id.rll_SabianModalContainer);
        txtTitle            = (TextView) findViewById(R.id.sct_SabianModalTitle);
        btnClose            = (ButtonFlat) findViewById(R.id.btn_SabianModalCancel);

        // The title is read only here, so setTitle has to be called before the dialog is first
        // created for the text to appear.
        if (title != null)
            txtTitle.setText(title);

        // With no photo, no load starts and the image view keeps whatever its layout gives it.
        if (attendance.photo != null) {
            // The load runs asynchronously; fit waits until the image view has been measured and
            // gives centerCrop the target size it needs.
            PicassoHelper.getInstance(context)
                    .load(attendance.photo)
                    .centerCrop()
                    .fit().into(imgImage, new Callback() {
                @Override public void onSuccess() {}
                @Override public void onError(Exception e) {}
            });
        }

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dismiss();
            }
        });

    }

    @Override
    public void show() {
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        // The current attributes are copied before show and written back after it, so the shown
        // window ends up matching its parent in width and height.
        lpWindow.copyFrom(getWindow().getAttributes());
        lpWindow.width      = WindowManager.LayoutParams.MATCH_PARENT;
        lpWindow.height     = WindowManager.LayoutParams.MATCH_PARENT;
        super.show();
        // Clearing these flags lets the dialog window take focus and talk to the input method; the
        // soft input mode then asks for the keyboard to be shown.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        getWindow().setAttributes(lpWindow);
        // A transparent window background leaves only the layout's own container visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (animate) {
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.modal_popup_show);
            vgBodyContainer.startAnimation(anim);
        }
    }

    /**
     * Stores the title and returns this so calls can be chained on the new dialog.
     */
    public HistoryImageModal setTitle(String title) {
        this.title = title;
        return this;
    }
}
