/*
 * Broadcasts navigation menu events: a load, where the payload carries the list of menu items, and
 * a click, where it carries the chosen item. Callers start from payload(), chain the setters and
 * pass the result to trigger, which stores it and notifies observers; getPayload then returns the
 * last payload sent. Payload extends SabianPayload, and its setCanProceed override only narrows
 * the return type so the chain keeps the Payload type.
 */
package com.drarifen.universal.dev2018.broadcasters;

import android.app.Activity;

import com.drarifen.universal.dev2018.broadcasters.structures.SabianObservable;
import com.drarifen.universal.dev2018.broadcasters.structures.SabianPayload;
import com.drarifen.universal.dev2018.models.HorizontalMenuItem;

import java.util.ArrayList;

public class ActionNavigationMenu extends SabianObservable {

    public static final int ACTION_LOAD = 101;
    public static final int ACTION_CLICK = 102;

    private Payload payload;

    public Payload getPayload() {
        return payload;
    }

    /**
     * Always returns true whatever observers do, so any proceed decision has to be read from the
     * payload.
     */
    public boolean trigger(Payload payload) {
        this.payload = payload;
        setChanged();
        notifyObservers(payload);
        return true;
    }

    public static Payload payload() {
        return new Payload();
    }

    public static class Payload extends SabianPayload {
        HorizontalMenuItem menuItem;
        Activity activity;
        int actionType;
        /**
         * The setter stores the caller's list object itself, so changes an observer makes to this
         * list are seen by the caller.
         */
        ArrayList<HorizontalMenuItem> menuItems;


        public Payload setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Activity getActivity() {
            return activity;
        }

        public HorizontalMenuItem getMenuItem() {
            return menuItem;
        }

        public Payload setMenuItem(HorizontalMenuItem menuItem) {
            this.menuItem = menuItem;
            return this;
        }

        @Override
        public Payload setCanProceed(boolean canProceed) {
            super.setCanProceed(canProceed);
            return this;
        }

        public ArrayList<HorizontalMenuItem> getMenuItems() {
            return menuItems;
        }

        public Payload setMenuItems(ArrayList<HorizontalMenuItem> menuItems) {
            this.menuItems = menuItems;
            return this;
        }

        public int getActionType() {
            return actionType;
        }

        public Payload setActionType(int actionType) {
            this.actionType = actionType;
            return this;
        }
    }
}
