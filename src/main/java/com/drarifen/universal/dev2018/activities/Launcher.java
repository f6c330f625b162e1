/*
 * Splash screen that waits 4 seconds on a background thread and then sends the user to setup or
 * the main flow. On first run it opens the database and the welcome screen. Otherwise a logged-in
 * user with a stored profile goes to home and anyone else to welcome. On Android 10 and later,
 * home waits for the activity-recognition permission request, and the permission result runs
 * startApp again.
 */
package com.drarifen.universal.dev2018.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.NonNull;

import com.drarifen.universal.R;
import com.drarifen.universal.dev2018.database.DrarifenDatabase;
import com.drarifen.universal.dev2018.helpers.DrarifenHelper;
import com.drarifen.universal.dev2018.operations.NortatraPermissions;
import com.drarifen.universal.dev2018.structures.SabianUser;
import com.drarifen.universal.dev2018.utilities.SabianUtilities;

public class Launcher extends DrarifenActivity {

    private String status;
    private NortatraPermissions per;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_launcher);
        // Stops before any startup work when validateEntry reports false.
        if (!validateEntry()) return;
        initLauncher();
        initGeoService();
        initLoadActionTriggers();
    }

    private void initLauncher() {
        DrarifenHelper.initPreferences(getApplicationContext());
        Thread timerThread = new Thread() {
            public void run() {
                try {
                    sleep(4000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // Sits in finally so an interrupted sleep still routes the user onward.
                    if (DrarifenHelper.isFirstTimeRun()) {
                        setUpApp();
                    } else {
                        startApp();
                    }
                }
            }
        };
        timerThread.start();
    }

    private void setUpApp() {
        DrarifenDatabase.getInstance(this);
        startActivity(new Intent(this, WelcomeActivity.class));
    }

    private void startApp() {
        SabianUser currentUser = DrarifenHelper.getCurrentUser();
        boolean isAllowed =
                DrarifenHelper.userIsLoggedIn() && currentUser != null;
        Intent mIntent;
        if (!isAllowed) {
            mIntent = new Intent(this, WelcomeActivity.class);
        } else {
            boolean allowProceeding = requestPermissions();
            // Returning here leaves the splash on screen until onRequestPermissionsResult calls
            // startApp again.
            if (!allowProceeding) return;
            mIntent = new Intent(this, HomeActivity.class);
        }
        startActivity(mIntent);
    }

    private boolean requestPermissions() {
        // ACTIVITY_RECOGNITION became a runtime permission at API 29, so older versions skip the
        // request.
        if (Build.VERSION.SDK_INT < 29) return true;
        per = new NortatraPermissions(this);
        if (!per.hasPermissionForLocationActivity() &&
                !per.isPermissionDisabledByUser(Manifest.permission.ACTIVITY_RECOGNITION)) {
            per.requestPermissionForLocationActivity();
            SabianUtilities.WriteLog("Location activity requested");
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result array, as when the request is interrupted, returns without calling
        // startApp.
        if (grantResults.length <= 0) {
            return;
        }
        int result = grantResults[0];
        if (requestCode == NortatraPermissions.LOCATION_ACTIVITY_PERMISSION_REQUEST_CODE) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                SabianUtilities.DisplayMessage(this, "App requires activity provider for much better location accuracy. Please enable this on your settings");

            }
            // startApp runs whether or not access was granted; a denial only adds the message.
            startApp();
        }
    }
}
