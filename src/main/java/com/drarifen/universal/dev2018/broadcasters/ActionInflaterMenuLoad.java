/*
 * Lets observers share the hosting activity's options menu. The caller fills a Payload obtained
 * from payload(), setting actionType and the fields that event needs, then calls trigger. trigger
 * hands that one object to each observer in turn, so items added by one observer are visible to
 * the next.
 */
package com.drarifen.universal.dev2018.broadcasters;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

import com.drarifen.universal.dev2018.broadcasters.structures.SabianObservable;

/**
 * Broadcasts the options menu: 101 while it is being created (observers add their items), 102 when
 * an item is selected.
 */
public class ActionInflaterMenuLoad extends SabianObservable {

    /**
     * Holds the last payload for getPayload. It is replaced on each trigger and never cleared, so
     * it keeps referring to the activity and menu after that event.
     */
    private Payload payload;

    public void trigger(Payload payload) {
        this.payload = payload;
        // Without setChanged first, Observable skips the notification entirely.
        setChanged();
        notifyObservers(payload);
    }

    public Payload getPayload() {
        return payload;
    }

    public static Payload payload() {
        return new Payload();
    }

    public static class Payload {
        int actionType;
        Menu menu;
        MenuItem menuItem;
        Activity activity;

        public int getActionType() {
            return actionType;
        }

        public Payload setActionType(int actionType) {
            this.actionType = actionType;
            return this;
        }

        public Menu getMenu() {
            return menu;
        }

        public Payload setMenu(Menu menu) {
            this.menu = menu;
            return this;
        }

        public MenuItem getMenuItem() {
            return menuItem;
        }

        public Payload setMenuItem(MenuItem menuItem) {
            this.menuItem = menuItem;
            return this;
        }

        public Activity getActivity() {
            return activity;
        }

        public Payload setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }
    }
}
