/*
 * Stand-in for Firebase (com.google.firebase): push messaging is a host service that can't run
 * here (no Google Play services, no network to Google). The served AARs need their own manifest
 * components and project keys; this keeps the app's own calls working on this machine.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;

    private FirebaseApp() {
    }

    /**
     * Never null here; Firebase returns null without options in resources.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) instance = new FirebaseApp();
        return instance;
    }
}
