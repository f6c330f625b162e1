/*
 * Builds a horizontal navigation menu in the current activity's RecyclerView and keeps it up to
 * date. The activity, view, adapter and item list live in static fields that every screen shares.
 * Call init or setActivity before initMenu, because initMenu finds the RecyclerView through the
 * stored activity. Call initMenu before setCurrentMenuID or any counter refresh, because those
 * look items up in the list it builds and update rows through its adapter. Each item's click first
 * asks the navigation-menu action's observers whether to go on, then opens its target activity
 * unless that activity is already showing.
 */
package com.drarifen.universal.dev2018.helpers;

import android.content.Intent;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.drarifen.universal.R;
import com.drarifen.universal.dev2018.activities.HomeActivity;
import com.drarifen.universal.dev2018.activities.MessagesActivity;
import com.drarifen.universal.dev2018.activities.OfflineActivity;
import com.drarifen.universal.dev2018.activities.SurveysActivity;
import com.drarifen.universal.dev2018.adapters.HorizontalMenuAdapter;
import com.drarifen.universal.dev2018.broadcasters.ActionHelpers;
import com.drarifen.universal.dev2018.broadcasters.ActionNavigationMenu;
import com.drarifen.universal.dev2018.controls.SpannedLayoutManager;
import com.drarifen.universal.dev2018.models.HorizontalMenuItem;

import java.util.ArrayList;

public class DrarifenMenuHelper {

    private static RecyclerView rcl;
    private static HorizontalMenuAdapter adapter;
    private static ArrayList<HorizontalMenuItem> menuItems;
    private static AppCompatActivity activity;
    public static final String MENU_CHECKIN_ID = "menu_checkin";
    public static final String MENU_SURVEYS_ID = "menu_surveys";
    public static final String MENU_MESSAGING_ID = "menu_messaging";
    public static final String MENU_NOTIFICATIONS_ID = "menu_notifs";
    private static String currentMenuID;
    private static int notificationCounters = 0;

    /**
     * Only stores the activity; every later lookup and every click handler uses this reference, so
     * it must be set before initMenu.
     */
    public static void init(AppCompatActivity context) {
        activity = context;
    }

    /**
     * Triggers the payload to check the menu objects
     *
     * @param selectedMenuItem
     * @return
     */
    private static boolean proceedFromMenuObservers(HorizontalMenuItem selectedMenuItem) {
        // With no navigation-menu action registered, clicks go ahead without asking anyone.
        if (ActionHelpers.getActionNavigationMenu() == null) return true;
        // The payload starts with canProceed set to true, so navigation goes ahead unless an
        // observer clears it while the click is triggered.
        ActionHelpers.getActionNavigationMenu()
                .trigger(ActionNavigationMenu.payload().setActionType(ActionNavigationMenu.ACTION_CLICK)
                        .setMenuItem(selectedMenuItem)
                        .setActivity(activity)
                        .setMenuItems(menuItems)
                        .setCanProceed(true));

        // The answer is read from the payload the action holds after the trigger, not from the
        // payload object built above.
        return ActionHelpers.getActionNavigationMenu().getPayload().isCanProceed();
    }

    /**
     * Items are added in a fixed order: Location, Reports, Messages, Notifications; their ids, not
     * their positions, are used later to find them.
     */
    public static void initMenu() {
        rcl = (RecyclerView) activity.findViewById(R.id.rcl_HorizontalLayout);
        menuItems = new ArrayList<>();

        menuItems.add(new HorizontalMenuItem("Location", R.drawable.vc_place_24dp).
                setVectorColor(R.color.dev2018_menu_color).
                setOnMenuItemSelectListener(new HorizontalMenuItem.OnMenuItemSelectListener() {
                    @Override
                    public void onClick(HorizontalMenuItem currentItem, int pos) {

                        if (!proceedFromMenuObservers(currentItem)) return;
                        // Returning here stops a tap on the current screen's own item from
                        // starting that screen again.
                        if (activity.getClass() == HomeActivity.class) return;
                        Intent intent = new Intent(activity.getApplicationContext(), HomeActivity.class);
                        intent
                                // Prevents from multiple instances of the target activity being
                                // created if an activity of same type is at the top of the stack
                                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                        // Clears the activities above the target if it is already in the stack
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Unlike the other three items, Location does not finish the calling
                        // activity, so that screen stays on the back stack under HomeActivity.
                        activity.startActivity(intent);
                    }
                }).setID(MENU_CHECKIN_ID));

        menuItems.add(new HorizontalMenuItem("Reports", R.drawable.vc_assignment_24dp).
                setVectorColor(R.color.dev2018_menu_color).
                setOnMenuItemSelectListener(new HorizontalMenuItem.OnMenuItemSelectListener() {
                    @Override
                    public void onClick(HorizontalMenuItem currentItem, int pos) {
                        if (!proceedFromMenuObservers(currentItem)) return;
                        if (activity.getClass() == SurveysActivity.class) return;
                        Intent intent = new Intent(DrarifenMenuHelper.activity.getApplicationContext(), SurveysActivity.class);
                        intent
                                // Prevents from multiple instances of the target activity being
                                // created if an activity of same type is at the top of the stack
                                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                        // Clears the activities above the target if it is already in the stack
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        DrarifenMenuHelper.activity.startActivity(intent);
                        // Finishing the current screen after the launch means going back from
                        // SurveysActivity does not return to it.
                        activity.finish();
                    }
                }).setID(MENU_SURVEYS_ID));

        menuItems.add(new HorizontalMenuItem("Messages", R.drawable.vc_message_24dp).
                setVectorColor(R.color.dev2018_menu_color).
                setOnMenuItemSelectListener(new HorizontalMenuItem.OnMenuItemSelectListener() {
                    @Override
                    public void onClick(HorizontalMenuItem currentItem, int pos) {
                        if (!proceedFromMenuObservers(currentItem)) return;
                        if (activity.getClass() == MessagesActivity.class) return;
                        Intent intent = new Intent(DrarifenMenuHelper.activity.getApplicationContext(), MessagesActivity.class);
                        intent
                                // Prevents from multiple instances of the target activity being
                                // created if an activity of same type is at the top of the stack
                                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                        // Clears the activities above the target if it is already in the stack
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        //reset unseen messages counter
                        DrarifenHelper.resetUnseenMessages();
                        // The unseen counter is cleared before the launch, so the Messages badge
                        // reads zero once the menu refreshes.
                        activity.startActivity(intent);
                        activity.finish();
                    }
                }).setID(MENU_MESSAGING_ID));

        menuItems.add(new HorizontalMenuItem("Notifications", R.drawable.vc_notifications_24dp).
                setVectorColor(R.color.dev2018_menu_color).
                setOnMenuItemSelectListener(new HorizontalMenuItem.OnMenuItemSelectListener() {
                    @Override
                    public void onClick(HorizontalMenuItem currentItem, int pos) {
                        if (!proceedFromMenuObservers(currentItem)) return;
                        if (activity.getClass() == OfflineActivity.class) return;
                        Intent intent = new Intent(DrarifenMenuHelper.activity.getApplicationContext(), OfflineActivity.class);
                        intent
                                // Prevents from multiple instances of the target activity being
                                // created if an activity of same type is at the top of the stack
                                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                        // Clears the activities above the target if it is already in the stack
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                        activity.finish();
                    }
                }).setID(MENU_NOTIFICATIONS_ID));

        // Observers see the full item list with a LOAD action before the adapter is built, so the
        // adapter is created from the list as it stands after the trigger.
        if (ActionHelpers.getActionNavigationMenu() != null) {
            //trigger menu entries
            ActionHelpers.getActionNavigationMenu()
                    .trigger(ActionNavigationMenu.
                            payload()
                            .setMenuItems(menuItems)
                            .setActionType(ActionNavigationMenu.ACTION_LOAD)
                            .setActivity(activity));
        }


        adapter = new HorizontalMenuAdapter(menuItems);

        // Setting the layout manager and adapter here also sets rcl, so setNotificationCounter
        // takes its notifyItemChanged path instead of looking the view up again.
        rcl.setLayoutManager(new SpannedLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        rcl.setAdapter(adapter);

        // This must come after the adapter exists, because setNotificationCounter calls
        // adapter.notifyItemChanged.
        refreshNotificationCounters();
    }

    /**
     * Refreshes the notification counters
     */
    public static void refreshNotificationCounters() {
        // The offline helper is initialised with the application context before it is read, so it
        // does not keep a reference to the activity.
        DrarifenOfflineHelper.init(activity.getApplicationContext());
        // The offline action count is narrowed to int for the badge.
        int totalCounters = (int) DrarifenOfflineHelper.getOfflineActionCount();
        Log.e("Dev2018_Nots", "Notification items are " + totalCounters);

        DrarifenMenuHelper.setNotificationCounter(DrarifenMenuHelper.MENU_NOTIFICATIONS_ID, totalCounters, false);
    }

    /**
     * Sets the current active menu given the menu id
     *
     * @param activeMenuID
     */
    public static void setCurrentMenuID(String activeMenuID) {
        currentMenuID = activeMenuID;
        // A probe item holding only the id is passed to indexOf, so it is found only if
        // HorizontalMenuItem.equals treats items with the same id as equal.
        HorizontalMenuItem s = new HorizontalMenuItem(activeMenuID);
        int idx = menuItems.indexOf(s);
        if (idx == -1) {
            Log.e("Dev2018_Menu", "No menu item found with the given id " + activeMenuID);
            return;
        }
        HorizontalMenuItem item = menuItems.get(idx);
        // Only the matched item is recoloured; no other item's color is changed here.
        item.setMenuColor(R.color.dev2018_current_menu_color);
        menuItems.set(idx, item);
        // Only the changed row is redrawn, not the whole list.
        adapter.notifyItemChanged(idx);
        Log.e("Dev2018_Menu", "Current menu set and updated " + activeMenuID);
    }

    /**
     * Marks the menu item has having a notification
     *
     * @param menuItemID
     * @param counter
     */
    public static void setNotificationCounter(String menuItemID, int counter, boolean animate) {
        // The same id-only probe lookup as setCurrentMenuID is used; an unknown id is logged and
        // ignored.
        HorizontalMenuItem s = new HorizontalMenuItem(menuItemID);
        int idx = menuItems.indexOf(s);
        if (idx == -1) {
            Log.e("Dev2018_Menu", "No menu item found with the given id " + menuItemID);
            return;
        }
        HorizontalMenuItem item = menuItems.get(idx);
        // The badge flag follows the count: a counter of 3 shows a badge with 3, while 0 or any
        // negative value sets hasNotification to false.
        item.setHasNotification(counter > 0);
        item.setAnimateNotificationCounter(animate);
        item.setNotificationCounter(counter);
        menuItems.set(idx, item);

        // When rcl is null, the view is looked up again and bound to the adapter, and the method
        // returns without notifyItemChanged, because a newly attached adapter draws every row, the
        // updated one included.
        if (rcl == null) {
            rcl = (RecyclerView) activity.findViewById(R.id.rcl_HorizontalLayout);
            rcl.setAdapter(adapter);
            rcl.setLayoutManager(new SpannedLayoutManager(activity, RecyclerView.HORIZONTAL, false));
            Log.e("Dev2018_Menu", "Refreshed the menu list container");
            return;
        }
        adapter.notifyItemChanged(idx);
        Log.e("Dev2018_Menu", "Refreshed the menu list adapter");
    }

    /**
     * Surfaces a counter for messages
     */
    public static void refreshMessagesCounter() {
        // The count comes from the unseen-message counter in DrarifenHelper's shared preferences,
        // which addUnseenNotification raises and resetUnseenMessages clears.
        int messagesCounter = DrarifenHelper.getUnseenMessages();
        Log.e("Dev2018_Nots", "Messages items are " + messagesCounter);
        DrarifenMenuHelper.setNotificationCounter(DrarifenMenuHelper.MENU_MESSAGING_ID, messagesCounter, false);
    }

    /**
     * Refreshes the message and notification counters
     */
    public static void refresh() {
        // Messages are refreshed before notifications; each reads its own count and updates its
        // own row by id.
        refreshMessagesCounter();
        //refresh the notifications
        refreshNotificationCounters();
        Log.e("Dev2018_Menu", "Menu has been refreshed");
    }

    /**
     * This does the same as init: it swaps the activity that lookups and click handlers use but
     * does not rebuild the menu.
     */
    public static void setActivity(AppCompatActivity activity1) {
        activity = activity1;
    }
}
