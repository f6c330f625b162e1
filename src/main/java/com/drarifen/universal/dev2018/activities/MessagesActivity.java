/*
 * Shows the logged-in user's messages from the server in a swipe-to-refresh list and lets the user
 * compose new messages, optionally with photos. A load starts in onCreate or on swipe, goes from
 * loadFromOnline to loadMessagesOnline and ends in setUpMessages, which marks each message seen or
 * unseen against a last-seen ID kept in NortatraOptions and then stores the new highest ID in the
 * background. Sending starts when NewMessageModal calls onClickSend: MessageHandler checks the
 * text, lets PhotoCrunchTask Base64-encode any photos into its shared params and media, then posts
 * online or queues the message offline. The isRefresh flag decides whether progress and errors
 * show as a dialog and error view or as the swipe spinner and a toast. EventBus delivers events
 * only between onStart and onStop.
 */
package com.drarifen.universal.dev2018.activities;

import com.drarifen.universal.dev2018.DrarifenConfig;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.drarifen.universal.R;
import com.drarifen.universal.dev2018.adapters.messages.MessagesRecyclerAdapter;
import com.drarifen.universal.dev2018.adapters.photos.models.PhotoItem;
import com.drarifen.universal.dev2018.controls.SabianButtonFloat;
import com.drarifen.universal.dev2018.controls.SabianErrorView;
import com.drarifen.universal.dev2018.controls.recyclerview.DrawerMarginDividerDecorator;
import com.drarifen.universal.dev2018.helpers.DrarifenHelper;
import com.drarifen.universal.dev2018.helpers.DrarifenMediaHelper;
import com.drarifen.universal.dev2018.helpers.DrarifenMenuHelper;
import com.drarifen.universal.dev2018.helpers.DrarifenOfflineHelper;
import com.drarifen.universal.dev2018.modals.MessageModal;
import com.drarifen.universal.dev2018.modals.NewMessageModal;
import com.drarifen.universal.dev2018.operations.DrarifenNotifierClient;
import com.drarifen.universal.dev2018.operations.NortatraOptions;
import com.drarifen.universal.dev2018.operations.NortatraSystem;
import com.drarifen.universal.dev2018.operations.online.SabianOnlineHandler;
import com.drarifen.universal.dev2018.services.DrarifenNotEvent;
import com.drarifen.universal.dev2018.structures.SabianException;
import com.drarifen.universal.dev2018.structures.SabianMessage;
import com.drarifen.universal.dev2018.structures.SabianUser;
import com.drarifen.universal.dev2018.utilities.DrarifenUtility;
import com.drarifen.universal.dev2018.utilities.SabianUtilities;
import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.LocalDateTime;

public class MessagesActivity extends AppCompatActivity implements NewMessageModal.OnModalListener {

    /**
     * Replaced by showNewMessageModal each time it opens; MessageHandler and onActivityResult
     * dereference it, so they rely on a modal having been shown first.
     */
    private NewMessageModal addMessageModal;
    private SabianErrorView errorView;
    private SabianButtonFloat btnAdd;
    private SwipeRefreshLayout srlRefreshLayout;
    private RecyclerView rclMessages;
    private ViewGroup mainContainer;
    private MessagesRecyclerAdapter adapter;

    /**
     * True only while a swipe-started load is running; the loader and error helpers branch on it,
     * and every end of a load (no network, success, server error) sets it back to false.
     */
    private boolean isRefresh = false;

    /**
     * Starts at -1 so that, with nothing stored, every message whose ID is 0 or more counts as
     * unseen; with IDs 3 and 5 and no stored value, both are unseen.
     */
    private long lastSeenMessageID = -1L;

    /**
     * Backing list for the adapter; showErrorMessage reads its size, so it must exist before any
     * error is shown, which loadFromOnline ensures on its path.
     */
    private ArrayList<SabianMessage> messages;
    private SabianUser currentUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences must be set up before the login check and getCurrentUser read them.
        DrarifenHelper.initPreferences(getApplicationContext());
        if (!DrarifenHelper.userIsLoggedIn()){
            Toast.makeText(this, "Please log in to continue", Toast.LENGTH_LONG).show();
            // Finishing and returning skips the layout and the load, so no code below runs with a
            // null currentUser.
            finish();
            return;
        }
        currentUser = DrarifenHelper.getCurrentUser();
        // The layout must be inflated before initElements looks up views, and initElements must
        // run before the load because the load uses errorView and the refresh layout.
        setContentView(R.layout.activity_messages);
        initElements();
        loadFromOnline();
    }

    /**
     * Runs from onStart, so the menu, utility and options helpers are re-initialised each time the
     * screen becomes visible, just before EventBus registration.
     */
    private void dev2018_init(){
        DrarifenMenuHelper.init(this);
        DrarifenMenuHelper.initMenu();
        DrarifenMenuHelper.setCurrentMenuID("menu_messaging");
        DrarifenUtility.init(this);
        NortatraOptions.init(getApplicationContext());
    }

    private void showNewMessageModal(){
        // A new modal is built on every open, so photo results in onActivityResult go to the most
        // recently opened one.
        addMessageModal = new NewMessageModal(MessagesActivity.this);
        addMessageModal.setOnModalListener(MessagesActivity.this);
        addMessageModal.show();
    }

    private void initElements(){
        //layout related stuff
        mainContainer = findViewById(R.id.ll_MessagesContainer);
        errorView = new SabianErrorView(this);
        // The error view draws inside the messages container, and the retry button wired below
        // calls loadMessagesOnline directly, so it skips the network check and the re-read of the
        // last-seen ID.
        errorView.setParentContainer(mainContainer);
        errorView.setShowRetryButton(true);
        //alright until here was the error views
        errorView.setOnErrorButtonListener(new SabianErrorView.OnErrorButtonListener() {
            @Override
            public void OnClick(SabianErrorView button) {
                loadMessagesOnline();
            }
        });

        //initialize the button views
        btnAdd = (SabianButtonFloat) findViewById(R.id.btn_MessagesAdd);
        // The floating button opens the same compose modal as the action_new_report menu item.
        btnAdd.setImageVector(R.drawable.vc_edit_white,R.color.uwanjani_white_color);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNewMessageModal();
            }
        });
        srlRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swrl_Messages);
        rclMessages = (RecyclerView) findViewById(R.id.rcl_Messages);
        // Vertical and not reversed, so rows follow the order of the server's array.
        LinearLayoutManager llm = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        rclMessages.setLayoutManager(llm);
        rclMessages.addItemDecoration(new DrawerMarginDividerDecorator(this,R.drawable.messages_divider));

        srlRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The flag is set before loading so the swipe spinner stands in for the loading
                // dialog and errors appear as toasts over the existing list.
                isRefresh = true;
                loadFromOnline();
            }
        });
        srlRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.uwanjani_theme_color));
    }

    private void loadFromOnline(){
        // The last-seen ID is stored as a string; if parsing fails the field keeps its previous
        // value (-1 on first use) and only a log line records it.
        String oldLastSeen = NortatraOptions.getOption("LastSeenMessageID",null);
        if (oldLastSeen!=null){
            try {
                lastSeenMessageID = Long.parseLong(oldLastSeen);
            } catch (Exception e){
                SabianUtilities.WriteLog("Could not parse the last seen message ID");
            }
        }
        // A fresh list each load, so a swipe refresh does not add the new results to those of the
        // last load.
        messages = new ArrayList<>();
        final boolean networkIsOn = SabianUtilities.IsNetworkOn(this);
        if (!networkIsOn){
            // The error is shown before isRefresh is cleared, so a refresh without network ends in
            // a toast and an empty first load ends in the error view.
            showErrorMessage("No internet connection","Connect to the internet to view the messages");
            hideLoader();
            isRefresh = false;
        } else {
            loadMessagesOnline();
        }
    }

    private void loadMessagesOnline(){
        HashMap<String,String> params = new HashMap<>();
        params.put("UserID",""+currentUser.userID);
        params.put("CompanyID",""+currentUser.companyID);
        // Each callback hides the loader and clears isRefresh at the end; onBeforeLoad removes an
        // old error before the dialog appears.
        SabianOnlineHandler loadMessagesOnlineHandler = new SabianOnlineHandler(this, DrarifenConfig.URL_MESSAGES, new SabianOnlineHandler.OnRequestListener() {
            @Override
            public void onBeforeLoad() {
                hideErrorMessage();
                showLoader();
            }

            @Override
            public void onSuccessLoad(String response) {
                hideLoader();
                // Hides the error view whatever the refresh state, unlike hideErrorMessage.
                if (errorView.isOpen()){
                    errorView.hideError();
                }
                Gson standardGson = SabianUtilities.GetStandardGson();
                try {
                    SabianMessage[] loadedMessages = standardGson.fromJson(response,SabianMessage[].class);
                    // Gson returns null for an empty body, so that case is raised as a
                    // JsonSyntaxException and takes the same error path as malformed JSON.
                    if (loadedMessages == null) throw new JsonSyntaxException("Empty response");
                    setUpMessages(loadedMessages);
                } catch (JsonSyntaxException e){
                    showErrorMessage("Error","Could not load messages. Please retry");
                    SabianUtilities.WriteLog(e.getMessage());
                    e.printStackTrace();
                    SabianUtilities.WriteLog(response);
                }
                // Cleared only after setUpMessages or showErrorMessage, so both still see whether
                // this load was a refresh.
                isRefresh = false;
            }

            @Override
            public void onErrorLoad(String title, String message, int code) {
                hideLoader();
                showErrorMessage(title,message);
                isRefresh = false;
            }
        });
        loadMessagesOnlineHandler.setParams(params).get();
    }

    private void setUpMessages(SabianMessage[] messageItems){
        // With an empty array the error or toast appears, but an empty adapter is still attached
        // and the updater task still runs, storing nothing.
        messages.addAll(Arrays.asList(messageItems));
        //check the last seen id here
        if (messages.size()<=0){
            showErrorMessage("0 results","No results found");
        }
        // A message is unseen only if its ID is above the stored one; with lastSeenMessageID 5,
        // IDs 4, 5 and 6 become seen, seen and unseen.
        for (SabianMessage message:messages){
            if (message.getID()>lastSeenMessageID){
                message.setMessageStatus(SabianMessage.STATUS.UNSEEN);
            } else {
                message.setMessageStatus(SabianMessage.STATUS.SEEN);
            }
        }
        // A new adapter is built on every load instead of updating the old one.
        adapter = new MessagesRecyclerAdapter(messages);
        rclMessages.setAdapter(adapter);
        // Tapping a row opens a read-only MessageModal filled from the message and marks that row
        // seen.
        adapter.setOnMessageItemSelectListener((item, index) -> {
            //create a modal to show some things brother
            MessageModal messageModal = new MessageModal(MessagesActivity.this);
            SabianUser sender = item.getSender();
            // Without a sender the title is blank and no icon URL is set.
            if (sender!=null){
                messageModal.setTitle(sender.getNames());
                messageModal.setIconUrl(sender.photoUrl);
            } else {
                messageModal.setTitle("");
            }
            messageModal.setSubject("Message Type : "+item.getType().getName());
            messageModal.setMessage(item.getMessage());
            if (item.getDateCreated()!=null){
                // Joda pattern giving day, short month, year and a 12-hour time with AM/PM marker.
                messageModal.setDate(item.getDateCreated().toString("dd MMM YYYY hh:mm a"));
            }
            if (item.hasImages()){
                String[] sources = item.getPhotos();
                ArrayList<PhotoItem> photoItems = new ArrayList<>();
                for (String source:sources){
                    // Received photos are shown without a delete option.
                    photoItems.add(new PhotoItem().setSource(source).setAllowDelete(false));
                }
                messageModal.setPhotoItems(photoItems);
            }
            messageModal.show();
            // The item is located by indexOf, so a -1 result skips the update; only the in-memory
            // status and that row change, nothing is stored here.
            int messageIndex = messages.indexOf(item);
            if (messageIndex>-1){
                messages.get(messageIndex).setMessageStatus(SabianMessage.STATUS.SEEN);
                adapter.notifyItemChanged(messageIndex);
            }

        });
        //update the last seen message id
        LastMessageUpdaterTask messageUpdaterTask = new LastMessageUpdaterTask();
        messageUpdaterTask.execute();
    }


    /**
     * Non-static inner task that reads the activity's messages list off the UI thread.
     */
    private class LastMessageUpdaterTask extends AsyncTask<Void,Void,Void>{

        @Override
        protected Void doInBackground(Void... voids) {
            // Sorting a copy keeps the adapter's list in server order.
            ArrayList<SabianMessage> newSet = new ArrayList<>();
            newSet.addAll(messages);
            //sort the set so we get the largest later
            Collections.sort(newSet, (o1, o2) -> (int)(o2.getID()-o1.getID()));
            if (newSet.size()>0){
                long newLastSeenID = newSet.get(0).getID();
                NortatraOptions.addOption("LastSeenMessageID",newLastSeenID+"",true);
                SabianUtilities.WriteLog("The last message ID is "+newLastSeenID);
            }
            return null;
        }
    }
    /**
     * During a refresh no dialog is shown because the swipe layout already shows its spinner.
     */
    private void showLoader(){
        if (!isRefresh){
            SabianUtilities.showLoadingDialog(this,"Loading messages");
        }
    }
    /**
     * Ends whichever indicator showLoader chose: the dialog for a normal load, the spinner for a
     * refresh.
     */
    private void hideLoader(){
        if (!isRefresh){
            SabianUtilities.hideLoadingDialog();
        } else {
            srlRefreshLayout.setRefreshing(false);
        }
    }

    private void showErrorMessage(String title, String message){
        // The full error view is used only when nothing is listed and this is not a refresh;
        // otherwise a toast keeps the current list visible.
        if (messages.size()<=0  && !isRefresh){
            try {
                errorView.setErrorTitle(title);
                errorView.setErrorSubTitle(message);
                errorView.showError();
            } catch (Exception e){
                // If the error view throws, the same title and text are shown through
                // DisplayMessage and the failure is logged.
                SabianUtilities.DisplayMessage(this,String.format("%s : %s",title,message));
                SabianUtilities.WriteLog("Could not display error as requested "+e.getMessage());
                e.printStackTrace();
            }
        } else {
            Toast.makeText(this,title+" "+message,Toast.LENGTH_LONG).show();
        }
    }

    private void hideErrorMessage(){
        // Left alone during a refresh, since in that mode errors go to toasts.
        if (errorView.isOpen() && !isRefresh){
            errorView.hideError();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.menu_alerts, menu);
        // Home and up navigation are turned off on this screen's action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        //noinspection SimplifiableIfStatement
        if (id == R.id.action_new_report) {
            showNewMessageModal();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Adds captured or picked photos to the new message modal
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // A camera result with a non-OK code returns early, which also skips the image picker
        // check below.
        if (requestCode == NewMessageModal.INTENT_ADD_MESSAGE_PHOTO){
            if (resultCode!= Activity.RESULT_OK){
                return;
            }
            try {
                // Failures while adding the captured photo are only logged; the modal stays open.
                addMessageModal.addPhotoItem();
                SabianUtilities.WriteLog("Photo taken");
            } catch (Exception e){
                e.printStackTrace();
                SabianUtilities.WriteLog("Photos error bro "+e.getMessage());
            }
        }
        // The image picker library checks the request and result itself; each picked image is
        // added to the modal.
        if (ImagePicker.shouldHandle(requestCode,resultCode,data)){
            for (Image image:ImagePicker.getImages(data)){
                addMessageModal.addPhotoItem(image);
            }
        }
    }

    @Override
    public void onClickSend(NewMessageModal sender) {
        // A new handler per send, so params and media start empty for each message.
        MessageHandler handler = new MessageHandler();
        handler.startSend();
    }

    /**
     * Holds the request parameters and Base64 photo strings shared by PhotoCrunchTask, which fills
     * them, and the online and offline send paths, which read them.
     */
    private class MessageHandler{
        private HashMap<String,String> params = new HashMap<>();
        private ArrayList<String> media = new ArrayList<>();

        public void startSend(){
            initSendMessage();
        }
        private void send(){
            // The network state at send time picks between posting now and queueing the message
            // offline.
            if (SabianUtilities.IsNetworkOn(MessagesActivity.this)){
                sendMessageOnline();
            } else{
                sendMessageOffline();
            }
        }

        private void initSendMessage(){
            final String newMessage = addMessageModal.getMessage();
            // An empty text stops the send with an alert, even when photos are attached.
            if (SabianUtilities.IsStringEmpty(newMessage)){
                //this is the error display
                SabianUtilities.showAlert(MessagesActivity.this,"No message","Message is empty","Close",null,null,null);

                return;
            }

            final ArrayList<PhotoItem> pictureItems = addMessageModal.getPhotoItems();
            // Without photos the message is sent at once; otherwise PhotoCrunchTask encodes them
            // and calls send from onPostExecute.
            if (pictureItems.size()<=0){
                send();
                return;
            }
            //handle photos right here dude
            //loop through the photos and get their Base 64

            new PhotoCrunchTask().execute();


        }

        private void sendMessageOnline(){
            final String message = addMessageModal.getMessage();
            final Map<String,Double> coordinates = DrarifenHelper.getCurrentCoordinates();
            double latitude = 0;
            double longitude = 0;
            // Missing coordinates are sent as 0 and 0.
            if (coordinates!=null){
                longitude = coordinates.get("longitude");
                latitude  = coordinates.get("latitude");
            }
            addMessageModal.showLoader("Sending message online");
            if (params==null){
                params = new HashMap<>();
            }

            // These fields are added next to the photos entry that PhotoCrunchTask may already
            // have put in params.
            params.put("UserID", currentUser.userID + "");
            params.put("Message", message);
            // Device-local time in Joda's ISO format, with no time zone.
            params.put("DeviceTime",LocalDateTime.now().toString());
            params.put("Source","android");
            params.put("Latitude",latitude+"");
            params.put("Longitude",longitude+"");
            params.put("CompanyID", currentUser.companyID+"");
            SabianOnlineHandler postMessageOnlineHandler = new SabianOnlineHandler(MessagesActivity.this, DrarifenConfig.URL_NEW_MESSAGE, new SabianOnlineHandler.OnRequestListener() {
                @Override
                public void onBeforeLoad() {

                }

                @Override
                public void onSuccessLoad(String response) {

                    // After the server accepts the message, a ping to the notification endpoint is
                    // sent; its result is only logged and does not affect the alerts.
                    new DrarifenNotifierClient(DrarifenConfig.URL_MESSAGES_PING,"Notifications")
                            .addParam("userId",currentUser.userID)
                            .addParam("companyId",currentUser.companyID)
                            .addParam("activity","Message")

                            .setNotifierClientListener(new DrarifenNotifierClient.NotifierClientListener() {
                                @Override
                                public void onSuccess(String success) {
                                    SabianUtilities.WriteLog("NTS The notification service result "+success);
                                }

                                @Override
                                public void onError(String error) {
                                    SabianUtilities.WriteLog("NTS The notification service error result "+error);
                                }

                                @Override
                                public void onStart() {
                                    SabianUtilities.WriteLog("NTS The notification service started");
                                }

                                @Override
                                public void onProgress(int progress) {

                                }
                            })
                            .sendRequest();

                    addMessageModal.hideLoader();
                    try {
                        Gson standardGson = SabianUtilities.GetStandardGson();
                        // The reply must parse as a SabianMessage; if it does, a success alert
                        // appears whose Done button closes the modal.
                        SabianMessage sentItem = standardGson.fromJson(response.trim(),SabianMessage.class);
                        SabianUtilities.showAlert(MessagesActivity.this, "Sent", "Message sent successfully", "Done", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                addMessageModal.dismiss();
                            }
                        }, null, null);
                    } catch (JsonSyntaxException e){
                        // An unparseable reply shows an error alert and logs the raw response,
                        // leaving the modal open.
                        SabianUtilities.showAlert(MessagesActivity.this,"Error sending message","Error occurred while sending message","Close",null,null,null);
                        SabianUtilities.WriteLog("Error sending message "+e.getMessage()+" Response : "+response);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onErrorLoad(String title, String message, int code) {
                    // On a server error the modal stays open with its text so the user can send
                    // again.
                    addMessageModal.hideLoader();
                    SabianUtilities.showAlert(MessagesActivity.this,title,message,"Close",null,null,null);
                }
            });
            postMessageOnlineHandler.setParams(params)
                    .post();
        }

        private void sendMessageOffline(){
            new OfflineMessageTask().execute();
        }

        private class OfflineMessageTask extends AsyncTask<Void,Void,Void>{
            /**
             * Set in doInBackground and read in onPostExecute on the UI thread.
             */
            boolean isSuccess = false;
            String errorMessage = "";
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Hides any loader PhotoCrunchTask left on the modal.
                addMessageModal.hideLoader();
                if (isSuccess){
                    SabianUtilities.showAlert(MessagesActivity.this, "Success", "The message has been successfully saved offline", "Done", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addMessageModal.dismiss();
                        }
                    }, null, null);
                    // Menu notification counters are refreshed after the message is queued.
                    DrarifenMenuHelper.refreshNotificationCounters();
                } else {
                    SabianUtilities.showAlert(MessagesActivity.this,"Error sending message",errorMessage,"Close",null,null,null);
                }
            }

            @Override
            protected Void doInBackground(Void... voids) {
                final Map<String,Double> coordinates = DrarifenHelper.getCurrentCoordinates();
                double latitude = 0;
                double longitude = 0;
                // Same coordinate fallback as the online path: 0 and 0 when no location is known.
                if (coordinates!=null){
                    longitude = coordinates.get("longitude");
                    latitude  = coordinates.get("latitude");
                }
                SabianMessage messageItem = new SabianMessage();
                messageItem.setMessage(addMessageModal.getMessage());
                messageItem.setUserID(Integer.parseInt(currentUser.userID));
                messageItem.setCompanyID(Integer.parseInt(currentUser.companyID));
                messageItem.setDateCreated(NortatraSystem.getCurrentDateString());
                messageItem.setLatitude(latitude).setLongitude(longitude);

                // Encoded photos are stored through DrarifenMediaHelper and the returned IDs are
                // saved as strings in the message's photos field; two photos stored as 14 and 15
                // become "14" and "15".
                if (media!=null && media.size()>0){
                    String[] sources = media.toArray(new String[media.size()]);
                    long[] ids = DrarifenMediaHelper.storeMedia(getApplicationContext(),sources);
                    ArrayList<String> convertedIDs = new ArrayList<>();
                    for (long id:ids){
                        convertedIDs.add(""+id);
                    }
                    String[] stringIds = convertedIDs.toArray(new String[convertedIDs.size()]);
                    messageItem.setPhotos(stringIds);
                }
                try {
                    // A SabianException here leaves isSuccess false and sets the text shown in the
                    // error alert.
                    DrarifenOfflineHelper.addOfflineAction(MessagesActivity.this,"Message",messageItem);
                    isSuccess = true;
                } catch (SabianException e) {
                    e.printStackTrace();
                    errorMessage = "Could not store media data "+e.getMessage();
                }
                return null;
            }


        }

        private class PhotoCrunchTask extends AsyncTask<Void,Void,Void>{
            String errorMessage;
            boolean isSuccessful = true;
            @Override
            protected void onPreExecute() {
                // Runs on the UI thread before the encoding starts, showing progress on the modal.
                addMessageModal.showLoader("Processing...");
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // The worker is joined at once, so photos are encoded one after another off the UI
                // thread while this task waits.
                Thread photoWorkerThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (PhotoItem item : addMessageModal.getPhotoItems()){
                            SabianUtilities.WriteLog("Adding photo to process queue "+item.getUri().toString());
                            //do encode here
                            try {
                                // Each photo is read through getImageBytesFromUri with the
                                // arguments true and 10 and encoded with Base64.DEFAULT, which
                                // wraps lines; a photo that fails is logged and skipped, so media
                                // can end up shorter than the photo list.
                                String imageSource = Base64.encodeToString(SabianUtilities.getImageBytesFromUri(MessagesActivity.this,item.getUri(),true,10),Base64.DEFAULT);
                                media.add(imageSource);
                            } catch (Exception e){
                                SabianUtilities.WriteLog("Could not decode photo. Seems it doesn't exist");
                                e.printStackTrace();
                            }
                        }
                    }
                });
                photoWorkerThread.start();
                try {
                    photoWorkerThread.join();
                } catch (InterruptedException e) {
                    isSuccessful = false;
                    errorMessage = "Could not decode message. Please try again";
                    SabianUtilities.WriteLog("Photo decode thread error "+e.getMessage());
                    e.printStackTrace();
                    return null;
                }
                SabianUtilities.WriteLog(String.format("Decoded %d of %d decoded images ready to be sent",media.size(),addMessageModal.getPhotoItems().size()));
                // The online path sends photos as one JSON array string under "photos"; the
                // offline path reads media directly.
                params.put("photos",SabianUtilities.GetStandardGson().toJson(media));
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // On failure send is never called and the modal stays open after the alert.
                if (!isSuccessful){
                    addMessageModal.hideLoader();
                    SabianUtilities.showAlert(MessagesActivity.this,"Error decoding message","Could not decode photos. Please try again","Retry",new View.OnClickListener(){

                        @Override
                        public void onClick(View v) {

                        }
                    },"Cancel",null);
                    return;
                }
                // The modal's loader stays up into send, whose handlers hide it.
                send();
            }
        }
    }

    @Override
    public void onCancelClick(NewMessageModal modal) {

    }

    @Override
    public void onOpen(NewMessageModal modal) {

    }


    /**
     * Delivered on the main thread; it refreshes the messages counter only and does not reload the
     * list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessagesReceived(DrarifenNotEvent notEvent){
        DrarifenMenuHelper.refreshMessagesCounter();
        Log.e("Dev2018_Notifs", "New message received on the main thread" );
    }

    @Override
    protected void onStart() {
        super.onStart();
        dev2018_init();
        // Registration here is paired with unregistration in onStop, so events arrive only while
        // the screen is visible.
        EventBus.getDefault().register(this);
        //just clear off any unseen messages
        DrarifenHelper.resetUnseenMessages();
        DrarifenMenuHelper.refreshMessagesCounter();
    }

    @Override
    protected void onStop() {
        // Unregistered before super.onStop so no event arrives while the activity is stopping.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
}
