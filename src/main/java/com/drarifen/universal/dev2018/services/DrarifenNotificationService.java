/*
 * Keeps a Pusher socket subscribed to the survey channel for the logged-in user and turns each
 * survey assign or unassign event into a Firebase topic change plus either a system notification
 * or an EventBus post. onStartCommand posts the ongoing notification, then either handles a
 * restart action or, for a logged-in user, calls init, which builds the socket once, connects it
 * and binds the user's event. The socket and the user live in static fields, so they outlive a
 * single service instance, and later starts reuse the socket and re-subscribe the channel instead
 * of creating a new one. onDestroy unsubscribes and disconnects but keeps the socket object.
 */
package com.drarifen.universal.dev2018.services;

import android.content.Intent;
import android.os.IBinder;

import com.drarifen.universal.R;
import com.drarifen.universal.dev2018.activities.SingleSurveyActivity;
import com.drarifen.universal.dev2018.activities.SurveysActivity;
import com.drarifen.universal.dev2018.helpers.DrarifenHelper;
import com.drarifen.universal.dev2018.operations.NortatraOptions;
import com.drarifen.universal.dev2018.services.events.SurveyEventItem;
import com.drarifen.universal.dev2018.services.sockets.SabianPusherSocket;
import com.drarifen.universal.dev2018.structures.SabianUser;
import com.drarifen.universal.dev2018.utilities.SabianUtilities;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pusher.client.Pusher;
import com.pusher.client.channel.Channel;
import com.pusher.client.connection.ConnectionEventListener;
import com.pusher.client.connection.ConnectionState;
import com.pusher.client.connection.ConnectionStateChange;

import org.greenrobot.eventbus.EventBus;

public class DrarifenNotificationService extends DrarifenService {
    /**
     * Id of the ongoing notification posted on every start command; survey notifications count up
     * from 100002, so they do not collide with it.
     */
    public final static int FOREGROUND_ID = 90889;
    /**
     * Reloaded from preferences by init and by bindSurveysSocket, and read by onReceiveSurveyEvent
     * for the greeting line.
     */
    private static SabianUser currentUser;
    public static String INTENT_RESTART_PUSHER = "RestartPusherIntent";
    /**
     * Static, so the same socket survives service restarts within this process; it stays non-null
     * after disconnectSocket, which sends the next init through reconnectSocket.
     */
    private static Pusher pusher;
    private Channel surveysChannel;
    /**
     * Pre-incremented for each survey notification, so each one gets a new id and none replaces an
     * earlier one; the first one gets 100002.
     */
    private static int SURBEY_NOTIF_ID = 100001;

    @Override
    public void onCreate() {
        super.onCreate();
        DrarifenHelper.initPreferences(getApplicationContext());
        NortatraOptions.init(getApplicationContext());
    }

    private void initSocket() {
        // The state listener only logs; connecting and channel binding are left to the callers.
        pusher = SabianPusherSocket.getInstance();
        pusher.getConnection().bind(ConnectionState.ALL, new ConnectionEventListener() {
            @Override
            public void onConnectionStateChange(ConnectionStateChange change) {
                if (change.getCurrentState() == ConnectionState.CONNECTED) {
                    SabianUtilities.WriteLog("The drarifen notification socket pusher is connected");
                }
                SabianUtilities.WriteLog("The drarifen notification socket pusher connection changing to " + change.getCurrentState().name());
            }

            @Override
            public void onError(String s, String s1, Exception e) {
                SabianUtilities.WriteLog("Drarifen notification pusher error " + s + " " + s1);
            }
        });
    }

    /**
     * Expects pusher to be set; connect is skipped only when the state is CONNECTED, so a socket
     * that is still connecting gets another connect call.
     */
    private void connectSocket() {
        if (pusher.getConnection().getState() != ConnectionState.CONNECTED) {
            pusher.connect();
        }
    }

    /**
     * A rebuilt socket is bound but not yet connected in the first branch; if it then reports
     * DISCONNECTED, the second branch connects it and rebinds again. Any state other than
     * DISCONNECTED, including connecting or reconnecting, is left alone.
     */
    private void reconnectSocket() {
        if (pusher == null) {
            initSocket();
            rebindChannelToSocket();
            SabianUtilities.WriteLog("The drarifen notification socket was nullified and has been initialized");
        }
        if (pusher.getConnection().getState() == ConnectionState.DISCONNECTED) {
            SabianUtilities.WriteLog("Pusher messaging socket was disconnected. Attempting to reconnect");
            connectSocket();
            rebindChannelToSocket();
        } else {
            SabianUtilities.WriteLog("Pusher messaging socket was already connected and is running");
        }
    }

    /**
     * Unsubscribing before disconnecting drops the survey binding, so a later reconnect must go
     * through rebindChannelToSocket to receive events again.
     */
    private void disconnectSocket() {
        if (pusher != null) {
            pusher.unsubscribe("DrarifenSurveyChannel");
            pusher.disconnect();
        }
    }

    private void rebindChannelToSocket() {
        if (pusher != null) {
            // Dropping the old subscription first lets bindSurveysSocket subscribe and bind from
            // scratch, so the user's event is bound on a single channel object.
            pusher.unsubscribe("DrarifenSurveyChannel");
            SabianUtilities.WriteLog("The drarifen survey pusher service has been un-subscribed from channel");
            bindChannelToSocket();
        }
    }

    private void bindChannelToSocket() {
        bindSurveysSocket();
    }

    private void bindSurveysSocket() {
        // The user is re-read on every bind, so after a login as another user the rebind listens
        // for that user's event name.
        DrarifenHelper.initPreferences(getApplicationContext());
        currentUser = DrarifenHelper.getCurrentUser();
        // With no stored user nothing is subscribed; after rebindChannelToSocket this leaves the
        // socket with no survey channel until the next bind.
        if (currentUser == null) {
            return;
        }
        surveysChannel = pusher.subscribe("DrarifenSurveyChannel");
        // The event name carries the user id, e.g. user 42 binds to
        // EventDrarifenSurveyAssign_UserID_42.
        String channel = String.format("EventDrarifenSurveyAssign_UserID_%s", currentUser.userID);
        // The user receives only the survey assign and un-assign events meant for them
        SabianUtilities.WriteLog("The user " + currentUser.userID + " has been registered to the surveys event channel " + channel);
        surveysChannel.bind(channel, (channelName, eventName, data) -> {
            // Events may still arrive while the user is logged out; they are ignored until the next login
            if (!DrarifenHelper.userIsLoggedIn()) {
                SabianUtilities.WriteLog("User is not logged in. No need for survey change notif");
                return;
            }
            SabianUtilities.WriteLog("Survey event " + data);
            // Gson fills SurveyEventItem from the JSON payload; a field absent from the payload
            // keeps its Java default, e.g. a null actionType, which leads to the survey list
            // intent with no action text.
            SurveyEventItem item = SabianUtilities.GetStandardGson().fromJson(data, SurveyEventItem.class);

            onReceiveSurveyEvent(item);
        });
    }

    /**
     * Topic names are built from the survey id, e.g. survey 7 gives surveys_7. The notification is
     * built only when no EventBus subscriber takes SurveyEventItem; otherwise the item is posted
     * to that subscriber and no notification is shown.
     */
    private void onReceiveSurveyEvent(SurveyEventItem item) {
        // Keep the survey topic subscription in line with the assignment
        if (item.actionType == SurveyEventItem.ActionType.UNASSIGN) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(String.format("surveys_%s", item.surveyID + ""));
        }
        if (item.actionType == SurveyEventItem.ActionType.ASSIGN) {
            FirebaseMessaging.getInstance().subscribeToTopic(String.format("surveys_%s", item.surveyID + ""));
        }
        // The user could be on the Surveys Activity. That natural thing would be to update their list of surveys when the notif is received.
        // So we are going to check if they are already on the surveys activity via event bus
        if (!EventBus.getDefault().hasSubscriberForEvent(SurveyEventItem.class)) {
            // Title precedence: the default title, replaced by the unassign title for UNASSIGN,
            // replaced in turn by the event user's names when they are not empty.
            String notificationTitle = getString(R.string.survey_notification_title);
            if (item.actionType == SurveyEventItem.ActionType.UNASSIGN) {
                notificationTitle = getString(R.string.survey_notification_title_unassign);
            }
            if (item.user != null && !SabianUtilities.IsStringEmpty(item.user.getNames())) {
                notificationTitle = item.user.getNames();
            }
            // Body shape: "Dear <names>, <action message>", a blank line, then the formatted
            // survey name line and survey id line.
            StringBuilder content = new StringBuilder();
            // currentUser is the user loaded at the last init or bind; the greeting falls back to
            // a generic hello when that user has no names.
            if (currentUser.getNames() != null) {
                content.append("Dear " + currentUser.getNames());
            } else {
                content.append("Hello there");
            }
            content.append(",");
            if (item.actionType != null) {
                content.append(" " + item.actionType.getMessage());
            }
            content.append("\n\n")
                    .append(String.format(getString(R.string.survey_notification_item_name), item.surveyTitle))
                    .append("\n")
                    .append(String.format(getString(R.string.survey_notification_item_id), item.surveyID));

            Intent intent;
            // Only ASSIGN opens the single survey; extras are passed as strings, the survey id as
            // text and the respondent flag as "1" or "0". UNASSIGN and a null action open the
            // survey list.
            if (item.actionType == SurveyEventItem.ActionType.ASSIGN) {
                intent = new Intent(getApplicationContext(), SingleSurveyActivity.class);
                intent.putExtra("QuestionnaireId", item.surveyID + "");
                intent.putExtra("QuestionnaireName", item.surveyTitle);
                intent.putExtra("ShowRespondent", item.canShowRespondent ? "1" : "0");
            } else {
                intent = new Intent(getApplicationContext(), SurveysActivity.class);
            }
            // Big and urgent: expanded text style with high priority, opening the intent above
            // when tapped.
            DrarifenNotifyHelper.notify(++SURBEY_NOTIF_ID, notificationTitle, content.toString(), true, true, intent);
        } else {
            EventBus.getDefault().post(item);
        }

    }

    /**
     * Reuses an existing socket through reconnectSocket; only the first call in a process creates,
     * connects and binds it.
     */
    private void init() {
        DrarifenHelper.initPreferences(getApplicationContext());
        currentUser = DrarifenHelper.getCurrentUser();
        if (pusher != null) {
            reconnectSocket();
            SabianUtilities.WriteLog("The surveys event client has already been initialized");
            return;
        }
        initSocket();
        connectSocket();
        SabianUtilities.WriteLog("The surveys event client is initialized");
        bindChannelToSocket();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SabianUtilities.WriteLog("Config drarifen notification service started");
        DrarifenHelper.initPreferences(getApplicationContext());
        // Posted before any socket work on every start command, restarts included.
        startNotification(FOREGROUND_ID, "Drarifen Notification", "Drarifen notification is running");

        // The restart path does not check login; bindSurveysSocket still binds nothing when no
        // user is stored.
        if (intent != null && INTENT_RESTART_PUSHER.equals(intent.getAction())) {
            SabianUtilities.WriteLog("Received a pusher restart request. Attempting to restart");
            if(pusher == null){
                SabianUtilities.WriteLog("The pusher is null thus we need to attempting start the whole thing");
                init();
            }
            else{
                SabianUtilities.WriteLog("The pusher is disconnected thus we are reconnecting");
                // Same check as connectSocket; the channel is then rebound whether or not a
                // connect was needed.
                if (pusher.getConnection().getState() != ConnectionState.CONNECTED) {
                    pusher.connect();
                }
                rebindChannelToSocket();
            }
            return START_STICKY;
        } else {
            if (DrarifenHelper.userIsLoggedIn()) {
                init();
            }
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Order: the ongoing notification goes first, then the survey subscription and connection,
        // then the EventBus registration, and the base class last.
        stopNotification();
        disconnectSocket();
        EventBus.getDefault().unregister(this);
        SabianUtilities.WriteLog("Config message service is stopped");
        super.onDestroy();
        SabianUtilities.WriteLog("Config message service is restarted");
    }

    @Override
    public IBinder onBind(Intent intent) {
        SabianUtilities.WriteLog("Config message service is bound");
        return null;
    }
}
