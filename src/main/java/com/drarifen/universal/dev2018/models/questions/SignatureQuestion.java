/*
 * Shows a survey question that captures a handwritten signature, keeps it as a base64 draft row in
 * the Dev2018_Media table and turns it into response media for submission. The constructor loads
 * the question's draft rows into photoIDS and photoData. render must run before the Holder is
 * built, because the Holder's constructor reads the context field that render sets. In edit mode
 * the pad's callbacks call storeSignature or deleteSignature, which run AsyncTasks that write the
 * table and then rewrite photoIDS. buildSurveyMedia later reads photoIDS to attach the stored data
 * to the question's response, and hasValidAnswer checks only that photoIDS is non-empty.
 */
package com.drarifen.universal.dev2018.models.questions;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.drarifen.universal.R;
import com.drarifen.universal.dev2018.database.DrarifenDBHelper;
import com.drarifen.universal.dev2018.database.DrarifenDatabase;
import com.drarifen.universal.dev2018.helpers.DrarifenHelper;
import com.drarifen.universal.dev2018.helpers.GlobalVars;
import com.drarifen.universal.dev2018.models.DrarifenSurveyQuestion;
import com.drarifen.universal.dev2018.models.DrarifenSurveyResponse;
import com.drarifen.universal.dev2018.models.DrarifenSurveyResponseMedia;
import com.drarifen.universal.dev2018.models.questions.utilities.BaseQuestionHolder;
import com.drarifen.universal.dev2018.utilities.SabianUtilities;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.common.base.Joiner;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A question kind whose answer is held in database rows, referenced through their ids, rather than
 * in a plain answer value.
 */
public class SignatureQuestion extends BaseQuestion{

    /**
     * Written to the MediaType column of stored rows and used as the media category;
     * initSavedSignature filters by it.
     */
    public static final String MEDIA_TYPE = "Signature";
    /**
     * Folder name given both to the question and to each response media entry as the URL storage
     * folder.
     */
    public static final String MEDIA_FOLDER = "signatures";
    /**
     * Identifier that getID returns for this question kind.
     */
    public static  final int SIGNATURE_ID = 350;
    /**
     * Last holder created by render or passed to bind; storeSignature, showErrorMessage and
     * hideErrorMessage dereference it, so they need a rendered question.
     */
    private Holder holder;
    /**
     * Dev2018_Media row ids holding this question's signature; an empty list means no signature is
     * captured, and hasValidAnswer treats that as unanswered.
     */
    private ArrayList<Integer> photoIDS = new ArrayList<>();
    /**
     * MediaData strings of the draft rows found at construction; only the first is drawn back onto
     * the pad.
     */
    private ArrayList<String> photoData = new ArrayList<>();
    /**
     * Set by render from the parent view; the Holder constructor and both database tasks use it.
     */
    private Context context;
    /**
     * Bitmap last taken from the pad or decoded from saved data; the storage task encodes this
     * value.
     */
    private Bitmap signature;


    @Override
    public int getID() {
        return SIGNATURE_ID;
    }

    /**
     * Sets no question; getInstance is what builds an instance tied to a question.
     */
    public SignatureQuestion(){

    }

    public SignatureQuestion(DrarifenSurveyQuestion question){
        super(question);
        // Marks the question as media-backed, with an answer that must be sent as a URL stored
        // under the signatures folder.
        setMedia(true);

            this.question
                    .setMustBeUrl(true)
                    .setUrlStorageFolder(MEDIA_FOLDER);

        // Copies any media ids already present on the question's response.
        if(this.question.response!=null && this.question.response.mediaIDS!=null){
            Integer[] existingIDS = this.question.response.mediaIDS;
            this.photoIDS = new ArrayList<>();
            this.photoIDS.addAll(Arrays.asList(existingIDS));
        }

        //check if the signature question has any saved data
        initSavedSignature();
        Log.e("Dev2018_Signatures","Photos Questionnaire ID is "+getQuestion().QuestionID);
    }

    /**
     * Rebuilds photoData and photoIDS from the draft rows of this question that have the Signature
     * media type, so a reopened question picks up the row written by the storage task. The count
     * query skips the select when nothing matches, and both lists then stay empty.
     */
    private void initSavedSignature(){
        this.photoData.clear();
        this.photoIDS.clear();
        SQLiteDatabase db = DrarifenDBHelper.getSdb().getWritableDatabase();
        String queryString = "" +
                "QuestionID = ? and MediaType=? AND IsDraft=1" +
                "";
        String[] queryArgs = new String[]{
                question.QuestionID+""
                , MEDIA_TYPE
        };
        long count = DatabaseUtils.queryNumEntries(db, "Dev2018_Media", queryString, queryArgs);
        if(count>0){
            String selection = "select * from Dev2018_Media where "+queryString;
            Cursor cursor = db.rawQuery(selection,queryArgs);
            // Each row adds its data and its id at the same index of the two lists, so
            // photoData.get(0) belongs to photoIDS.get(0).
            while (cursor.moveToNext()){
                String data = cursor.getString(cursor.getColumnIndex("MediaData"));
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                this.photoData.add(data);
                this.photoIDS.add(id);

            }
            cursor.close();
            Log.e("Dev2018_Signatures",count+" signatures found in db");
        }else{
            Log.e("Dev2018_Signatures","No media data ids found under "+question.QuestionID);
        }
    }

    @Override
    public BaseQuestion getInstance(DrarifenSurveyQuestion question) {
        return new SignatureQuestion(question);
    }

    @Override
    public BaseQuestionHolder render(ViewGroup parent, int viewType) {
        // The context must be stored before the Holder is created, since the Holder's constructor
        // reads it to load and tint the icons.
        this.context = parent.getContext();
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_question_signature,parent,false);
        this.holder = new Holder(v);
        return this.holder;
    }

    @Override
    public void bind(BaseQuestionHolder h, Object data, int position) {
        // Rebinding replaces the holder reference, so later storage and error calls act on the
        // most recently bound view.
        this.holder = (Holder) h;
        this.holder.bind(this.question,position);
    }




    /**
     * Wires the title, error text, signature pad and the view/edit containers of one inflated row
     * to the outer question's state.
     */
    private class Holder extends BaseQuestionHolder{

        private TextView txtTitle;
        private TextView txtErrorMessage;
        private ViewGroup ll_SignatureIconContainer,ll_SignatureBlockContainer,vg_SignatureEditor,vg_SignatureViewer;
        private ImageView img_SignatureIcon,img_SignatureCancelIcon,img_SignatureViewer;
        public SignaturePad sgn_SignaturePad;
        @Override
        public void showErrorMessage() {
            txtErrorMessage.setText(errorMessage);
            txtErrorMessage.setVisibility(View.VISIBLE);
        }

        @Override
        public void hideErrorMessage() {
            txtErrorMessage.setText("");
            // The text is always emptied, but visibility changes only when the error is currently
            // shown.
            if(txtErrorMessage.getVisibility()==View.VISIBLE){
                txtErrorMessage.setVisibility(View.GONE);
            }

        }

        /**
         * Empty body: the pad and any stored rows are left as they are.
         */
        public void reset() {

        }

        public Holder(View itemView) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.txt_HolderQuestionTitle);
            txtErrorMessage = itemView.findViewById(R.id.txt_HolderQuestionErrorMessage);
            sgn_SignaturePad = itemView.findViewById(R.id.sgn_HolderQuestionSignaturePad);
            ll_SignatureIconContainer = itemView.findViewById(R.id.ll_HolderQuestionSignatureIconContainer);
            img_SignatureIcon = itemView.findViewById(R.id.img_HolderQuestionSignatureIcon);
            img_SignatureCancelIcon = itemView.findViewById(R.id.img_HolderQuestionSignatureCancel);
            ll_SignatureBlockContainer = itemView.findViewById(R.id.rll_HolderQuestionSignatureBlockContainer);
            vg_SignatureEditor = itemView.findViewById(R.id.rll_HolderQuestionSignatureEditor);
            vg_SignatureViewer = itemView.findViewById(R.id.rll_HolderQuestionSignatureViewer);
            img_SignatureViewer  = itemView.findViewById(R.id.img_HolderQuestionsImageViewer);

            // One drawable variable is reused for both icons; the edit icon and the cancel icon
            // get different tint colours.
            VectorDrawableCompat drawable = VectorDrawableCompat.create(context.getResources(),R.drawable.vc_edit_white,null);
            img_SignatureIcon.setColorFilter(ContextCompat.getColor(context,R.color.drarifen_remarks_light_text_color));
            img_SignatureIcon.setImageDrawable(drawable);
            drawable = VectorDrawableCompat.create(context.getResources(),R.drawable.vc_cancel_24dp,null);
            img_SignatureCancelIcon.setColorFilter(ContextCompat.getColor(context,R.color.color_community));
            img_SignatureCancelIcon.setImageDrawable(drawable);
            // Clearing the pad raises the onClear callback registered in bind, and that callback
            // removes the stored rows.
            img_SignatureCancelIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //clear button clicked
                    sgn_SignaturePad.clear();
                }
            });

        }

        @Override
        public void bind(final DrarifenSurveyQuestion question, int position) {
            // A required question gets an asterisk, and the number comes from getCurrentPosition
            // rather than the position argument; for example, title "Sign here" at position 3
            // shows "3. Sign here*".
            String title = question.title;
            if(question.isRequired()){
                title += "*";
            }
            number = getCurrentPosition();
            this.txtTitle.setText(number+". "+title);
            txtTitle.setTypeface(DrarifenHelper.getRobotoTypeface("Bold"));

          // View mode is read-only: the editor and cancel icon are hidden, and AnswerValue is
          // parsed as a JSON array of image URLs.
          if(isView){
              //   1. the signature box must be hidden
              img_SignatureCancelIcon.setVisibility(View.GONE);
              vg_SignatureEditor.setVisibility(View.GONE);
              vg_SignatureViewer.setVisibility(View.VISIBLE);
              //retrieve the json data for the images
              String imagesJson = question.AnswerValue;
              // An empty answer, an empty array and a parse failure all end the same way: " (No
              // signature)" is appended to the title and no image is loaded.
              if(SabianUtilities.IsStringEmpty(imagesJson)){
                  txtTitle.setText(txtTitle.getText()+" (No signature)");
                  return;
              }

              try{
                  String[] urls = SabianUtilities.GetStandardGson().fromJson(imagesJson,String[].class);
                  // Only urls[0] is loaded, centre-cropped to fit the viewer; any further URLs are
                  // ignored.
                  if(urls.length<=0){
                      txtTitle.setText(txtTitle.getText()+" (No signature)");
                      return;
                  }

                  //use picasso to load the images



                  Picasso.get().load(urls[0]).centerCrop().fit().into(img_SignatureViewer);

              }catch (Exception e){
                  txtTitle.setText(txtTitle.getText()+" (No signature)");
                  SabianUtilities.WriteLog("Could not serialize signature details "+e.getMessage());
              }

          }else{
              // Tapping the block container hides it and the icon container; onSigned and onClear
              // show the block again.
              ll_SignatureBlockContainer.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                      ll_SignatureBlockContainer.setVisibility(View.GONE);
                      ll_SignatureIconContainer.setVisibility(View.GONE);
                  }
              });

              SignaturePad.OnSignedListener signatureListener = new SignaturePad.OnSignedListener() {
                  @Override
                  public void onStartSigning() {
                      // The cancel icon appears once drawing starts, so the pad can be cleared.
                      if(img_SignatureCancelIcon.getVisibility()==View.GONE){
                          img_SignatureCancelIcon.setVisibility(View.VISIBLE);
                      }

                      SabianUtilities.WriteLog("Dev2018_Signatures : The signature started signing");
                  }

                  @Override
                  public void onSigned() {
                      // Each completed signing starts a new storage task with the current bitmap;
                      // in draft mode that task replaces the earlier draft row. The block
                      // container is then shown again.
                      signature = sgn_SignaturePad.getSignatureBitmap();
                      storeSignature();
                      if(ll_SignatureBlockContainer.getVisibility()==View.GONE){
                          ll_SignatureBlockContainer.setVisibility(View.VISIBLE);
                      }
                      SabianUtilities.WriteLog("Dev2018_Signatures : The signature stopped signing");
                  }

                  @Override
                  public void onClear() {
                      // Clearing drops the bitmap, deletes the rows in photoIDS when there are
                      // any, and shows the icon and block containers again.
                      signature = null;
                      deleteSignature();
                      if(ll_SignatureIconContainer.getVisibility()==View.GONE){
                          ll_SignatureIconContainer.setVisibility(View.VISIBLE);
                      }

                      if(ll_SignatureBlockContainer.getVisibility()==View.GONE){
                          ll_SignatureBlockContainer.setVisibility(View.VISIBLE);
                      }

                      SabianUtilities.WriteLog("Dev2018_Signatures : The signature cleared");

                  }
              };

              //initialize the signature if necessary
              if(photoData!=null && photoData.size()>0){
                  // Only the first saved draft is restored; if it does not decode to a bitmap, the
                  // pad starts empty with the listener attached.
                  String signature_base64 = photoData.get(0);
                  signature = SabianUtilities.getImageFromBase64(signature_base64);

                  if(signature!=null){
                      // The listener is detached while the saved bitmap is set, so callbacks the
                      // pad raises meanwhile do not reach storeSignature or deleteSignature. It is
                      // attached again afterwards.
                      sgn_SignaturePad.setOnSignedListener(null);
                      sgn_SignaturePad.setSignatureBitmap(signature);
                      ll_SignatureBlockContainer.setVisibility(View.VISIBLE);
                      ll_SignatureIconContainer.setVisibility(View.GONE);
                      img_SignatureCancelIcon.setVisibility(View.VISIBLE);
                      sgn_SignaturePad.setOnSignedListener(signatureListener);
                      SabianUtilities.WriteLog("Dev2018_Signatures : The signature has been drawn");
                  }else{
                      sgn_SignaturePad.setOnSignedListener(signatureListener);
                  }
              }else{
                  sgn_SignaturePad.setOnSignedListener(signatureListener);
              }
          }


        }
    }

    /**
     * Fills question.responseMedia from photoIDS. When not local, the ids are looked up and each
     * row's MediaData becomes one media entry. When local, each id itself, as a string, becomes an
     * entry's data. Afterwards the response's mediaIDS mirrors photoIDS, and a response is created
     * first if none exists.
     */
    @Override
    public void buildSurveyMedia() {

        ArrayList<DrarifenSurveyResponseMedia> mediaList = new ArrayList<>();
        // This branch only logs; with no ids the loop below adds nothing and responseMedia becomes
        // an empty array.
        if(photoIDS.size()<=0){
            Log.e("Dev2018_Signatures","No photos exist in the signature pq");
        }

        // mediaData is cleared first so repeated calls do not add entries twice.
        mediaData.clear();
        if(!isLocal){
            //we load the images from the database if there is any
            if(photoIDS.size()>0){
                Log.e("Dev2018_Signatures","Loading "+photoIDS.size()+" signatures from storage");
                SQLiteDatabase db = DrarifenDBHelper.getSdb().getWritableDatabase();
                // The ids are joined into an IN list; for example, photoIDS [12, 15] gives "where
                // _id in (12,15)".
                ArrayList<String> idString = new ArrayList<>();
                for(int i:photoIDS){
                    idString.add(i+"");
                }
                String query = "select * from Dev2018_Media where _id in ("+ Joiner.on(",").join(idString)+")";
                final Cursor cursor =db.rawQuery(query,null);
                Log.e("Dev2018_QsLoader","Starting to read image data from database");
                // The cursor is read on a separate thread, but join blocks the caller until it
                // ends, so mediaData is filled before the loop below; an interrupt is only logged.
                Thread readCursor = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (cursor.moveToNext()){
                            String mediaData = cursor.getString(cursor.getColumnIndex("MediaData"));
                            SignatureQuestion.this.mediaData.add(mediaData);
                        }
                    }
                });
                readCursor.start();
                try {
                    readCursor.join();
                    Log.e("Dev2018_QsLoader","Done reading image data from database");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Log.e("Dev2018_QsLoader","Failed to read image data from database "+e.getMessage());
                }

                cursor.close();
            }
        }else{
            // Local mode sends the ids themselves; for example, ids 12 and 15 become data strings
            // "12" and "15".
            for(int i:photoIDS){
                mediaData.add(i+"");
            }
        }

        Log.e("Dev2018_Signatures","Signature data being sent are "+mediaData.size());

        for(String data:mediaData){
            // Every entry carries the questionnaire and question ids, the logged-in supervisor,
            // the current longitude and latitude from GlobalVars, and the Signature category with
            // the signatures folder.
            DrarifenSurveyResponseMedia media = new DrarifenSurveyResponseMedia();
            media.setImageData(data);
            media.setQuestionnaireID(question.QuestionnaireID+"");
            media.setUserID(GlobalVars.supervisorLoggedIn);
            media.setLongitude(GlobalVars.currentLongitude+"");
            media.setLatitude(GlobalVars.currentLatitude+"");
            media.setQuestionnaireID(question.QuestionnaireID+"");
            media.setQuestionID(question.QuestionID+"");
            media.setMustBeUrl(true);
            media.setCategory(MEDIA_TYPE);
            media.setUrlStorageFolder(MEDIA_FOLDER);
            media.setMainQuestion(getQuestion().isMainQuestion);
            mediaList.add(media);
        }

        question.responseMedia = mediaList.toArray(new DrarifenSurveyResponseMedia[mediaList.size()]);

        if(question.response==null){
            question.response = new DrarifenSurveyResponse();
        }

        question.response.mediaIDS = this.photoIDS.toArray(new Integer[this.photoIDS.size()]);
        SabianUtilities.WriteLog("The signature response ids are "+SabianUtilities.GetStandardGson().toJson(question.response.mediaIDS));
    }

    @Override
    public void reset() {
        // Delegates only when a holder exists; Holder.reset has an empty body.
        if(holder!=null){
            holder.reset();
        }
    }

    @Override
    public void showErrorMessage() {
        // Requires render or bind to have run, since holder is used without a null check.
        holder.showErrorMessage();
    }

    @Override
    public void hideErrorMessage() {
        holder.hideErrorMessage();
    }

    @Override
    public boolean hasValidAnswer() {
        // A question that is not required always passes. Otherwise at least one stored row id is
        // needed, and errorMessage is set for showErrorMessage when there is none.
        if(!question.isRequired())return true;
        if(!hasSignatures()){
            errorMessage = "No signature has been captured";
            return false;
        }
        return true;
    }

    private boolean hasSignatures(){
        return photoIDS.size()>0;
    }

    /**
     * Starts an asynchronous save of the current bitmap, and does nothing when the pad is missing
     * or has nothing drawn. Requires holder to be set.
     */
    public void storeSignature(){

        if(holder.sgn_SignaturePad==null){
            SabianUtilities.WriteLog("Cant store signature as for it's null");
            return;
        }
        if(holder.sgn_SignaturePad.isEmpty()){
            SabianUtilities.WriteLog("Cant store signature as for it's empty");
            return;
        }


        SignatureStorageHandler handler = new SignatureStorageHandler();
        handler.execute();

    }

    /**
     * Starts the delete task only when there are ids; photoIDS is emptied by that task, and only
     * after its delete succeeds.
     */
    public void deleteSignature(){
        if(photoIDS!=null && photoIDS.size()>0){
            SignatureDeleteHandler handler = new SignatureDeleteHandler();
            handler.execute();
        }
    }

    /**
     * Encodes the bitmap and inserts it as a new Dev2018_Media row off the UI thread, then makes
     * that row's id the only entry of photoIDS.
     */
    private class SignatureStorageHandler extends AsyncTask<Void,Void,Void>{
        private String base64Signature;
        private boolean isSuccess,saveAsDraft=true;
        private long signatureID;
        private String errorMessage;
        private Uri signatureUri;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // isDraft is read here on the UI thread before the background work starts, and it
            // stays fixed for this save.
            this.saveAsDraft = isDraft;
            SabianUtilities.WriteLog("Starting to save signature");
        }

        @Override
        protected Void doInBackground(Void... params) {
            //convert the bitmap to base 64, then save it to the database
            SabianUtilities.WriteLog("Converting signature to base 64");
            // Encoding must finish before insertDB, which writes base64Signature into the row.
            convertToBase64();
            SabianUtilities.WriteLog("Done converting to base 64 signature. Time for insertion");
            insertDB();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The (int) cast keeps the low 32 bits of the row id returned by the insert.
            if(isSuccess){
                photoIDS.clear();
                photoIDS.add((int)signatureID);
                SabianUtilities.WriteLog("Signature storage was successful with id "+SabianUtilities.GetStandardGson().toJson(photoIDS));

            }else{
                SabianUtilities.WriteLog("Signature storage failed "+errorMessage);
            }
        }

        /**
         * In draft mode, every draft row of this question is deleted first, whatever its media
         * type, so only the new row remains. A non-draft save deletes nothing and inserts with
         * IsDraft 0, which initSavedSignature does not load. On success signatureID holds the new
         * row id; a failed insert leaves isSuccess false and keeps the exception message.
         */
        private void insertDB() {
            SabianUtilities.WriteLog("Attempting to save signature to the database. Draft status is "+saveAsDraft);
            //delete the existing media which are in draft mode under the question
            DrarifenSurveyQuestion question  = getQuestion();

            SQLiteDatabase db = DrarifenDatabase.getInstance(context).getWritableDatabase();

            if(saveAsDraft){
                //delete the existing data
                String[] whereArgs = {question.QuestionID+""};
                db.delete("Dev2018_Media", "QuestionID=? AND IsDraft=1",whereArgs);

            }

            //finally add the media details
            ContentValues mediaDetails = new ContentValues();
            mediaDetails.put("QuestionnaireID",Long.valueOf(question.QuestionnaireID));
            mediaDetails.put("QuestionID",Long.valueOf(question.QuestionID));
            mediaDetails.put("MediaData",base64Signature);
            mediaDetails.put("MediaType",MEDIA_TYPE);
            mediaDetails.put("IsDraft", saveAsDraft ? 1 : 0);
            try{
                signatureID = db.insertOrThrow("Dev2018_Media",null,mediaDetails);
                photoIDS.clear();
                isSuccess=true;
            }catch (Exception e){
                isSuccess=false;
                errorMessage = e.getMessage();
            }


        }

        /**
         * Encodes the signature at quality 100 on another thread and waits with join, so it runs
         * synchronously inside doInBackground; an interrupt is only printed.
         */
        private void convertToBase64() {

            Thread conversionThread = new Thread(() ->{
                    base64Signature = SabianUtilities.getImageToBase64(signature,100);
            });

            conversionThread.start();

            try {
                conversionThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }


    }


    /**
     * Deletes every row whose id is in photoIDS off the UI thread, and clears photoIDS afterwards
     * only if the delete raised no error.
     */
    private class SignatureDeleteHandler extends AsyncTask<Void,Void,Void>{
        boolean isSuccess = false;
        String errorMessage = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            SabianUtilities.WriteLog("Attempting to delete signature");
            if(SignatureQuestion.this.photoIDS!=null)
            SabianUtilities.WriteLog("The photo ids being deleted are "+SabianUtilities.GetStandardGson().toJson(SignatureQuestion.this.photoIDS));
        }

        @Override
        protected Void doInBackground(Void... voids) {

            if(photoIDS!=null && photoIDS.size()>0){
                try{
                    SQLiteDatabase db = DrarifenDatabase.getInstance(context).getWritableDatabase();
                    // For example, photoIDS [12] gives "DELETE FROM Dev2018_Media WHERE _id IN
                    // (12)".
                    String query = "DELETE FROM Dev2018_Media"+
                            " WHERE _id IN ("+ Joiner.on(",").join(photoIDS) +")";
                    SabianUtilities.WriteLog("Executing query for "+query);
                    db.execSQL(query);
                    isSuccess = true;
                }catch (Exception e){
                    isSuccess=false;
                    errorMessage = e.getMessage();
                }

            }else{
                // With no ids there is nothing to delete, and this counts as success.
                isSuccess=true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // A failed delete keeps the ids, so hasValidAnswer still sees a signature.
            if(isSuccess){
                //remove the photo ids from memory
                photoIDS.clear();
            }
        }
    }
}
