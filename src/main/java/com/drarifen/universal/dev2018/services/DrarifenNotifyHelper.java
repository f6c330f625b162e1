/*
 * Builds and posts Android notifications through static notify overloads, each of which creates a
 * private Notifier with an id and the static context stored by init. The Notifier collects title,
 * text, priority and tap target, then one of its show methods creates a NotificationCompat
 * builder, attaches the tap PendingIntent and posts under the id, so reusing an id replaces the
 * notification already showing. Notification channels are created on Android O and later, once per
 * id per process, and remembered in a static map. init must run before any notify, because every
 * overload hands the stored context to Notifier, which asks it for the notification service.
 */
package com.drarifen.universal.dev2018.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.drarifen.universal.R;
import com.drarifen.universal.dev2018.DrarifenConfig;
import com.drarifen.universal.dev2018.activities.Launcher;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class DrarifenNotifyHelper {

    /**
     * Small icon used by every notification built here.
     */
    public final static int NOTIFICATION_ICON = R.mipmap.ic_drarifen_cartoon_logo;
    public final static String CHANNEL_NAME = "Drarifen App";
    public final static String CHANNEL_DESCRIPTION = "Drarifen App Notifications";
    /**
     * Android keeps a channel's importance and sound once it is created, so changed channel
     * settings only reach users under a new channel id.
     */
    public final static String CHANNEL_ID = "Drarifen Notification Channel V2";
    public final static String CHANNEL_SERVICE_ID = "Drarifen Service Notification Channel V2";
    /**
     * Importance of the default channel; on Android O and later this, not the builder priority,
     * decides how intrusive the notifications are.
     */
    public final static int CHANNEL_PRIORITY = android.app.NotificationManager.IMPORTANCE_DEFAULT;
    /**
     * Both action icons use the same drawable and are read only by the no-argument
     * showActionNotification.
     */
    private static int addNoteActionIcon = R.drawable.ic_add_circle_black_18dp;
    private static int viewMoreActionIcon = R.drawable.ic_add_circle_black_18dp;
    private static Context context;
    /**
     * Used as a set of channel ids already created in this process, with the id as both key and
     * value, so each channel is registered with the system at most once per process.
     */
    private static HashMap<String, String> notificationChannels = new HashMap<>();

    /**
     * Must be called before any notify overload; the stored context is passed to every Notifier.
     */
    public static void init(Context context) {
        DrarifenNotifyHelper.context = context;
    }

    /**
     * Fixed id, so each call replaces the notification posted by the previous call of this
     * overload.
     */
    public static void notify(String title, String subTitle) {
        Notifier notify = new Notifier(1234590, context);
        notify.setTitle(title).setSubTitle(subTitle);
        notify.showNotification();
    }

    public static void notify(int id, String title, String subTitle) {
        Notifier notify = new Notifier(id, context);
        notify.setTitle(title).setSubTitle(subTitle);
        notify.showNotification();
    }

    /**
     * isUrgent sets PRIORITY_HIGH, which matters on devices before Android O; later versions use
     * the channel importance instead.
     */
    public static void notify(int id, String title, String subTitle, boolean isBigNotification, boolean isUrgent) {
        Notifier notify = new Notifier(id, context);
        notify.setTitle(title).setSubTitle(subTitle);
        if (isUrgent) {
            notify.setPriority(Notification.PRIORITY_HIGH);
        }
        if (isBigNotification) {
            notify.showBigNotification();
        } else {
            notify.showNotification();
        }
    }

    /**
     * The given intent becomes the tap action in place of the default Launcher intent; a null
     * intent falls back to Launcher.
     */
    public static void notify(int id, String title, String subTitle, boolean isBigNotification, boolean isUrgent, Intent intent) {
        Notifier notify = new Notifier(id, context);
        notify.setTitle(title).setSubTitle(subTitle);
        // Set the intent
        notify.setIntent(intent);

        if (isUrgent) {
            notify.setPriority(Notification.PRIORITY_HIGH);
        }
        if (isBigNotification) {
            notify.showBigNotification();
        } else {
            notify.showNotification();
        }
    }

    /**
     * Taps open activityClass instead of Launcher; the tap intent carries no extras.
     */
    public static void notify(int id, String title, String subTitle, Class<?> activityClass, boolean isBigNotification, boolean isUrgent) {
        Notifier notify = new Notifier(id, context);
        notify.setActivityClass(activityClass);
        notify.setTitle(title).setSubTitle(subTitle);
        if (isUrgent) {
            notify.setPriority(Notification.PRIORITY_HIGH);
        }
        if (isBigNotification) {
            notify.showBigNotification();
        } else {
            notify.showNotification();
        }
    }

    /**
     * Same as the urgent overload without the priority change.
     */
    public static void notify(int id, String title, String subTitle, boolean isBigNotification) {
        Notifier notify = new Notifier(id, context);
        notify.setTitle(title).setSubTitle(subTitle);
        if (isBigNotification == false) {
            notify.showNotification();
        } else {
            notify.showBigNotification();
        }
    }

    /**
     * Every action in the list becomes a button; a null list throws when the loop in
     * showActionNotification starts.
     */
    public static void notify(int id, String title, String subTitle, ArrayList<NotificationAction> notificationActions) {
        Notifier notify = new Notifier(id, context);
        notify.setTitle(title).setSubTitle(subTitle);
        notify.showActionNotification(notificationActions);
    }

    /**
     * Shows the given actions on the notification, optionally with high priority
     */
    public static void notify(int id, String title, String subTitle, ArrayList<NotificationAction> notificationActions, boolean showImportant) {
        Notifier notify = new Notifier(id, context);
        notify.setTitle(title).setSubTitle(subTitle);
        if (showImportant) {
            notify.setPriority(Notification.PRIORITY_HIGH);
        }
        notify.showActionNotification(notificationActions);
    }

    /**
     * Combines a custom tap target with the caller's actions; the tap intent is built from
     * activityClass while each button keeps its own PendingIntent.
     */
    public static void notify(int id, String title, String subTitle, Class<?> activityClass, ArrayList<NotificationAction> notificationActions, boolean showImportant) {
        Notifier notify = new Notifier(id, context);
        notify.setTitle(title).setSubTitle(subTitle);
        notify.setActivityClass(activityClass);
        if (showImportant) {
            notify.setPriority(Notification.PRIORITY_HIGH);
        }
        notify.showActionNotification(notificationActions);
    }

    /**
     * Holds one notification's settings; setters return this for chaining, and nothing is posted
     * until a show method runs. Defaults: normal priority, Launcher as tap target, no date line.
     */
    private static class Notifier {

        private String title;
        private String subTitle;
        private String buttonOkText;
        private String buttonCancelText;
        private int id;
        private NotificationManager notificationManager;
        private NotificationCompat.Builder notBuilder;
        private Context context;
        private boolean isBig;
        private boolean showCurrentDate = false;
        private int priority = Notification.PRIORITY_DEFAULT;
        private Intent intent;
        private Class<?> activityClass = Launcher.class;

        public Notifier() {
            super();
        }

        /**
         * The NotificationManager is looked up once here; a null context makes this constructor
         * throw.
         */
        public Notifier(int id, Context context) {
            this();
            this.id = id;
            this.context = context;
            this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        /**
         * Uses the given NotificationManager instead of looking one up from the context.
         */
        public Notifier(int id, NotificationManager notificationManager, Context context) {
            this();
            this.id = id;
            this.notificationManager = notificationManager;
            this.context = context;
        }

        public Intent getIntent() {
            return intent;
        }

        public Notifier setIntent(Intent intent) {
            this.intent = intent;
            return this;
        }

        public Notifier setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public Notifier setBig(boolean big) {
            isBig = big;
            return this;
        }

        public Notifier setActivityClass(Class<?> activityClass) {
            this.activityClass = activityClass;
            return this;
        }

        /**
         * Plain style: subTitle is shown only as the builder's content text, with no expanded
         * view.
         */
        public void showNotification() {
            notBuilder = getNotBuilder();
            setIntents();
            notificationManager.notify(id, notBuilder.build());
        }

        /**
         * getNotBuilder has already set the content text, so an appended date appears only in the
         * expanded big text; none of the static notify overloads turn the date on.
         */
        public void showBigNotification() {
            notBuilder = getNotBuilder();
            setIntents();
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            String dateString = new Date().toString();
            if (isShowCurrentDate()) {
                subTitle = subTitle + "\n\n" + dateString;
            }
            bigTextStyle.setBigContentTitle(title).bigText(subTitle);
            notBuilder.setStyle(bigTextStyle);
            setIntents();
            notificationManager.notify(id, notBuilder.build());
        }

        public void showActionNotification() {
            notBuilder = getNotBuilder();
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            String dateString = new Date().toString();
            if (isShowCurrentDate()) {
                subTitle = subTitle + "\n\n" + dateString;
            }
            bigTextStyle.setBigContentTitle(title).bigText(subTitle);
            notBuilder.setStyle(bigTextStyle);
            setIntents();

            if (isNotificationActionEnabled()) {
                // Both actions open the activity class
                Intent addNoteIntent = new Intent(context, activityClass);
                PendingIntent addNotePendingIntent = PendingIntent.getActivity(context, 0, addNoteIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                // Both buttons use request code 0 with equal intents, so Android treats them as
                // one PendingIntent: this lookup returns the one created just above, and both
                // buttons fire it.
                Intent viewMoreIntent = new Intent(context, activityClass);
                PendingIntent viewMorePendingIntent = PendingIntent.getActivity(context, 0, viewMoreIntent,
                        0);

                notBuilder.addAction(addNoteActionIcon, "Add Note", addNotePendingIntent);
                notBuilder.addAction(viewMoreActionIcon, "View More", viewMorePendingIntent);
            }

            notificationManager.notify(id, notBuilder.build());
        }


        /**
         * Buttons appear in list order, each firing its own PendingIntent; Android shows at most
         * three actions on a notification.
         */
        public void showActionNotification(ArrayList<NotificationAction> notificationActions) {
            notBuilder = getNotBuilder();
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            String dateString = new Date().toString();
            if (isShowCurrentDate()) {
                subTitle = subTitle + "\n\n" + dateString;
            }
            bigTextStyle.setBigContentTitle(title).bigText(subTitle);
            notBuilder.setStyle(bigTextStyle);
            setIntents();

            if (isNotificationActionEnabled()) {
                for (NotificationAction action : notificationActions) {
                    PendingIntent pendingIntent = action.getPendingIntent();
                    notBuilder.addAction(action.getIcon(), action.getText(), pendingIntent);
                }
            }

            notificationManager.notify(id, notBuilder.build());
        }

        /**
         * Returns the builder and also stores it in notBuilder. Below Android O the channel id
         * stays empty and is not used there; from O on, the channel's sound and vibration settings
         * take the place of the sound and pattern set here.
         */
        private NotificationCompat.Builder getNotBuilder() {
            String channelID = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                channelID = createNotificationChannelForDefault(context);
            }
            notBuilder = new NotificationCompat.Builder(context, channelID);
            notBuilder.setContentTitle(title)
                    .setContentText(subTitle);
            Uri sound = DrarifenConfig.getDefaultNotificationSound();
            notBuilder.setSound(sound);
            // Pattern in milliseconds: wait 500, then vibrate for 1000.
            notBuilder.setVibrate(new long[]{500, 1000});
            notBuilder.setSmallIcon(NOTIFICATION_ICON)
                    .setAutoCancel(true);
            notBuilder.setPriority(priority);
            return notBuilder;
        }

        /**
         * A caller-supplied intent replaces the default activity intent. The notification id is
         * used as request code with FLAG_UPDATE_CURRENT, so each notification id has its own
         * PendingIntent slot. Failures are only printed, and
         * the notification is then posted without a tap action.
         */
        private void setIntents() {
            try {
                Intent mainIntent = new Intent(context, activityClass);
                if (intent != null) {
                    mainIntent = intent;
                }
                if (mainIntent != null) {
                    PendingIntent resultPendingIntent =
                            PendingIntent.getActivity(context, id, mainIntent,
                                    PendingIntent.FLAG_UPDATE_CURRENT);

                    notBuilder.setContentIntent(resultPendingIntent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Cancels whatever is showing under this Notifier's id.
         */
        public void removeNotification() {
            notificationManager.cancel(id);
        }

        /**
         * Override this to change the value to return
         *
         * @return true by default
         */
        public boolean isNotificationActionEnabled() {
            return true;
        }

        public int getId() {
            return id;
        }

        public Notifier setId(int id) {
            this.id = id;
            return this;
        }

        public String getTitle() {
            return title;
        }

        public Notifier setTitle(String title) {
            this.title = title;
            return this;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public Notifier setSubTitle(String subTitle) {
            this.subTitle = subTitle;
            return this;
        }

        public String getButtonOkText() {
            return buttonOkText;
        }

        public Notifier setButtonOkText(String buttonOkText) {
            this.buttonOkText = buttonOkText;
            return this;
        }

        public String getButtonCancelText() {
            return buttonCancelText;
        }

        public Notifier setButtonCancelText(String buttonCancelText) {
            this.buttonCancelText = buttonCancelText;
            return this;
        }

        public boolean isShowCurrentDate() {
            return showCurrentDate;
        }

        public Notifier setShowCurrentDate(boolean showCurrentDate) {
            this.showCurrentDate = showCurrentDate;
            return this;
        }

        /**
         * Configures a silent builder with an indeterminate progress bar
         *
         * @param progress
         * @param maxProgress
         */
        public void setProgress(int progress, int maxProgress) {
            // Replaces notBuilder without posting it; sound and vibration are cleared so the
            // progress builder is silent.
            notBuilder = getNotBuilder();
            notBuilder.setSound(null);
            notBuilder.setVibrate(null);
            notBuilder.setSmallIcon(NOTIFICATION_ICON)
                    .setAutoCancel(true);
            notBuilder.setPriority(priority);
            notBuilder.setProgress(maxProgress, progress, true);
        }
    }

    /**
     * Default channel: default importance, with vibration and the channel's default sound.
     */
    public static String createNotificationChannelForDefault(Context context) {
        return createNotificationChannelFor(context, CHANNEL_ID, CHANNEL_PRIORITY, true);
    }

    /**
     * Service channel: low importance, no vibration and no sound.
     */
    public static String createNotificationChannelForService(Context context) {
        return createNotificationChannelFor(context, CHANNEL_SERVICE_ID, android.app.NotificationManager.IMPORTANCE_LOW, false);
    }

    /**
     * Returns the id on Android O and later, whether the channel is new or already in the map, and
     * null on earlier versions, where channels do not exist. Both channels share CHANNEL_NAME and
     * CHANNEL_DESCRIPTION, so system settings list them under the same name.
     */
    public static String createNotificationChannelFor(Context context, String id, int importanceStr, boolean allowNoise) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            if (!notificationChannels.containsKey(id)){
                android.app.NotificationManager notificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                int importance = importanceStr;
                android.app.NotificationChannel channel = new android.app.NotificationChannel(id, CHANNEL_NAME, importance);
                channel.setDescription(CHANNEL_DESCRIPTION);
                channel.enableVibration(allowNoise);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                // With noise allowed the channel keeps the system default sound; otherwise the
                // sound is cleared.
                if (!allowNoise) {
                    channel.setSound(null, null);
                }
                notificationManager.createNotificationChannel(channel);
                notificationChannels.put(id, id);
            }
            return id;
        }
        return null;
    }

    /**
     * Deletes only a channel that exists; below Android O nothing happens after the manager
     * lookup.
     */
    public static void deleteNotificationChannelFor(Context context, String id) {
        android.app.NotificationManager notificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            android.app.NotificationChannel channel = notificationManager.getNotificationChannel(id);
            if (channel != null) {
                notificationManager.deleteNotificationChannel(id);
            }
        }
    }


    /**
     * Describes one notification button: icon resource id, label, and the PendingIntent fired when
     * it is tapped.
     */
    public static class NotificationAction {
        private int icon;
        private String text;
        private PendingIntent pendingIntent;

        public NotificationAction(int icon, String text, PendingIntent pendingIntent) {
            super();
            this.icon = icon;
            this.text = text;
            this.pendingIntent = pendingIntent;
        }

        public int getIcon() {
            return icon;
        }

        public String getText() {
            return text;
        }

        public PendingIntent getPendingIntent() {
            return pendingIntent;
        }
    }

}
