/*
 * Shows a login form through a login manager and, once that manager reports success, holds back
 * the rest of login until runtime permissions are settled. onLoginSuccess stores the user and
 * payload in fields and asks requestPermissions for the next missing permission. If a request was
 * issued it returns early, and onRequestPermissionsResult re-enters it with the stored fields when
 * the answer is a grant. Once every check passes, it records the user, subscribes to push topics,
 * starts background syncs of the payload's data, refreshes feature options and observers, then
 * opens the home screen and finishes. The sync coroutines are not awaited, so they may still be
 * running when the home screen appears.
 */
package com.drarifen.universal.dev2018.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.drarifen.universal.R
import com.drarifen.universal.dev2018.broadcasters.ActionHelpers
import com.drarifen.universal.dev2018.broadcasters.ActionUserSession
import com.drarifen.universal.dev2018.helpers.DrarifenHelper
import com.drarifen.universal.dev2018.helpers.UserFeatureHelper
import com.drarifen.universal.dev2018.operations.DrarifenApplication
import com.drarifen.universal.dev2018.operations.NortatraOptions
import com.drarifen.universal.dev2018.operations.NortatraPermissions
import com.drarifen.universal.dev2018.operations.accounts.SabianLoginManager
import com.drarifen.universal.dev2018.structures.SabianAttendance
import com.drarifen.universal.dev2018.structures.SabianException
import com.drarifen.universal.dev2018.structures.SabianSurvey
import com.drarifen.universal.dev2018.structures.SabianUser
import com.drarifen.universal.dev2018.utilities.SabianUtilities
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class LogInActivity : AppCompatActivity(), SabianLoginManager.SabianLoginListener {

    private lateinit var permissions: NortatraPermissions
    private lateinit var lManager: SabianLoginManager

    /**
     * Kept as fields so onRequestPermissionsResult can replay onLoginSuccess with the same user
     * and payload after a permission dialog; both stay null until the first success callback.
     */
    private var user: SabianUser? = null
    private var payload: SabianLoginManager.LoginPayload? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        DrarifenHelper.initPreferences(applicationContext)

        setContentView(R.layout.activity_login_dev2018)

        this.permissions = NortatraPermissions(this)

        this.lManager = SabianLoginManager(this)

        // The manager is fully configured (animation, listener, container layout, button text)
        // before showLogin, so the form is built with these settings and its callbacks reach this
        // activity.
        lManager.setAllowAnimation(false)
        lManager.setOnSabianLoginListener(this)

        lManager.setLayout(findViewById<RelativeLayout>(R.id.rll_MainContainer))
        lManager.setLoginText("Log In")
        lManager.showLogin()

    }


    /**
     * Failures are ignored here, and no field is changed.
     */
    override fun onLoginFailed(member: SabianUser?, ex: SabianException?) {
    }

    /**
     * Topic names come from the user's ids, so companyID 7 and userID 42 give topics "7" and
     * "users_42". Because toString is called on a nullable chain, a null user yields the literal
     * text "null".
     */
    private fun subscribeFirebaseTopics() {

        DrarifenHelper.initPreferences(applicationContext, true)

        FirebaseMessaging.getInstance().subscribeToTopic(this.user?.companyID.toString())
        FirebaseMessaging.getInstance().subscribeToTopic(String.format("users_%s", this.user?.userID.toString()))

        SabianUtilities.WriteLog(String.format("The firebase topics have been subscribed to for company id %s and user id %s", this.user?.companyID, this.user?.userID))

    }

    /**
     * Modules are serialized to JSON under USER_FEATURES, or that option is deleted when absent,
     * before the two helpers are re-initialised with the true flag. This lets UserFeatureHelper
     * pick up the current module set.
     */
    private fun initPreferences() {

        if (this.payload?.modules != null) {

            NortatraOptions.addOption("USER_FEATURES", SabianUtilities.GetStandardGson().toJson(this.payload?.modules), true)

            SabianUtilities.WriteLog("Refreshed modules for application nigga")

        } else {
            SabianUtilities.WriteLog("No modular data found nigga")
            NortatraOptions.deleteOption("USER_FEATURES")
        }

        ActionHelpers.init(true)
        UserFeatureHelper.init(application as DrarifenApplication, true)
    }

    /**
     * Each sync method below launches its own GlobalScope IO coroutine that reads the payload
     * field when it runs. It catches every Exception and only logs it, so one failed sync never
     * stops the others or the move to the home screen.
     */
    private fun syncAttendance() {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                SabianAttendance.syncOnlineAttendance(applicationContext, this@LogInActivity.payload?.attendances)
                SabianUtilities.WriteLog("SRVFB : User attendance has been synced successfully")
            } catch (ex: Exception) {
                SabianUtilities.WriteLog("SRVFB : Could not sync user attendance data " + ex.message)
                ex.printStackTrace()
            }
        }
    }

    private fun syncSurveys() {
        GlobalScope.launch(Dispatchers.IO) {
            try {

                val sabianSurveys = this@LogInActivity.payload?.surveys

                // A null survey list clears stored surveys instead of leaving the previous
                // session's surveys in place.
                when {
                    sabianSurveys != null -> SabianSurvey.syncSurveys(this@LogInActivity, sabianSurveys, true)
                    else -> SabianSurvey.clearSurveys(this@LogInActivity)
                }

                SabianUtilities.WriteLog("SRVFB : Surveys have been synced successfully")

            } catch (ex: Exception) {
                SabianUtilities.WriteLog("SRVFB : Could not sync survey data " + ex.message)
                ex.printStackTrace()
            }
        }
    }

    private fun syncVersionDetails() {
        GlobalScope.launch(Dispatchers.IO) {
            try {

                val version = this@LogInActivity.payload?.appVersion

                if (version != null) {
                    DrarifenHelper.storeLatestVersion(version)
                    SabianUtilities.WriteLog("SRVFB : App version has been synced")
                } else SabianUtilities.WriteLog("No latest version found")

            } catch (ex: Exception) {
                SabianUtilities.WriteLog("SRVFB : Could not sync app version " + ex.message)
                ex.printStackTrace()
            }
        }
    }

    private fun syncTelephoneFormats() {
        GlobalScope.launch(Dispatchers.IO) {
            try {

                // Logs "no formats" in three cases: the payload is null (via the elvis, since the
                // run block itself yields Unit), the pattern field is null, or the store call
                // returns null.
                this@LogInActivity.payload?.run {
                    if (telephoneRegexPatterns != null) {
                        if (DrarifenHelper.storeValidPhoneRegexPatterns(telephoneRegexPatterns) == null) {
                            SabianUtilities.WriteLog("No telephone formats found")
                        }
                    } else {
                        SabianUtilities.WriteLog("No telephone formats found")
                    }
                } ?: SabianUtilities.WriteLog("No telephone formats found")

            } catch (ex: Exception) {
                SabianUtilities.WriteLog("SRVFB : Could not sync telephone numbers " + ex.message)
                ex.printStackTrace()
            }
        }
    }

    private fun syncTextOnlyRegexPatterns() {
        GlobalScope.launch(Dispatchers.IO) {
            try {

                // Same three-way logging as the telephone formats: null payload, null patterns, or
                // a null result from the store call.
                this@LogInActivity.payload?.run {
                    if (textOnlyRegexPatterns != null) {
                        if (DrarifenHelper.storeTextOnlyRegexPatterns(textOnlyRegexPatterns) == null) {
                            SabianUtilities.WriteLog("No text only regex formats found")
                        }
                    } else SabianUtilities.WriteLog("No text only regex formats found")
                } ?: SabianUtilities.WriteLog("No text only regex formats found")

            } catch (ex: Exception) {
                SabianUtilities.WriteLog("SRVFB : Could not sync text only regex " + ex.message)
                ex.printStackTrace()
            }
        }
    }

    /**
     * Runs after initPreferences has re-initialised ActionHelpers, then broadcasts a login action
     * carrying the user and application context to the user-session observers.
     */
    private fun initObservers() {
        ActionHelpers.init()
        ActionHelpers.getActionUserSession().trigger(ActionUserSession.getPayload().setAction(ActionUserSession.ACTION_LOGIN).setUser(this.user).setContext(applicationContext))
    }

    private fun start() {

        // The clear-task flags drop this activity's task, so back from home does not return to the
        // login screen. The zero transitions remove the switch animation.
        val intent = Intent(this, HomeActivity::class.java)

        intent.putExtra(INTENT_MAIN_AFTER_LOGIN, true)

        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK

        startActivity(intent)
        overridePendingTransition(0, 0)
        finish()

    }

    /**
     * Returns false as soon as it issues one request, so at most one dialog is shown per call, in
     * this order: location, external storage, then activity recognition on Android Q and later. A
     * permission is skipped without asking when the user has blocked it. For location, blocking
     * either fine or coarse is enough to skip it. True means nothing more is to be requested.
     */
    private fun requestPermissions() : Boolean {

        if(!permissions.hasPermissionForLocation()) {

            var dontAskLocationFine = permissions.isPermissionDisabledByUser(Manifest.permission.ACCESS_FINE_LOCATION)
            var dontAskLocationCoarse = permissions.isPermissionDisabledByUser(Manifest.permission.ACCESS_COARSE_LOCATION)

            if(!dontAskLocationFine && !dontAskLocationCoarse) {

                permissions.requestPermissionForLocation()

                return false
            }
        }

        if(!permissions.hasPermissionForExternalStorage()) {

            var externalStoreDenied = permissions.isPermissionDisabledByUser(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            if(!externalStoreDenied) {
                permissions.requestPermissionForExternalStorage()
                return false
            }
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!permissions.hasPermissionForLocationActivity()) {

                if (!permissions.isPermissionDisabledByUser(Manifest.permission.ACTIVITY_RECOGNITION)) {
                    permissions.requestPermissionForLocationActivity()

                    SabianUtilities.WriteLog("Location activity requested")

                    return false
                }

            }
        }

        return true

    }

    override fun onLoginSuccess(member: SabianUser?, payload: SabianLoginManager.LoginPayload?) {

        user = member
        this.payload = payload

        // Each grant re-enters here, so the chain of requests advances one permission per dialog
        // until requestPermissions returns true.
        if (!requestPermissions()) {
            //Login resumes from onRequestPermissionsResult once granted
            return
        }

        DrarifenHelper.initPreferences(applicationContext)

        DrarifenHelper.loginUser(member)

        subscribeFirebaseTopics()

        syncAttendance()
        syncSurveys()
        syncVersionDetails()
        syncTelephoneFormats()
        syncTextOnlyRegexPatterns()

        initPreferences()

        initObservers()

        start()
    }

    /**
     * An empty result array returns at once. Only the first entry of grantResults is checked for
     * each of the three known request codes. A grant re-runs onLoginSuccess with the stored user
     * and payload, while a denial or an unknown code does nothing further.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {

        var isGranted = (grantResults.isEmpty()).not()

        if(isGranted.not()) return

        // The else branch is never reached here, because an empty result has already returned
        // above.
        var responseCode = if(isGranted)  grantResults[0] else PackageManager.PERMISSION_DENIED

        when(requestCode) {

            NortatraPermissions.EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE -> {

                if(responseCode == PackageManager.PERMISSION_GRANTED) onLoginSuccess(user, payload)

            }

            NortatraPermissions.LOCATION_PERMISSION_REQUEST_CODE -> {

                if(responseCode == PackageManager.PERMISSION_GRANTED) onLoginSuccess(user, payload)

            }

            NortatraPermissions.LOCATION_ACTIVITY_PERMISSION_REQUEST_CODE -> {
                if(responseCode == PackageManager.PERMISSION_GRANTED) onLoginSuccess(user, payload)
            }

        }


    }

    /**
     * Shared key and extra names. Only INTENT_MAIN_AFTER_LOGIN is used in this class, marking the
     * home screen intent as coming straight from login.
     */
    companion object {

        const val PREFS_USERNAME = "prefsUsername"
        const val PREFS_COMPANY_CODE = "prefsCompanyCode"
        const val PREFS_SUPERVISOR_ID = "prefsSupervisorid"

        const val PREFS_USERID = "UserID"
        const val PREFS_USER_IDNUMBER = "UserIdNum"

        const val PREFS_LATITUDE = "prefsLatitude"
        const val PREFS_LONGITUDE = "prefsLongitude"

        const val INTENT_MAIN_AFTER_LOGIN = "mainAfterLogin"

    }
}
