/*
 * Full-screen dialog for writing a message with an optional subject and photo attachments. Photos
 * arrive through the host activity: takePhoto either starts a camera capture (request code
 * INTENT_ADD_MESSAGE_PHOTO, target URI kept in currentPhotoUri) or opens the multi-select image
 * picker, and the activity must then feed results back through one of the addPhotoItem overloads,
 * which prepend to photoItems and reveal a horizontal photo strip. Tapping send copies both text
 * fields into fields and hands the dialog to the listener, which reads getMessage and
 * getPhotoItems and can drive the loader overlay. Views are bound in onCreate, so every view-based
 * method needs the dialog to have been created (shown) first.
 */
package com.drarifen.universal.dev2018.modals;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.drarifen.universal.R;
import com.drarifen.universal.dev2018.adapters.photos.PhotoItemAdapter;
import com.drarifen.universal.dev2018.adapters.photos.models.PhotoItem;
import com.drarifen.universal.dev2018.adapters.popup.SabianMenuPopUpAdapter;
import com.drarifen.universal.dev2018.adapters.popup.SabianMenuPopUpItem;
import com.drarifen.universal.dev2018.controls.SoftKeyboard;
import com.drarifen.universal.dev2018.controls.recyclerview.HorizontalMarginDecoration;
import com.drarifen.universal.dev2018.operations.NortatraPermissions;
import com.drarifen.universal.dev2018.operations.NortatraSystem;
import com.drarifen.universal.dev2018.utilities.SabianUtilities;
import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;
import com.gc.materialdesign.views.ButtonFlat;
import com.skydoves.powermenu.CustomPowerMenu;
import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.OnMenuItemClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.joda.time.DateTime;

/**
 * Dialog styled by UwanjaniAddReportModalStyle; all state lives in the fields below and is rebuilt
 * each time onCreate runs.
 */
public class NewMessageModal extends Dialog{
    /**
     * Request code passed to startActivityForResult for camera captures; the activity's
     * onActivityResult must match it and then call addPhotoItem() with no arguments.
     */
    public static final int INTENT_ADD_MESSAGE_PHOTO = 10101;
    private OnModalListener onModalListener;
    private ButtonFlat btnCancel;
    private TextView txtTitle;
    private EditText edMessage,edSubject;
    /**
     * Filled only when send is tapped, so getMessage reflects the text at that moment rather than
     * later edits.
     */
    private String message,subject;
    private ViewGroup vgBodyContainer,vgLoader;
    private TextView txtLoaderText;
    private SoftKeyboard softKeyboard;
    private ViewGroup editContainer;

    private RecyclerView rclImages;
    private  ViewGroup imagesContainer;
    private ArrayList<PhotoItem> photoItems;
    private PhotoItemAdapter adapter;
    /**
     * Tracks whether imagesContainer is currently shown, which the add and close paths keep equal
     * to photoItems being non-empty.
     */
    private boolean boxedPhotoSliderActive = false;
    private ImageView imgSend, imgAttach;
    private CustomPowerMenu photoMenu;
    private NortatraPermissions per;
    /**
     * Set by takePhoto() just before launching the camera and read by addPhotoItem(); each new
     * capture overwrites it, so results must be added before the next capture starts.
     */
    private Uri currentPhotoUri;
    private Activity activity;


    /**
     * The context is cast to Activity, so passing any other Context throws ClassCastException; the
     * activity is needed for permission requests, startActivityForResult and ImagePicker.
     */
    public NewMessageModal(Context context) {
        super(context,R.style.UwanjaniAddReportModalStyle);
        this.activity = (Activity)context;
        NortatraSystem.init(getContext().getApplicationContext());

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this has to come before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_modal_new_message);
        initElements();
    }
    private void initElements()
    {
        per = new NortatraPermissions(activity);
        rclImages =  findViewById(R.id.rcl_ModalReportImages);
        // The strip's parent is what gets shown or hidden by photo count, so everything inside
        // that container toggles together.
        ViewGroup imagesContainer = (ViewGroup)rclImages.getParent();

        this.imagesContainer = imagesContainer;
        imgSend = findViewById(R.id.img_ModalReportSendButton);
        imgAttach = findViewById(R.id.img_ModalReportAttachImagesButton);
        txtTitle = findViewById(R.id.txv_modalNewMessageTitle);
        edMessage = findViewById(R.id.edt_ModalReport);
        edSubject = findViewById(R.id.edt_ModalMessageSubTitle);
        vgBodyContainer = findViewById(R.id.rllReportMarketingBodyContainer);
        btnCancel = findViewById(R.id.mdb_NewReportMarketingCancel);

        vgLoader = findViewById(R.id.vg_ModalReportsLoader);
        txtLoaderText = findViewById(R.id.sct_ModalReportLoaderText);
        editContainer = findViewById(R.id.ll_ModalReportHeaderContainer);
        initPhotoMenuChooser();

        // Only the message field gets the Roboto face; the subject keeps the layout's font.
        edMessage.setTypeface(NortatraSystem.getRobotoTypeface("Regular",true));

        // The adapter shares this list instance, so every insert or removal below is paired with a
        // matching notify call.
        photoItems = new ArrayList<>();
        adapter = new PhotoItemAdapter(photoItems);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL,false);
        rclImages.setLayoutManager(linearLayoutManager);
        rclImages.addItemDecoration(new HorizontalMarginDecoration(getContext().getResources().getDimensionPixelSize(R.dimen.questions_photos_margin), -1));
        rclImages.setAdapter(adapter);

        VectorDrawableCompat vectorDrawableCompat = VectorDrawableCompat.create(getContext().getResources(), R.drawable.vc_send_24dp, null);
        imgSend.setColorFilter(ContextCompat.getColor(getContext(), R.color.uwanjani_theme_color));
        imgSend.setImageDrawable(vectorDrawableCompat);

        vectorDrawableCompat =VectorDrawableCompat.create(getContext().getResources(), R.drawable.vc_add_a_photo_24dp, null);
        imgAttach.setColorFilter(ContextCompat.getColor(getContext(), R.color.uwanjani_theme_color));
        imgAttach.setImageDrawable(vectorDrawableCompat);

        imgSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Snapshot both fields before notifying, since the listener reads them through
                // getMessage.
                message = edMessage.getEditableText().toString();;
                subject = edSubject.getEditableText().toString();
                if(onModalListener!=null)
                    onModalListener.onClickSend(NewMessageModal.this);

            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // The dialog is dismissed first, so the listener receives an already-closed dialog
                // whose keyboard callback is unregistered.
                dismiss();
                if(onModalListener!=null)
                    onModalListener.onCancelClick(NewMessageModal.this);
            }
        });

        imgAttach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePhoto();
            }
        });

        // Hide the photo strip while the soft keyboard is showing
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SoftKeyboard watches editContainer; its callbacks toggle only rclImages, leaving
        // imagesContainer's own visibility untouched.
        softKeyboard = new SoftKeyboard(editContainer,imm);
        softKeyboard.setSoftKeyboardCallback(new SoftKeyboard.SoftKeyboardChanged() {
            @Override
            public void onSoftKeyboardHide() {
                rclImages.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSoftKeyboardShow() {
                rclImages.setVisibility(View.GONE);
            }
        });
    }

    private void initPhotoMenuChooser() {
        // Two-entry popup whose items carry their own action; "Choose From Gallery" routes to the
        // picker through takePhoto(true).
        photoMenu = new CustomPowerMenu.Builder<>(getContext(),new SabianMenuPopUpAdapter())
                .addItem(new SabianMenuPopUpItem("Take Picture",R.drawable.vc_add_a_photo_24dp,new SabianMenuPopUpItem.OnMenuItemSelected() {
                    @Override
                    public void OnSelect(SabianMenuPopUpItem item) {
                        takePhoto();
                    }
                }))
                .addItem(new SabianMenuPopUpItem("Choose From Gallery",R.drawable.vc_add_to_photos_24dp,new SabianMenuPopUpItem.OnMenuItemSelected() {
                    @Override
                    public void OnSelect(SabianMenuPopUpItem item) {
                        takePhoto(true);
                    }
                }))
                .setMenuRadius(10f)
                .setMenuShadow(10f)
                .setAnimation(MenuAnimation.SHOWUP_TOP_LEFT)
                .setShowBackground(false)
                .setOnMenuItemClickListener(new OnMenuItemClickListener<SabianMenuPopUpItem>() {
                    @Override
                    public void onItemClick(int position, SabianMenuPopUpItem item) {
                        // Runs the item's own action, then records the selection and closes the
                        // popup.
                        item.getOnMenuItemSelected().OnSelect(item);
                        photoMenu.setSelectedPosition(position);
                        photoMenu.dismiss();
                    }
                }).build();
    }

    public void addPhotoItem(Image image)
    {
        SabianUtilities.WriteLog(image.getPath()+" photo selected");
        Uri uri = Uri.fromFile(new File(image.getPath()));
        PhotoItem photoItem = new PhotoItem(uri);
        photoItem.setOnImageActionListener(new PhotoItem.OnImageActionListener()
        {
            @Override
            public void onImageClose(PhotoItem photoItem)
            {
                // The index is read before removal so notifyItemRemoved gets the old slot; with
                // three items, closing the middle one notifies position 1.
                int pos = photoItems.indexOf(photoItem);
                photoItems.remove(photoItem);
                adapter.notifyItemRemoved(pos);
                // Removing the last photo hides the whole strip container again.
                boxedPhotoSliderActive = photoItems.size() > 0;
                if(!boxedPhotoSliderActive)
                    imagesContainer.setVisibility(View.GONE);
            }
        }).setDateTaken(DateTime.now()).setUseGlide(true);

        // Newest photo goes first, so the lookup below yields 0 and the strip scrolls back to its
        // start.
        photoItems.add(0, photoItem);
        int position = photoItems.indexOf(photoItem);
        adapter.notifyItemInserted(position);
        if(position!=-1)
            rclImages.smoothScrollToPosition(position);
        // The first photo added reveals the container; later ones only insert.
        if(!boxedPhotoSliderActive) {
            imagesContainer.setVisibility(View.VISIBLE);
            boxedPhotoSliderActive=true;
        }
    }

    /**
     * Adds the camera result stored in currentPhotoUri; unlike the picker overload, it doesn't
     * enable Glide loading.
     */
    public void addPhotoItem()
    {
        PhotoItem photoItem = new PhotoItem(currentPhotoUri);
        photoItem.setOnImageActionListener(new PhotoItem.OnImageActionListener() {
            @Override
            public void onImageClose(PhotoItem photoItem)
            {
                int pos = photoItems.indexOf(photoItem);
                photoItems.remove(photoItem);
                adapter.notifyItemRemoved(pos);
                boxedPhotoSliderActive = photoItems.size() > 0;
                if(!boxedPhotoSliderActive)
                    imagesContainer.setVisibility(View.GONE);
            }
        }).setDateTaken(DateTime.now());
        photoItems.add(0, photoItem);

        int position = photoItems.indexOf(photoItem);
        adapter.notifyItemInserted(position);
        if(position!=-1)
            rclImages.smoothScrollToPosition(position);
        if(!boxedPhotoSliderActive) {
            imagesContainer.setVisibility(View.VISIBLE);
            boxedPhotoSliderActive=true;
        }
    }

    /**
     * false delegates to the camera path; true opens the gallery picker.
     */
    private void takePhoto(boolean allPhotosFromGallery) {
        if(!allPhotosFromGallery)
        {
            takePhoto();
            return;
        }

        // Both camera and storage permission are required even for the gallery; each missing one
        // is requested and the method returns, so the user has to tap again once it is granted.
        if(!per.hasPermissionForCamera()){
            per.requestPermissionForCamera(null);
            return;
        }
        if(!per.hasPermissionForExternalStorage(null)){
            per.requestPermissionForExternalStorage();
            return;
        }
        NortatraSystem.init(activity.getApplicationContext());
        ImagePicker imagePicker =  ImagePicker.create(activity)
                .folderMode(true)
                .toolbarFolderTitle("Attach Message Photos")
                .toolbarImageTitle("Tap to select")
                .toolbarArrowColor(Color.WHITE)
                .multi().limit(10)
                .showCamera(false)
                .imageFullDirectory(NortatraSystem.getPhotosDirectoryPath())
                .theme(R.style.UwanjaniImagePickerTheme)
                .enableLog(false);
        imagePicker.start();
    }

    private void takePhoto() {

        if(!per.hasPermissionForCamera()){
            per.requestPermissionForCamera(null);
            return;
        }
        if(!per.hasPermissionForExternalStorage(null)){
            per.requestPermissionForExternalStorage();
            return;
        }
        NortatraSystem.init(activity.getApplicationContext());
        // Name is the photos directory path plus a "yyyy-MM-dd_hhmmss" stamp and ".jpg"; hh is the
        // 12-hour field, so the time part is always six digits.
        String photoName = NortatraSystem.getPhotosDirectoryPath() +
                android.text.format.DateFormat.format("yyyy-MM-dd_hhmmss", new Date()).toString()  +".jpg";
        File file = new File(photoName);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // FileProvider only returns a URI if this authority is declared in the manifest and the
        // file's directory is covered by its paths configuration; otherwise it throws
        // IllegalArgumentException.
        currentPhotoUri = FileProvider.getUriForFile(getContext(),
                "com.drarifen.universal.provider", file);
        // Older platforms need the URI grant attached to the intent explicitly
        if (Build.VERSION.SDK_INT <= 21) {
            // setClipData exists only from API 16, so older devices rely on the grant flags alone.
            if (Build.VERSION.SDK_INT >= 16) {
                intent.setClipData(ClipData.newRawUri("", currentPhotoUri));
            }
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // With EXTRA_OUTPUT the camera writes the full image to this URI, which is why the result
        // is later read from currentPhotoUri rather than from the returned intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, currentPhotoUri);
        activity.startActivityForResult(intent, INTENT_ADD_MESSAGE_PHOTO);

    }

    @Override
    public void show() {
        // Attributes are copied and widened to full screen, but applied only after super.show,
        // once the window is up.
        WindowManager.LayoutParams wmlp  = new WindowManager.LayoutParams();
        wmlp.copyFrom(getWindow().getAttributes());
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        super.show();
        // Clearing these flags lets the dialog's EditTexts take focus and raise the soft keyboard.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getWindow().setAttributes(wmlp);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Animation animShow = AnimationUtils.loadAnimation(getContext(),R.anim.modal_popup_show);
        vgBodyContainer.startAnimation(animShow);
        if(onModalListener!=null)
            onModalListener.onOpen(this);
    }
    /**
     * Joins subject and message as "subject : message"; for example subject "Leave" and message
     * "Back soon" give "Leave : Back soon", and an empty subject gives just the message.
     */
    public String getMessage()
    {
        StringBuilder stringBuilder = new StringBuilder();
        if(! SabianUtilities.IsStringEmpty(subject)) {
            stringBuilder.append(subject);
            stringBuilder.append(" ");
            stringBuilder.append(":");
            stringBuilder.append(" ");
        }
        stringBuilder.append(message);
        return stringBuilder.toString();
    }


    public interface OnModalListener{
        void onOpen(NewMessageModal modal);
        void onCancelClick(NewMessageModal modal);
        void onClickSend(NewMessageModal modal);
    }
    /**
     * Returns this so the listener can be chained onto construction.
     */
    public NewMessageModal setOnModalListener( OnModalListener onModalListener)
    {
        this.onModalListener = onModalListener;
        return this;
    }

    /**
     * Sets the text, then shows the overlay; usable while the listener handles a send.
     */
    public void showLoader(String LoaderText) {
        this.txtLoaderText.setText(LoaderText);
        showLoader();
    }
    public void showLoader() {
        if(this.vgLoader.getVisibility()!= View.VISIBLE)
            this.vgLoader.setVisibility(View.VISIBLE);

    }

    /**
     * Changes the text without touching visibility, so it can update an overlay that is already
     * showing.
     */
    public void updateLoader(String text) {
        this.txtLoaderText.setText(text);
    }

    public void hideLoader() {
        this.vgLoader.setVisibility(View.GONE);
    }

    /**
     * Returns the live list shared with the adapter, not a copy, so changes made by the caller
     * also change what the strip holds without any notify.
     */
    public ArrayList<PhotoItem> getPhotoItems()
    {
        return photoItems;
    }

    @Override
    public void dismiss() {
        // Unregisters the keyboard callback so it stops toggling the strip after the dialog
        // closes.
        softKeyboard.unRegisterSoftKeyboardCallback();
        super.dismiss();
    }
}
