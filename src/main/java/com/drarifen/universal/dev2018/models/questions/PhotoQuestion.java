/*
 * Implements a survey question that collects photos. The constructor rebuilds earlier photos from
 * the local SQLite draft and media tables. The Holder inflates the row and lets the user take or
 * pick pictures through a PhotoActivity host. PhotoSyncer base64-encodes each new image in the
 * background and inserts it into Dev2018_Media before adding it to the in-memory lists. Three
 * parallel collections (photoUris, photoIDS and pItems) track the same photos and are kept in step
 * by addPhoto and deletePhoto. buildSurveyMedia later turns them into DrarifenSurveyResponseMedia
 * records, and render must run before refresh, showErrorMessage or hideErrorMessage, which use the
 * holder it creates.
 */
package com.drarifen.universal.dev2018.models.questions;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.drarifen.universal.R;
import com.drarifen.universal.dev2018.controls.recyclerview.HorizontalMarginDecoration;
import com.drarifen.universal.dev2018.database.DrarifenDBHelper;
import com.drarifen.universal.dev2018.helpers.DrarifenHelper;
import com.drarifen.universal.dev2018.helpers.GlobalVars;
import com.drarifen.universal.dev2018.modals.SabianListModal;
import com.drarifen.universal.dev2018.models.DrarifenSurveyQuestion;
import com.drarifen.universal.dev2018.models.DrarifenSurveyResponse;
import com.drarifen.universal.dev2018.models.DrarifenSurveyResponseMedia;
import com.drarifen.universal.dev2018.models.questions.utilities.BaseQuestionHolder;
import com.drarifen.universal.dev2018.operations.NortatraPermissions;
import com.drarifen.universal.dev2018.utilities.DrarifenUtility;
import com.drarifen.universal.dev2018.utilities.PhotoActivity;
import com.drarifen.universal.dev2018.utilities.SabianUtilities;
import com.drarifen.universal.dev2018.utilities.picasso.PicassoHelper;
import com.google.common.base.Joiner;
import com.google.gson.Gson;
import com.squareup.picasso.RequestCreator;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

public class PhotoQuestion extends BaseQuestion {


    //region Variables
    public static final String CONTROL_TYPE = "Photo";
    /**
     * Written into, and filtered on, the MediaType column of Dev2018_Media so that photo rows are
     * kept apart from other media rows in the same table.
     */
    public static final String MEDIA_TYPE = "image";
    public static final int PHOTO_CAPTURE_INTENT = 100;
    /**
     * Request code handed to PhotoActivity.takePicture when a picture is taken from the capture
     * button or the chooser modal.
     */
    public static final int PHOTO_CAPTURE_INTENT_WITH_PHOTO_ACTIVITY = 1020;
    public static final int PHOTO_DECODE_QUALITY = 10;
    /**
     * Ids of the two entries in the chooser modal; the selection listener compares the picked
     * item's id against these to decide between gallery and camera.
     */
    private static final int OPTION_CHOOSE_FROM_GALLERY = 101;
    private static final int OPTION_TAKE_PICTURE = 102;
    public static final int PHOTO_QUESTION_ID = -20;
    public Uri currentPhotoUri;
    public static final int PHOTO_ID = 128;
    /**
     * Set by render and replaced by bind; stays null until one of them runs, and refresh,
     * deletePhoto and the error-message methods dereference it.
     */
    private Holder holder;
    /**
     * URI strings of the photos; when isLocal is set, buildSurveyMedia sends these strings instead
     * of encoded image data.
     */
    private ArrayList<String> photoUris = new ArrayList<>();
    /**
     * Row ids of the photos in Dev2018_Media; buildSurveyMedia uses them to read the encoded data
     * back and stores them as response.mediaIDS.
     */
    private ArrayList<Integer> photoIDS = new ArrayList<>();
    private transient ArrayList<String> photoData = new ArrayList<>();

    /**
     * Items shown in the slider; equality is by URI only, so lookups and duplicate checks ignore
     * the id.
     */
    private ArrayList<PhotoItem> pItems = new ArrayList<>();
    //endregion

    //region Constructors
    public PhotoQuestion() {
    }

    public PhotoQuestion(DrarifenSurveyQuestion question) {
        super(question);
        setMedia(true);
        setSkippable(false);
        // Seeds photoIDS from the media ids already attached to the question's response, if any.
        if (this.question.response != null) {
            if (this.question.response.mediaIDS != null) {
                Integer[] mids = this.question.response.mediaIDS;
                photoIDS = new ArrayList<>();
                photoIDS.addAll(Arrays.asList(mids));
            }
        }

        // Loads photos stored for this questionnaire in the drafts table; it clears photoIDS and
        // photoUris first, so those lists end up holding only what the database returns.
        initSavedPhotos(true);
        Log.e("Dev2018_Questions", "Photos Questionnaire ID is " + getQuestion().QuestionnaireID);
    }

    /**
     * Reads a JSON array of media ids from the MediaData column of this questionnaire's row in the
     * draft or queue table, then loads the matching image rows from Dev2018_Media. It returns
     * early with the lists empty when there is no row, an empty column, a decode failure or no
     * matching media.
     */
    private void initSavedPhotos(boolean isDraft) {
        String table = isDraft ? "Dev2018_Drafts" : "Dev2018_QueuedQuestions";
        photoUris.clear();
        photoIDS.clear();

        SQLiteDatabase sql = DrarifenDBHelper.getSdb().getWritableDatabase();
        String[] args = new String[]{getQuestion().QuestionnaireID + ""};
        // Counting first means moveToFirst below only runs when at least one row exists for this
        // questionnaire.
        long draftNum = DatabaseUtils.queryNumEntries(sql, table, "QuestionnaireID=?", args);

        if (draftNum <= 0) {
            Log.e("Dev2018_Photos", "No local questionnaire draft found for Questionnaire id " + getQuestion().QuestionnaireID);
            return;
        }

        Integer[] mediaIDS = new Integer[0];
        Cursor c = null;
        boolean isConvertDraft = false;
        try {
            c = sql.rawQuery("select MediaData from " + table + " where QuestionnaireID=?", args);
            // Only the first matching row is read, even if several rows share the questionnaire
            // id.
            c.moveToFirst();
            String mediaJson = c.getString(c.getColumnIndex("MediaData"));
            if(DrarifenUtility.isStringEmpty(mediaJson)) {
                Log.e("Dev2018_Photos", "No photos found for Questionnaire id " + getQuestion().QuestionnaireID);
                isConvertDraft = false;
            } else {
                // For example, a stored value of "[3,7]" decodes to the ids 3 and 7.
                mediaIDS = new Gson().fromJson(mediaJson, Integer[].class);
                isConvertDraft = true;
            }
        } catch (Exception e) {
            Log.e("Dev2018_Photos", "Unable to decode photos for " + getQuestion().QuestionnaireID);
            Log.e("Dev2018_Photos", "Decode Error found for " + mediaData + " which is " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        // Set only when the JSON decoded, so an empty column or any failure while reading stops
        // here without touching the media table.
        if (!isConvertDraft) {
            return;
        }

        // Ids 3 and 7 give "3,7", making the selection "_id in (3,7) and MediaType=?"; the values
        // come from Gson as Integers, so only numbers go into the SQL text.
        String joinedMediaIDs = Joiner.on(",").join(mediaIDS);

        String mediaSelection = "_id in (" + joinedMediaIDs + ") and MediaType=?";
        String[] mediaSelectionArgs = new String[]{MEDIA_TYPE};

        c = null;
        try {
            // Counting first lets the method return before opening a cursor when none of the ids
            // match a photo row.
            long mediaCount = DatabaseUtils.queryNumEntries(sql, "Dev2018_Media", mediaSelection, mediaSelectionArgs);

            if (mediaCount <= 0) {
                Log.e("Dev2018_Photos", "No media data ids found under " + joinedMediaIDs);
                return;
            }

            c = sql.rawQuery("select _id,MediaUri from Dev2018_Media where " + mediaSelection, mediaSelectionArgs);
            // Each row is appended to all three collections together, so their entries stay
            // aligned for the same photo.
            while (c.moveToNext()) {
                String mediaUri = c.getString(c.getColumnIndex("MediaUri"));
                int pid = c.getInt(c.getColumnIndex("_id"));
                photoUris.add(mediaUri);
                photoIDS.add(pid);
                pItems.add(new PhotoItem().setID(pid).setUri(Uri.parse(mediaUri)));
            }
            Log.e("Dev2018_Photos", draftNum + " photos found in db");
        } catch (Exception e) {

        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Stores the activity that is later used for toasts, permission checks and the PhotoActivity
     * casts in the holder.
     */
    public PhotoQuestion(Activity activity, DrarifenSurveyQuestion question) {
        this(question);
        this.activity = activity;
    }
    //endregion

    //region Render And Bind Logic
    @Override
    public PhotoQuestion getInstance(DrarifenSurveyQuestion question) {
        // Builds a fresh question from the given data; the instance has no activity attached.
        return new PhotoQuestion(question);
    }

    @Override
    public BaseQuestionHolder render(ViewGroup parent, int viewType) {
        // The holder is kept on the question so that later refresh and error calls can reach the
        // views.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_question_photo, parent, false);
        holder = new Holder(view, parent.getContext());
        return holder;
    }

    @Override
    public void bind(BaseQuestionHolder baseHolder, Object item, int position) {
        baseHolder.getItemViewType();
        // The cast assumes the holder was produced by render on this class.
        Holder holder = (Holder) baseHolder;
        this.holder = holder;
        holder.bind(question, position);
    }
    //endregion

    //region Ui Events
    public void refresh() {
        // Needs render or bind to have run first; refresh rebuilds the views and rebinds the
        // current question.
        holder.refresh();
    }
    //endregion

    //region Ui Control Methods
    @Override
    public void reset() {
        // Guarded because reset can be called before any view exists.
        if (holder != null) {
            holder.reset();
        }
    }

    @Override
    public void showErrorMessage() {
        holder.showErrorMessage();
    }

    @Override
    public void hideErrorMessage() {
        holder.hideErrorMessage();
    }
    //endregion

    @Deprecated
    public PhotoQuestion addPhoto(String photoUri) {
        // Appends without a duplicate check, so the same URI string can appear more than once in
        // photoUris.
        try {
            photoUris.add(photoUri);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Dev2018_IO", e.getMessage());
            Toast.makeText(activity, "Could not add photo. Please try again", Toast.LENGTH_SHORT).show();
        }

        return this;
    }

    @Deprecated
    public PhotoQuestion addPhoto(int id) {
        // Compared by value through the boxed Integer, so an id already in the list is not added
        // twice.
        if (!photoIDS.contains(id)) {
            photoIDS.add(id);
        }
        return this;
    }

    /**
     * Keeps all three collections in step for one photo. pItems is deduplicated by URI alone, so
     * re-adding a known URI with a new id updates photoIDS but leaves pItems unchanged.
     */
    public PhotoQuestion addPhoto(String str, int id) {
        addPhoto(str);
        addPhoto(id);

        Uri uri = Uri.parse(str);
        PhotoItem photoItem = new PhotoItem().setUri(uri).setID(id);
        if (!pItems.contains(photoItem)) {
            pItems.add(photoItem);
        }
        return this;
    }

    @Deprecated
    public PhotoQuestion deletePhoto(Uri uri) {
        // Deletes every Dev2018_Media row with this URI. In memory it removes only the URI string;
        // photoIDS and pItems are left as they are.
        SQLiteDatabase sql = DrarifenDBHelper.getSdb().getWritableDatabase();
        int deleted = sql.delete("Dev2018_Media", "MediaUri=?", new String[]{uri.toString()});
        Log.e("Dev2018_Photos", deleted + " photos deleted");
        if (deleted > 0) {
            photoUris.remove(uri.toString());
        }
        holder.refresh();
        return this;
    }

    /**
     * Removes the photo from the in-memory lists only; the Dev2018_Media row is not deleted here.
     */
    public PhotoQuestion deletePhoto(Uri uri, int photoID) {
        photoUris.remove(uri.toString());
        // Integer.valueOf selects List.remove(Object), which removes the id by value, rather than
        // remove(int), which would treat the id as an index.
        photoIDS.remove(Integer.valueOf(photoID));
        // A PhotoItem carrying only the URI is enough to find the entry, because PhotoItem.equals
        // compares URIs.
        PhotoItem itemToDelete = new PhotoItem().setUri(uri);
        int pos = pItems.indexOf(itemToDelete);
        Log.e("Dev2018_Photos", "Photos del idx " + pos);
        pItems.remove(pos);
        questions.indexOf(this);
        holder.refresh();
        return this;
    }

    /**
     * Saves picked images off the UI thread. onPreExecute shows a loading dialog, doInBackground
     * encodes and inserts every URI inside one transaction, and onPostExecute adds the saved items
     * to the question and refreshes the view. Processing stops at the first photo that fails.
     */
    private class PhotoSyncer extends AsyncTask<ArrayList<Uri>, Void, ArrayList<PhotoItem>> {

        private boolean isSuccess = true;
        private Exception thrown;
        private String errorMessage;
        private int PhotoID;
        /**
         * One writable database handle per task, used for the transaction and the inserts in
         * doInBackground.
         */
        SQLiteDatabase sql = DrarifenDBHelper.getSdb().getWritableDatabase();

        @Override
        protected void onPreExecute() {
            Log.e("Dev2018_Async", "Starting to load photo");
            DrarifenUtility.showLoadingDialog("Processing photo...");
        }

        @Override
        protected void onPostExecute(ArrayList<PhotoItem> photoItems) {
            DrarifenUtility.hideLoadingDialog();
            // On failure, doInBackground returns null, so returning here after the message also
            // avoids iterating a null list.
            if (!isSuccess) {
                SabianUtilities.DisplayMessage(activity, "Failed to take photo " + errorMessage);
                return;
            }

            // Each saved item carries the URI string as its source; addPhoto parses it back into a
            // Uri for pItems.
            for (PhotoItem photoItem : photoItems) {
                addPhoto(photoItem.getSource(), photoItem.getID());
            }

            refresh();
        }

        @Override
        protected ArrayList<PhotoItem> doInBackground(ArrayList<Uri>... params) {
            ArrayList<Uri> uris = params[0];
            ArrayList<PhotoItem> savedPhotos = new ArrayList<>();
            int photosDone = 0;

            // All inserts of this batch commit together only if every photo succeeds.
            sql.beginTransaction();
            int totalPhotos = uris.size();
            for (Uri uri : uris) {

                try {
                    photosDone++;

                    try {
                        Log.e("Dev2018_MediaAsync", String.format("Encoding %d of %d photos in progress", photosDone, totalPhotos));
                        final byte[] photoBytes = SabianUtilities.getImageBytesFromUri(activity, uri, true, 50);
                        final String[] photoStr = new String[1];
                        // The encoding runs on a separate thread that is joined immediately, so
                        // the loop still waits for each photo; an interrupted join is caught
                        // below.
                        Thread itemThread = new Thread(() -> {
                            photoStr[0] = Base64.encodeToString(photoBytes, Base64.DEFAULT);
                        });

                        itemThread.start();
                        itemThread.join();
                        Log.e("Dev2018_MediaAsync", String.format("Encoded %d of %d photos", photosDone, totalPhotos));

                        ContentValues values = new ContentValues();
                        values.put("QuestionnaireID", getQuestion().QuestionnaireID);
                        values.put("QuestionID", getQuestionID());
                        values.put("MediaData", photoStr[0]);
                        values.put("MediaUri", uri.toString());
                        values.put("MediaType", MEDIA_TYPE);

                        // insertOrThrow raises SQLException instead of returning -1, which the
                        // catch below turns into a failed batch; the returned row id becomes the
                        // photo id.
                        long pid = sql.insertOrThrow("Dev2018_Media", null, values);
                        PhotoID = (int) pid;
                        // Built from the source string, so getUri is null on these items until
                        // addPhoto turns the source into a Uri.
                        savedPhotos.add(new PhotoItem(uri.toString()).setID(PhotoID));
                        Log.e("Dev2018_MediaAsync", String.format("Encoded and stored %d of %d photos", photosDone, totalPhotos));
                        // Success is recorded for each photo in turn, so the flag reflects the
                        // last photo processed.
                        isSuccess = true;
                    } catch (FileNotFoundException e) {
                        Log.e("Dev2018_Media", "Error encoding photo : Could not find media " + e.getMessage());
                        isSuccess = false;
                        errorMessage = e.getMessage();
                        thrown = e;
                    } catch (SQLException e) {
                        Log.e("Dev2018_Media", "Error encoding photo : Could not store media " + e.getMessage());
                        isSuccess = false;
                        errorMessage = e.getMessage();
                        thrown = e;
                    } catch (InterruptedException e) {
                        Log.e("Dev2018_Media", "Error encoding photo : Could not convert media " + e.getMessage());
                        isSuccess = false;
                        errorMessage = e.getMessage();
                        thrown = e;
                    } catch (Exception e) {
                        isSuccess = false;
                        errorMessage = e.getMessage();
                        thrown = e;
                        SabianUtilities.WriteLog("Dev2018_Media : Error getting photo " + e.getMessage());
                        e.printStackTrace();
                    }
                } finally {
                    // The transaction is ended without being marked successful, so the inserts of
                    // earlier photos in the same batch are rolled back before the loop stops.
                    if (!isSuccess) {
                        sql.endTransaction();
                        break;
                    }
                }
            }

            // Reached with isSuccess still true only when every photo was encoded and inserted.
            if (isSuccess) {
                sql.setTransactionSuccessful();
                sql.endTransaction();
                return savedPhotos;
            } else {
                return null;
            }
        }
    }

    /**
     * Binds each PhotoItem in the list it was given to one thumbnail row of the horizontal slider.
     */
    private class PhotoItemAdapter extends RecyclerView.Adapter<PhotoItemHolder> {

        private ArrayList<PhotoItem> items;

        public PhotoItemAdapter(ArrayList<PhotoItem> items) {
            this.items = items;
        }

        @Override
        public PhotoItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_question_photo_item, parent, false);
            PhotoItemHolder holder = new PhotoItemHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(PhotoItemHolder holder, int position) {
            PhotoItem item = items.get(position);
            holder.loadItem(item);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * One slider thumbnail with a red cancel icon that removes the photo from the question.
     */
    private class PhotoItemHolder extends RecyclerView.ViewHolder {

        private ImageView img;
        private ImageView imgClose;

        public PhotoItemHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.img_HolderQuestionPhotoItem);
            imgClose = itemView.findViewById(R.id.img_HolderQuestionPhotoItemRemove);
            imgClose.setImageDrawable(VectorDrawableCompat.create(activity.getResources(), R.drawable.vc_cancel_24dp, null));
            imgClose.setColorFilter(ContextCompat.getColor(activity, R.color.google_red));
        }

        public void loadItem(PhotoItem item) {
            RequestCreator rc = null;
            // Prefers the Uri and falls back to the source string; items rebuilt from a saved
            // AnswerValue carry only a source.
            if(item.getUri() != null) {
                rc = PicassoHelper.getInstance(itemView.getContext()).load(item.getUri());
            } else {
                rc = PicassoHelper.getInstance(itemView.getContext()).load(item.getSource());
            }

            // centerCrop with fit scales each image to fill the thumbnail's measured size.
            rc.centerCrop().fit().into(img);

            // In view mode the remove button is hidden, so photos cannot be removed.
            if (isView) {
                imgClose.setVisibility(View.GONE);
            } else {
                imgClose.setVisibility(View.VISIBLE);
            }
            // Removes the photo through deletePhoto, which also refreshes the holder so the slider
            // is rebuilt.
            imgClose.setOnClickListener((v) -> {
                deletePhoto(item.getUri(), item.getID());
            });
        }
    }

    /**
     * Value holder for one photo: a Uri, a source string and the Dev2018_Media row id. equals and
     * hashCode use only the Uri, so two items with the same Uri but different ids are equal, and
     * any two items with no Uri are also equal.
     */
    private class PhotoItem {
        private Uri uri;

        public PhotoItem(Uri uri) {
            this.uri = uri;
        }

        public PhotoItem(String source) {
            this.source = source;
        }

        public PhotoItem() {
        }

        public String getSource() {
            return source;
        }

        public PhotoItem setSource(String source) {
            this.source = source;
            return this;
        }

        private String source;
        private int ID;

        public Uri getUri() {
            return uri;
        }

        public PhotoItem setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public int getID() {
            return ID;
        }

        public PhotoItem setID(int ID) {
            this.ID = ID;
            return this;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            PhotoItem item = (PhotoItem) o;

            return getUri() != null ? getUri().equals(item.getUri()) : item.getUri() == null;
        }

        @Override
        public int hashCode() {
            return getUri() != null ? getUri().hashCode() : 0;
        }
    }

    /**
     * Row view for the question. It wires the capture button to the camera or gallery flow and
     * fills the horizontal slider from pItems. In view mode it shows only the title with a photo
     * count.
     */
    private class Holder extends BaseQuestionHolder {
        private View view;
        private TextView txtTitle;
        private TextView txtImage;
        private ViewGroup photoContainer;
        private ImageView imgCaptureButton;
        private ImageView imgHolder;
        private Context context;
        private TextView txtErrorMessage;
        private RecyclerView rclPhotos;
        private PhotoItemAdapter adapter;
        private ArrayList<PhotoItem> items;

        public Holder(View itemView, Context context) {
            super(itemView);
            this.view = itemView;
            this.context = context;
            initElements();
        }

        /**
         * Looks up the views again and binds with position -1, since the position is not needed to
         * redraw the list.
         */
        public void refresh() {
            initElements();
            bind(PhotoQuestion.this.question, -1);
        }

        /**
         * Looks up the views, sets up the horizontal slider with margin decoration, and attaches
         * the capture-button handler that checks permissions before opening the camera or gallery
         * flow.
         */
        private void initElements() {

            NortatraPermissions permissions = new NortatraPermissions(activity);

            txtTitle = view.findViewById(R.id.txt_HolderQuestionTitle);
            photoContainer = view.findViewById(R.id.ll_HolderQuestionPhoto);
            imgCaptureButton = view.findViewById(R.id.img_HolderQuestionPhotoImageBtn);
            imgHolder = view.findViewById(R.id.img_HolderQuestionPhotoCaptureImage);
            txtImage = view.findViewById(R.id.txt_HolderQuestionPhotoTitle);
            rclPhotos = view.findViewById(R.id.rcl_HolderQuestionPhotoSlider);
            txtErrorMessage = view.findViewById(R.id.txt_HolderQuestionErrorMessage);
            LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            rclPhotos.setLayoutManager(manager);
            int margin = context.getResources().getDimensionPixelSize(R.dimen.questions_photos_margin);
            rclPhotos.addItemDecoration(new HorizontalMarginDecoration(margin, -1));

            imgCaptureButton.setOnClickListener((View view) -> {

                // Camera permission is checked first, then storage; each missing grant is
                // requested and the click ends, so the user must tap again after granting.
                if (!permissions.hasPermissionForCamera()) {
                    permissions.requestPermissionForCamera(null);
                    return;
                }

                if (!permissions.hasPermissionForExternalStorage(null)) {
                    permissions.requestPermissionForExternalStorage();
                    return;
                }

                // When gallery selection is allowed, a modal offers both options; otherwise the
                // camera opens directly.
                if (PhotoQuestion.this.question.isAllowMediaSelectionFromGallery()) {

                    SabianListModal modal = new SabianListModal(activity);
                    modal.setTitle("Choose Option")
                            .setEnableSearch(false)
                            .addListItem(new SabianListModal.ListItem(OPTION_CHOOSE_FROM_GALLERY, "Choose From Gallery"))
                            .addListItem(new SabianListModal.ListItem(OPTION_TAKE_PICTURE, "Take Picture"));

                    modal.setOnListItemSelectedListener((item, modal1) -> {

                        if (item.getID() == OPTION_CHOOSE_FROM_GALLERY) {
                            choosePicture();
                        }

                        if (item.getID() == OPTION_TAKE_PICTURE) {
                            takePictureWithPhotoActivity();
                        }
                    });
                    modal.show();
                } else {
                    takePictureWithPhotoActivity();
                }
            });

            VectorDrawableCompat drawable = VectorDrawableCompat.create(context.getResources(), R.drawable.vc_add_a_photo_24dp, null);
            imgCaptureButton.setImageDrawable(drawable);
            imgCaptureButton.setColorFilter(ContextCompat.getColor(context, R.color.dev2018_current_menu_color));
        }

        /**
         * The host activity must implement PhotoActivity, or an IllegalStateException is thrown.
         * The single returned Uri is wrapped in a list so PhotoSyncer can handle it like a batch.
         */
        private void takePictureWithPhotoActivity() {
            if(!(activity instanceof PhotoActivity)) {
                throw new IllegalStateException("Activity must implement PhotoActivity");
            }

            PhotoActivity photoActivity = (PhotoActivity) activity;
            photoActivity.takePicture(PHOTO_CAPTURE_INTENT_WITH_PHOTO_ACTIVITY, (uri, path) -> {
                ArrayList<Uri> uris = new ArrayList<>();
                uris.add(uri);
                new PhotoSyncer().execute(uris);
                return null;
            });
        }

        /**
         * Same host requirement as takePictureWithPhotoActivity; every Uri returned by the picker
         * is copied into one list and saved as a single PhotoSyncer batch.
         */
        private void choosePicture() {

            if(!(activity instanceof PhotoActivity)) {
                throw new IllegalStateException("Activity must implement PhotoActivity");
            }

            PhotoActivity photoActivity = (PhotoActivity) activity;
            photoActivity.choosePicture(uris -> {
                ArrayList<Uri> uriList = new ArrayList<>(uris);
                new PhotoSyncer().execute(uriList);
                return null;
            }, true);
        }

        @Override
        public void bind(DrarifenSurveyQuestion question, int position) {

            if (isView) {
                photoContainer.setVisibility(View.GONE);
                txtTitle.setVisibility(View.VISIBLE);
                txtTitle.setText(PhotoQuestion.this.question.title);

                String formatStr = "%s (No photo)";
                // Built from the current title, so a title "Q" becomes "Q (No photo)" for the
                // empty cases below.
                String message = String.format(formatStr, txtTitle.getText());
                if (isPreview) {
                    if (pItems == null) {
                        txtTitle.setText(message);
                        SabianUtilities.WriteLog("Photo items is null");
                        return;
                    }
                    if (pItems.size() <= 0) {
                        txtTitle.setText(message);
                        SabianUtilities.WriteLog("Photo items is empty");
                        return;
                    }

                    txtTitle.setText(String.format("%s (%d Photos)", txtTitle.getText(), pItems.size()));
                } else {
                    String answer = question.AnswerValue;
                    if (SabianUtilities.IsStringEmpty(answer)) {
                        txtTitle.setText(message);
                        return;
                    }
                    try {
                        // Each saved string becomes a PhotoItem with only a source, which loadItem
                        // then loads directly.
                        String[] saved = SabianUtilities.GetStandardGson().fromJson(answer, String[].class);
                        if (saved.length <= 0) {
                            txtTitle.setText(message);
                            return;
                        }
                        for (String sp : saved) {
                            pItems.add(new PhotoItem(sp));
                        }
                        txtTitle.setText(String.format("%s (%d Photos)", txtTitle.getText(), pItems.size()));
                    } catch (Exception e) {
                        txtTitle.setText(message);
                        SabianUtilities.WriteLog("Could not serialize photo details " + e.getMessage());
                        return;
                    }
                }
            }


            // Three items give "3 photos. Add New"; with none, the button prompts for an optional
            // photo.
            if (pItems.size() > 0) {
                txtImage.setText(pItems.size() + " photos. Add New");
            } else {
                txtImage.setText("Take Photo (Optional)");
            }

            // Sorts by descending row id, so ids 3, 7 and 5 display as 7, 5, 3.
            Collections.sort(pItems, (item1, item2) -> {
                return item2.getID() - item1.getID();
            });
            // The adapter gets a copy, so later changes to pItems show only after the next bind.
            items = new ArrayList<>();
            items.addAll(pItems);
            adapter = new PhotoItemAdapter(items);
            rclPhotos.setAdapter(adapter);

            // A disabled question greys out the title and disables the capture button; view mode
            // is excluded because it has already hidden the photo container.
            if (!question.isEnabled && !isView) {
                int color = ContextCompat.getColor(context, R.color.question_text_box_disabled);
                txtTitle.setTextColor(color);
                imgCaptureButton.setEnabled(false);
            }

            Log.e("Dev2018_Photo", items.size() + " total");
        }

        @Override
        public void showErrorMessage() {
            // Shows the error text held by the outer question.
            txtErrorMessage.setText(PhotoQuestion.this.errorMessage);
            txtErrorMessage.setVisibility(View.VISIBLE);
        }

        @Override
        public void hideErrorMessage() {
            txtErrorMessage.setText("");
            if (txtErrorMessage.getVisibility() == View.VISIBLE) {
                txtErrorMessage.setVisibility(View.GONE);
            }
        }

        public void reset() {

        }
    }

    @Override
    public void buildSurveyMedia() {

        try {

            Map<String, Double> coordinates = DrarifenHelper.getCurrentCoordinates();
            // When no coordinates are returned, the previously stored global latitude and
            // longitude are used unchanged.
            if (coordinates != null) {
                GlobalVars.currentLongitude = coordinates.get("longitude");
                GlobalVars.currentLatitude = coordinates.get("latitude");
            }
        } catch (NullPointerException e) {
            SabianUtilities.WriteLog("Dev2018_Photos A null pointer has prevented us from getting cordinates");
        }

        ArrayList<DrarifenSurveyResponseMedia> mediaDataControl = new ArrayList<>();

        if (photoIDS.size() <= 0) {
            Log.e("Dev2018_Photos", "No photos exist in the pq");
        }

        // Cleared first so that repeated calls do not append the same photos twice.
        mediaData.clear();

        // When not local, the base64 image data is read from the MediaData column of the stored
        // rows; when local, the URI strings are sent instead.
        if (!isLocal) {
            if (photoIDS.size() > 0) {

                Log.e("Dev2018_Questions", "Loading " + photoIDS.size() + " photos from storage");
                Cursor c = null;
                SQLiteDatabase sql = DrarifenDBHelper.getSdb().getWritableDatabase();
                String mediaIDS = "";
                ArrayList<String> dataArgs = new ArrayList<>();

                for (int mid : photoIDS) {
                    dataArgs.add(mid + "");
                }

                // The ids come from an Integer list, so the joined text, for example "3,7", holds
                // only numbers.
                mediaIDS = Joiner.on(",").join(dataArgs);
                try {
                    c = sql.rawQuery("select * from Dev2018_Media where _id in (" + mediaIDS + ")", null);

                    Cursor cCpy = c;
                    // The thread is joined straight away, so the caller blocks until every row has
                    // been read into mediaData before the cursor is closed.
                    Thread t = new Thread(() -> {
                        while (cCpy.moveToNext()) {
                            String data = cCpy.getString(cCpy.getColumnIndex("MediaData"));
                            mediaData.add(data);
                        }
                    });
                    Log.e("Dev2018_QsLoader", "Starting to read image data from database");
                    t.start();
                    t.join();
                    Log.e("Dev2018_QsLoader", "Done reading image data from database");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Log.e("Dev2018_QsLoader", "Failed to read image data from database " + e.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("Dev2018_QsLoader", "Failed to read image data from database " + e.getMessage());
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }

        } else {
            mediaData.addAll(photoUris);
        }

        Log.e("Dev2018_Questions", "Photo data being sent are " + mediaData.size());
        if (!isDraft)
            Log.e("Dev2018_PQS", "Media size is " + mediaData.size() + " is draft is " + isDraft);

        // When there are no photos and the question is not a draft, one entry with null image data
        // and the coordinator flag is added. It carries UserID and the current location, so the
        // location is still sent.
        if (mediaData.size() <= 0 && !isDraft) {
            mediaDataControl.add(new DrarifenSurveyResponseMedia()
                    .setImageData(null)
                    .setUserID(UserID)
                    .setLatitude(GlobalVars.currentLatitude + "")
                    .setLongitude(GlobalVars.currentLongitude + "")
                    .setQuestionnaireID(question.QuestionnaireID + "")
                    .setCoordinator(true));
            Log.e("Dev2018_PQS", "Media data size is 0 so added new coordinates as " + mediaDataControl.get(0).latitude + " " + mediaDataControl.get(0).longitude);
        }

        // One media record per data string; these records use the logged-in supervisor value as
        // user id, not UserID.
        for (String photoData : mediaData) {

            DrarifenSurveyResponseMedia media = new DrarifenSurveyResponseMedia();
            media.setImageData(photoData);
            media.setQuestionnaireID(question.QuestionnaireID + "");
            media.setUserID(GlobalVars.supervisorLoggedIn);
            media.setLongitude(GlobalVars.currentLongitude + "");
            media.setLatitude((GlobalVars.currentLatitude + ""));
            mediaDataControl.add(media);
        }

        // The array holds the coordinator entry, if any, followed by one entry per photo.
        question.responseMedia = mediaDataControl.toArray(new DrarifenSurveyResponseMedia[mediaDataControl.size()]);
        if (question.response == null) {
            question.response = new DrarifenSurveyResponse();
        }
        // Stored on the response so that the constructor can seed photoIDS from these ids when the
        // question is rebuilt.
        question.response.mediaIDS = photoIDS.toArray(new Integer[photoIDS.size()]);

    }

    @Override
    public int getID() {
        // Every photo question reports the fixed PHOTO_ID.
        return PHOTO_ID;
    }
}
