/*
 * Implements an audio-recording survey question. On construction it restores any recording already
 * saved for the questionnaire from local SQLite tables. It renders a card with record, stop, play
 * and delete controls, and turns the recording into response media when asked. Stopping a
 * recording reads the captured file, stores it Base64-encoded in Dev2018_Media, and keeps the new
 * row id and file URI in the parallel lists audioIDS and audioUris, with currentUri pointing at
 * the playable clip. buildSurveyMedia later sends either those URIs (local mode) or the stored
 * Base64 data reloaded by id. The inner Holder reads and writes the same outer fields, so reset
 * and the error-message methods do nothing until render or bind has supplied a holder.
 */
package com.drarifen.universal.dev2018.models.questions;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.drarifen.universal.R;
import com.drarifen.universal.dev2018.database.DrarifenDBHelper;
import com.drarifen.universal.dev2018.helpers.DrarifenHelper;
import com.drarifen.universal.dev2018.helpers.GlobalVars;
import com.drarifen.universal.dev2018.models.DrarifenSurveyQuestion;
import com.drarifen.universal.dev2018.models.DrarifenSurveyResponse;
import com.drarifen.universal.dev2018.models.DrarifenSurveyResponseMedia;
import com.drarifen.universal.dev2018.models.questions.utilities.BaseQuestionHolder;
import com.drarifen.universal.dev2018.operations.NortatraPermissions;
import com.drarifen.universal.dev2018.utilities.DrarifenUtility;
import com.drarifen.universal.dev2018.utilities.SabianUtilities;
import com.google.common.base.Joiner;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public class AudioQuestion extends BaseQuestion {
    public static final String CONTROL_TYPE="Audio";
    /**
     * Returned by getID as this question type's identifier.
     */
    public static final int AUDIO_CODE = 130;
    public static final int AUDIO_QUESTION_ID = -40;
    /**
     * Path of the file targeted by the latest record tap; stop and play fall back on it when no
     * URI is known.
     */
    private String currentAudioFile;
    /**
     * URI of the saved recording; a non-null value is what bind and delete treat as a recording
     * being present.
     */
    private Uri currentUri;
    /**
     * Holder most recently created by render or passed to bind; null before either runs.
     */
    private Holder holder;
    /**
     * MediaType value used both to filter and to tag rows in Dev2018_Media.
     */
    private final static String MEDIA_TYPE="audio";

    /**
     * Row ids in Dev2018_Media, kept in step with audioUris; initSavedAudio and storeMedia clear
     * both lists and add one entry, so each holds at most one item through those paths.
     */
    private ArrayList<Integer> audioIDS=new ArrayList<>();
    private ArrayList<String>audioUris=new ArrayList<>();


    /**
     * Leaves the question unset; getInstance can still be called on such an instance to build one
     * bound to a question.
     */
    public AudioQuestion(){
    }

    /**
     * The draft flag is always true here, so construction only ever looks in Dev2018_Drafts for
     * saved audio.
     */
    protected AudioQuestion(DrarifenSurveyQuestion question){
        super(question);
        this.setMedia(true);
        setSkippable(false);
        initSavedAudio(true);
    }
    /**
     * The activity is assigned after this(question) has already loaded saved audio, so that
     * loading never depends on it; only later UI calls use the activity.
     */
    public AudioQuestion(Activity activity,DrarifenSurveyQuestion question){
        this(question);
        this.activity = activity;
    }

    /**
     * Restores audio in two lookups: it reads a JSON array of media ids from the MediaData column
     * of the questionnaire's draft or queue row, then selects matching audio rows in
     * Dev2018_Media. It returns early, with both lists empty, when there is no row, the column is
     * empty, decoding fails, or no audio rows match.
     */
    private void initSavedAudio(boolean isDraft){
       String tableName=(isDraft?"Dev2018_Drafts":"Dev2018_QueuedQuestions");
        // Clearing first means a failed lookup leaves no ids or URIs, although currentUri is not
        // reset here.
        audioUris.clear();
        audioIDS.clear();
        SQLiteDatabase db= DrarifenDBHelper.getSdb().getWritableDatabase();
        String [] args=new String[]{""+getQuestion().QuestionnaireID};
        // Counting first avoids calling moveToFirst on an empty cursor, which would make getString
        // fail.
        long questionnaireCount=DatabaseUtils.queryNumEntries(db,tableName,"QuestionnaireID=?",args);
        if (questionnaireCount<=0){
            Log.e("Dev2018_Audio","No local questionnaire draft found for Questionnaire id "+getQuestion().QuestionnaireID);
            return;
        }
        boolean gotMediaIDS=false;
        Integer [] mediaIDs=new Integer[]{};
        Cursor cursor=null;
        try{
            cursor=db.rawQuery("select MediaData from "+tableName+" where QuestionnaireID=?",args);
            // If several rows share the QuestionnaireID, only the first one's MediaData is used.
            cursor.moveToFirst();
            String ids=cursor.getString(cursor.getColumnIndex("MediaData"));
            if (!DrarifenUtility.isStringEmpty(ids)){
                // For example, a MediaData value of "[12,15]" decodes to {12, 15}.
                mediaIDs=new Gson().fromJson(ids,Integer[].class);
                gotMediaIDS=true;
            }
            else{
                Log.e("Dev2018_Audio","No audio found for Questionnaire id "+getQuestion().QuestionnaireID);
            }
        }
        catch (Exception ex){
            Log.e("Dev2018_Audio","Unable to decode audiio for "+getQuestion().QuestionnaireID);
            ex.printStackTrace();
        }
        finally {
            if (cursor!=null){
                cursor.close();
            }
        }
        if (!gotMediaIDS){
            return;
        }
        // For example, ids {12, 15} join to "12,15", giving the selection "_id in (12,15) and
        // MediaType=?".
        String audioRoughIds= Joiner.on(",").join(mediaIDs);
        try{
            String selection="_id in ("+audioRoughIds+") and MediaType=?";
            String[] selectionArgs=new String[]{MEDIA_TYPE};
         long audioCount=DatabaseUtils.queryNumEntries(db,"Dev2018_Media",selection,selectionArgs);
         if (audioCount<=0){
             Log.e("Dev2018_Audio","No media data ids found under "+audioRoughIds);
             return;
         }
         cursor=db.rawQuery("select _id,MediaUri from Dev2018_Media where "+selection,selectionArgs);
         // Only the first matching row is read, so at most one recording is restored and
         // currentUri points at it.
         cursor.moveToFirst();
         String audioURI=cursor.getString(cursor.getColumnIndex("MediaUri"));
         int audioID=cursor.getInt(cursor.getColumnIndex("_id"));
         audioUris.add(audioURI);
         audioIDS.add(audioID);
         currentUri=Uri.parse(audioUris.get(0));
        }
        catch (Exception ex){
            SabianUtilities.WriteLog("Dev2018_Audio : Could not load audio "+ex.getMessage());
            ex.printStackTrace();
        }
        finally {
            if (cursor!=null){
                cursor.close();
            }
        }
    }


    @Override
    public AudioQuestion getInstance(DrarifenSurveyQuestion question) {
        return new AudioQuestion(question);
    }

    @Override
    public BaseQuestionHolder render(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_question_audio,parent,false);
        Holder holder=this.new Holder(view,parent.getContext());
        this.holder=holder;
        return holder;
    }

    @Override
    public void bind(BaseQuestionHolder holder,Object question, int position) {
        this.holder= (Holder) holder;
        this.holder.bind(this.getQuestion(),position);
    }

    @Override
    public void reset() {
        if (holder!=null){
            holder.reset();
        }
    }

    @Override
    public void showErrorMessage() {
        if (holder!=null){
            holder.showErrorMessage();
        }
    }

    @Override
    public void hideErrorMessage() {
        if (holder!=null){
            holder.hideErrorMessage();
        }
    }

    @Override
    public void buildSurveyMedia() {
        Map<String, Double> coordinates = DrarifenHelper.getCurrentCoordinates();
        if (coordinates != null) {
            if (coordinates.get("longitude") != null) {
                GlobalVars.currentLongitude = coordinates.get("longitude");
            }
            else{
                GlobalVars.currentLongitude =0d;
            }
            if (coordinates.get("latitude") != null) {
                GlobalVars.currentLatitude = coordinates.get("latitude");
            }
            else{
                GlobalVars.currentLatitude =0d;
            }
        }
        List<DrarifenSurveyResponseMedia> responseMedia = new ArrayList<>();
       if (isLocal){
           int initSize=mediaData.size();
       }
       // Clearing before refilling keeps repeated calls from piling up entries.
       mediaData.clear();
       if (this.isLocal){
           mediaData.addAll(audioUris);
       }
       else{
           if (audioIDS.size()>0){
               Log.e("Dev2018_Questions","Loading "+audioIDS.size()+" audio from storage");
               ArrayList<String>strIds=new ArrayList<>();
               SQLiteDatabase db= DrarifenDBHelper.getSdb().getWritableDatabase();
               // For example, audioIDS [12] becomes the string "12" and the query "_id in (12)".
               for (int i:audioIDS){
                   strIds.add(""+i);
               }
               String ids=Joiner.on(",").join(strIds);
               Cursor cursor=null;
               try{
                   cursor=db.rawQuery("select * from Dev2018_Media where _id in ("+ids+")",null);
                   final Cursor readCursor=cursor;
                   // Reads the media data on a separate thread and waits for it to finish
                  Thread thread=new Thread(() -> {
                            Cursor readerThread=readCursor;
                            while (readerThread.moveToNext()){
                                String media=readerThread.getString(readerThread.getColumnIndex("MediaData"));
                                mediaData.add(media);
                            }

                        });
                  thread.start();
                  thread.join();
                  Log.e("Dev2018_QsLoader", "Done reading audio data from database");
               }
               catch (InterruptedException ex){
                   ex.printStackTrace();
                   Log.e("Dev2018_QsLoader", "Failed to read audio data from database "+ex.getMessage());
               }
               catch (Exception ex){
                   ex.printStackTrace();
                   Log.e("Dev2018_QsLoader", "Failed to read audio data from database "+ex.getMessage());
               }
               finally {
                   if (cursor!=null){
                       cursor.close();
                   }
               }
           }
       }
        DrarifenSurveyResponseMedia responseMedium = null;
        // Even if several rows were read, only mediaData.get(0) goes into the response.
        if (mediaData.size() > 0) {
            responseMedium = new DrarifenSurveyResponseMedia();
            responseMedium.setAudioData(mediaData.get(0));
            responseMedium.setQuestionnaireID(question.QuestionnaireID + "");
            responseMedium.setUserID(GlobalVars.supervisorLoggedIn);
            responseMedium.setLatitude(GlobalVars.currentLatitude + "");
            responseMedium.setLongitude(GlobalVars.currentLongitude + "");
            responseMedium.setCompanyID(GlobalVars.companyCode);
            responseMedium.setIsAudio(true);
            responseMedia.add(responseMedium);

        } else {
            Log.e("Dev2018_Audio", "No media data found for audio. Adding cordinator. Status is "+!isDraft);
            // The coordinator entry carries location and user details with no audio, and is only
            // added for a non-draft submission.
            if (!isDraft){
                responseMedia.add(new DrarifenSurveyResponseMedia()
                        .setIsAudio(true)
                        .setAudioData(null)
                        .setQuestionnaireID(question.QuestionnaireID+"")
                        .setUserID(GlobalVars.supervisorLoggedIn)
                        .setLatitude(GlobalVars.currentLatitude+"")
                        .setLongitude(GlobalVars.currentLongitude+"")
                        .setCompanyID(GlobalVars.companyCode)
                        .setCoordinator(true)
                );
            }

        }

        // Replaces any media array left by an earlier call.
        question.responseMedia = responseMedia.toArray(new DrarifenSurveyResponseMedia[responseMedia.size()]);
        if (question.response == null) {
            question.response = new DrarifenSurveyResponse();
        }
        // The response is created if absent so the ids can be attached; with nothing recorded,
        // this is an empty array.
        question.response.mediaIDS = audioIDS.toArray(new Integer[audioIDS.size()]);
    }
    /**
     * Reads the whole content stream into memory in 1024-byte chunks through the activity's
     * content resolver. Returns null when the URI cannot be opened or read.
     */
    private byte[] getBytesFromUri(Uri uri) {
        try {
            InputStream inputStream=activity.getContentResolver().openInputStream(uri);
            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];
            int len = 0;
            while ((len = inputStream.read(buffer)) != -1) {
                byteBuffer.write(buffer, 0, len);
            }
            return byteBuffer.toByteArray();
        }
        catch (FileNotFoundException ex){
            Log.e("Dev2018_Audio","Could not read audio. Could be that it doesn't exist "+ex.getMessage());
            ex.printStackTrace();
            return null;
        }
        catch (IOException ex){
            Log.e("Dev2018_Audio","Could not read audio."+ex.getMessage());
            ex.printStackTrace();
            return null;
        }
    }

    @Deprecated
    private void storeMedia(String data){
        mediaData.clear();
        mediaData.add(data);
        audioUris.clear();
        audioUris.add(data);
    }
    /**
     * Keeps all three lists at a single entry in step: the new Dev2018_Media row id and its URI,
     * the URI going into both mediaData and audioUris.
     */
    private void storeMedia(int id,String data){
        mediaData.clear();
        mediaData.add(data);
        audioUris.clear();
        audioUris.add(data);
        audioIDS.clear();
        audioIDS.add(id);
    }
    @Deprecated
    private boolean delete(){
        if (currentUri==null){
            Toast.makeText(activity, "No audio recorded", Toast.LENGTH_SHORT).show();
            return false;
        }
        int rows=DrarifenDBHelper.getSdb().getWritableDatabase().delete("Dev2018_Media","QuestionnaireID=? and MediaType=?",new String[]{question.QuestionnaireID+"",MEDIA_TYPE});
        if (rows>0){
            currentUri=null;
            audioIDS.clear();
            audioUris.clear();
            int questionIndex=questions.indexOf(this);
            if (questionIndex>-1){
                Toast.makeText(activity, "Audio deleted", Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        else{
            Toast.makeText(activity, "Could not delete audio. Please try again", Toast.LENGTH_SHORT).show();
            return false;
        }
    }
    /**
     * Clears only the in-memory recording; rows already written to Dev2018_Media stay in the
     * table. Returns false with a message when currentUri shows nothing was recorded.
     */
    private boolean delete(boolean localMode){
        if (currentUri==null){
            Toast.makeText(activity, "No audio recorded", Toast.LENGTH_SHORT).show();
            return false;
        }
            currentUri=null;
            audioIDS.clear();
            audioUris.clear();
            int questionIndex=questions.indexOf(this);
            Toast.makeText(activity, "Audio deleted", Toast.LENGTH_SHORT).show();
        Log.e("Dev2018_Audio","Deleded audion for QID "+questionIndex);
        return true;
    }
    /**
     * Reads the whole file into an array sized by File.length, looping until the array is full or
     * read returns -1. For a 5000-byte file read in two 2500-byte chunks, offset goes 0, 2500,
     * 5000 and the loop ends. A short read leaves offset below the length and throws.
     */
    public static byte[] loadFile(File file) throws IOException {
        InputStream is = new FileInputStream(file);
        long length = file.length();
        byte[] bytes = new byte[(int)length];
        int offset = 0;
        int numRead = 0;
        while (offset < bytes.length
                && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) {
            offset += numRead;
        }

        // Ensure all the bytes have been read in
        if (offset < bytes.length) {
            throw new IOException("Could not completely read file "+file.getName());
        }

        // Close the input stream and return bytes
        is.close();
        return bytes;
    }
    @Override
    public int getID() {
        return AUDIO_CODE;
    }

    /**
     * View holder for the audio card. As an inner class it reads and writes the outer question's
     * recording state, so playback, deletion and bind all see the same currentUri and lists.
     */
    private class Holder extends BaseQuestionHolder {
        private View root;
        private Context context;
        private TextView txtTitle;
        private TextView txtErrorMessage;
        private ViewGroup llImgDelete;
        private ViewGroup vgControllerContainer;
        private ImageView imgRecord;
        private ImageView imgPlay;
        private ImageView imgStop;
        private ImageView imgDelete;
        private TextView txtRecord;
        private MediaPlayer player;
        /**
         * Non-null only between a successful start and stop, which lets the record listener ignore
         * taps while recording.
         */
        private MediaRecorder recorder;
        private VectorDrawableCompat recordIcon;
        private VectorDrawableCompat stopIcon;
        private VectorDrawableCompat playIcon;
        private VectorDrawableCompat deleteIcon;
        public Holder(View itemView,Context context) {
            super(itemView);
            this.root = itemView;
            this.context = context;
            initElements();
        }
        /**
         * Re-runs initElements to restore icons and click listeners, since view mode replaces the
         * record and stop listeners. It then rebinds with position -1.
         */
        public void reset(){
            initElements();
            bind(question,-1);
        }
        /**
         * Looks up the card's views, tints the four icons, and wires the record, stop, play and
         * delete listeners.
         */
        private void initElements() {
            txtTitle = root.findViewById(R.id.txt_HolderQuestionTitle);
            txtTitle.setTypeface(DrarifenHelper.getRobotoTypeface("Bold"));
            txtErrorMessage = root.findViewById(R.id.txt_HolderQuestionErrorMessage);
            vgControllerContainer = root.findViewById(R.id.ll_HolderQuestionAudioControllerContainer);
            imgPlay = root.findViewById(R.id.img_HolderQuestionAudioPlay);
            imgStop = root.findViewById(R.id.img_HolderQuestionAudioPause);
            imgRecord = root.findViewById(R.id.img_HolderQuestionAudioRecord);
            imgDelete = root.findViewById(R.id.img_HolderQuestionAudioDelete);
            llImgDelete = root.findViewById(R.id.ll_HolderQuestionAudioDelete);
            txtRecord = root.findViewById(R.id.txt_HolderQuestionAudioRecordTitle);
            recordIcon = VectorDrawableCompat.create(context.getResources(), R.drawable.vc_mic_black_24dp, null);
            imgRecord.setImageDrawable(recordIcon);
            imgRecord.setColorFilter(ContextCompat.getColor(context, R.color.dev2018_current_menu_color));
            stopIcon = VectorDrawableCompat.create(context.getResources(), R.drawable.vc_stop_24dp, null);
            imgStop.setImageDrawable(stopIcon);
            imgStop.setColorFilter(ContextCompat.getColor(context, R.color.dev2018_current_menu_color));
            playIcon = VectorDrawableCompat.create(context.getResources(), R.drawable.vc_play_arrow_24dp, null);
            imgPlay.setImageDrawable(playIcon);
            imgPlay.setColorFilter(ContextCompat.getColor(context, R.color.dev2018_current_menu_color));
            deleteIcon = VectorDrawableCompat.create(context.getResources(), R.drawable.vc_cancel_24dp, null);
            imgDelete.setImageDrawable(deleteIcon);
            imgDelete.setColorFilter(ContextCompat.getColor(context, R.color.google_red));
            imgRecord.setOnClickListener(v -> {
                // A second tap while recording is ignored.
                if (recorder != null) {
                    return;
                }
                // The file is named from the current time in milliseconds, so a value of 123456
                // gives "RD_123456.mp3" in the media directory; the content is a 3GP container
                // with AAC audio whatever the extension.
                String time = (DateTime.now().getMillis() + "");
                currentAudioFile = DrarifenHelper.getMediaDirectory() + "RD_" + time + ".mp3";
                try {
                    NortatraPermissions permissions=new NortatraPermissions((Activity)context);
                    // Without record permission it only asks for it and returns, so the user must
                    // tap again once permission is granted.
                    if (!permissions.hasPermissionForRecord()){
                        permissions.requestPermissionForRecord();
                        return;
                    }
                    imgRecord.setColorFilter(ContextCompat.getColor(context, R.color.google_red));
                    recorder = new MediaRecorder();
                    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    recorder.setOutputFile(currentAudioFile);
                    recorder.prepare();
                    recorder.start();
                    disableControl(imgPlay);
                    enableControl(imgStop,-1);
                    llImgDelete.setVisibility(View.GONE);
                    Toast.makeText(context, "Recording started", Toast.LENGTH_LONG).show();
                } catch (IOException ex) {
                    // prepare can throw IOException; releasing and nulling the recorder lets the
                    // next tap start afresh.
                    if (recorder != null) {
                        recorder.release();
                        recorder = null;
                    }
                    imgRecord.setColorFilter(ContextCompat.getColor(context, R.color.dev2018_current_menu_color));
                    disableControl(imgStop);
                    Toast.makeText(context, "Recording failed " + ex.getMessage(), Toast.LENGTH_SHORT).show();
                    ex.printStackTrace();
                }
            });
            imgStop.setOnClickListener(v -> {
                // A null path means record was never tapped on this instance.
                if (currentAudioFile==null){
                    Toast.makeText(context, "No audio file recorded", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Play is re-enabled before the recorder check, so a stop tap while not recording
                // still turns play back on.
                enableControl(imgPlay, -1);
                if (recorder == null) {
                    return;
                }
                try {
                    // MediaRecorder.stop throws RuntimeException when no valid audio was captured,
                    // for example if stop follows start too quickly; the recorder is then released
                    // and no row is stored.
                    recorder.stop();
                } catch (RuntimeException ex) {
                    recorder.release();
                    recorder = null;
                    imgRecord.setColorFilter(ContextCompat.getColor(context, R.color.dev2018_current_menu_color));
                    Toast.makeText(context, "Failed to record audio " + ex.getMessage(), Toast.LENGTH_SHORT).show();
                    ex.printStackTrace();
                    return;
                }
                recorder.release();
                recorder = null;
                // The file is read, Base64-encoded and inserted. insertOrThrow throws on failure,
                // so storeMedia and the success styling only run once a row exists.
                File file = new File(currentAudioFile);
                try {
                    byte[] audioData= loadFile(file);
                    String base64Data= Base64.encodeToString(audioData,Base64.DEFAULT);
                    currentUri = Uri.fromFile(file);
                    String uri=currentUri.toString();
                    SQLiteDatabase sdb=DrarifenDBHelper.getSdb().getWritableDatabase();
                    long questionnaireID=getQuestion().QuestionnaireID;
                    ContentValues cv=new ContentValues();
                    cv.put("QuestionnaireID",getQuestion().QuestionnaireID);
                    cv.put("QuestionID",getQuestionID());
                    cv.put("MediaData",base64Data);
                    cv.put("MediaUri",uri);
                    cv.put("MediaType","audio");
                    long id=sdb.insertOrThrow("Dev2018_Media",null,cv);
                    storeMedia((int)id,uri);
                    imgRecord.setColorFilter(ContextCompat.getColor(context,R.color.dev2018_current_menu_color));
                    imgPlay.setColorFilter(ContextCompat.getColor(context,R.color.google_green));
                    llImgDelete.setVisibility(View.VISIBLE);
                    Toast.makeText(context, "Audio recorded successfully", Toast.LENGTH_LONG).show();
                }
                catch (SQLException ex){
                    Toast.makeText(context, "Failed to record audio "+ex.getMessage(), Toast.LENGTH_SHORT).show();
                    ex.printStackTrace();
                    imgPlay.setColorFilter(ContextCompat.getColor(context,R.color.dev2018_current_menu_color));
                }
                catch (Exception ex){
                    Toast.makeText(context, "Failed to record audio "+ex.getMessage(), Toast.LENGTH_SHORT).show();
                    ex.printStackTrace();
                    imgPlay.setColorFilter(ContextCompat.getColor(context,R.color.dev2018_current_menu_color));
                }
            });
            // Creates a new player on each tap, preferring currentUri over the raw file path. Play
            // stays disabled until playback completes or fails.
            imgPlay.setOnClickListener(v -> {
                try {
                    disableControl(imgPlay);
                    player = new MediaPlayer();
                    if (currentUri!=null){
                        player.setDataSource(context, currentUri);
                        Log.e("Dev2018_Audio","Loading audio file from "+currentUri.toString());
                    }
                    else{
                        if (currentAudioFile==null){
                            Toast.makeText(context, "No audio file recorded", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        player.setDataSource(currentAudioFile);
                    }
                    player.setOnCompletionListener(mp -> {
                        enableControl(imgPlay, R.color.google_green);
                    });
                    player.prepare();
                    player.start();
                    Toast.makeText(context, "Playing audio", Toast.LENGTH_LONG).show();
                } catch (Exception ex) {
                    Toast.makeText(context, "Could not play audio " + ex.getMessage(), Toast.LENGTH_SHORT).show();
                    ex.printStackTrace();
                    enableControl(imgPlay, R.color.google_green);
                }
            });
            imgDelete.setOnClickListener(v -> {
                boolean deleted=delete(true);
                if (deleted){
                    reset();
                }
            });
        }
        /**
         * Greys out the control and stops it taking taps.
         */
        private void disableControl(ImageView img){
            img.setEnabled(false);
            img.setColorFilter(ContextCompat.getColor(context, R.color.color_disabled));
        }
        /**
         * A color of -1 selects the default menu color; any other value is used as a color
         * resource id.
         */
        private void enableControl(ImageView img,int color){
            img.setEnabled(true);
            int resourceColor=(color==-1?R.color.dev2018_current_menu_color:color);
            img.setColorFilter(ContextCompat.getColor(context, resourceColor));
        }
        @Override
        public void bind(DrarifenSurveyQuestion question, int position) {
            String title=AudioQuestion.this.question.title;
            if (AudioQuestion.this.question.isRequired()){
                title=title+"*";
            }
            txtTitle.setText(title);
            if (AudioQuestion.this.isView){
                initView();
            }
            else{
                if (currentUri!=null){
                    enableControl(imgPlay,R.color.google_green);
                    title=AudioQuestion.this.question.title;
                    txtTitle.setText(title+" ("+audioUris.size()+" recordings found)");
                    llImgDelete.setVisibility(View.VISIBLE);
                }
                else{
                    disableControl(imgStop);
                    disableControl(imgPlay);
                    llImgDelete.setVisibility(View.GONE);
                }

            }
        }
        /**
         * Read-only mode: hides the play control's parent, relabels the record control as Play,
         * and plays AnswerValue as a data source path. The title appends to the text bind has
         * already set. With no answer, every control group is hidden.
         */
        private void initView(){
            ViewGroup controlParent=(ViewGroup)imgPlay.getParent();
            controlParent.setVisibility(View.GONE);
            txtRecord.setText("Play");
            String title;
                if (!SabianUtilities.IsStringEmpty(question.AnswerValue)){
                    title = String.format("%s (%s)", txtTitle.getText(), "1 recording found");
                    imgRecord.setImageDrawable(playIcon);
                    imgRecord.setOnClickListener(v->{
                        try{
                            SabianUtilities.showLoadingDialog("Preparing audio");
                            player = new MediaPlayer();
                            player.setDataSource(question.AnswerValue);
                            // Preparation is asynchronous; the loading dialog stays up until the
                            // prepared callback starts playback and disables the control.
                            player.prepareAsync();
                            player.setOnPreparedListener(mp -> {
                                SabianUtilities.hideLoadingDialog();
                                player.start();
                                disableControl(imgRecord);
                            });
                            player.setOnCompletionListener(mp -> {
                                enableControl(imgRecord,-1);
                            });
                        }
                        catch (IOException ex){
                            ex.printStackTrace();
                            SabianUtilities.DisplayMessage(context,"Could not play media");
                            SabianUtilities.hideLoadingDialog();
                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                            SabianUtilities.hideLoadingDialog();
                        }
                    });
                    imgStop.setOnClickListener(v -> {
                        // Only stops a player that is actually playing, then re-enables the play
                        // control.
                        if (player!=null && player.isPlaying()){
                            player.stop();
                            enableControl(imgRecord,-1);
                        }
                    });
                }
                else {
                    title = String.format("%s (%s)", txtTitle.getText(), "0 recordings found");
                    controlParent = (ViewGroup) imgRecord.getParent();
                    controlParent.setVisibility(View.GONE);
                    controlParent = (ViewGroup) imgStop.getParent();
                    controlParent.setVisibility(View.GONE);
                    controlParent = vgControllerContainer;
                    controlParent.setVisibility(View.GONE);
                }
            txtTitle.setText(title);
        }
        public void showErrorMessage() {
            // errorMessage is inherited state set outside this holder.
            txtErrorMessage.setText(errorMessage);
            txtErrorMessage.setVisibility(View.VISIBLE);
        }

        public void hideErrorMessage() {
            txtErrorMessage.setText("");
            // The text is always cleared, but the view is only hidden when currently visible.
            if (txtErrorMessage.getVisibility()==View.VISIBLE){
                txtErrorMessage.setVisibility(View.GONE);
            }
        }
    }
}
