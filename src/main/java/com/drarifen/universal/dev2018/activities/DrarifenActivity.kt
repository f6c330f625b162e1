/*
 * A base activity shared by the app's screens. It sets up location and permission helpers and
 * loads the current user. It shows errors either inline or as messages, blocks entry when location
 * is off or mock location is on, and starts the geo service once location permission is held.
 * Permission results are passed on to the main-activity load action, and logout goes through a
 * before-logout action that can stop it. locHelper and per are lateinit, so validateEntry and
 * initGeoService are only usable after onCreate.
 */
package com.drarifen.universal.dev2018.activities

import com.drarifen.universal.dev2018.broadcasters.ActionMainActivityLoad
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity

import com.drarifen.universal.R
import com.drarifen.universal.dev2018.broadcasters.ActionHelpers
import com.drarifen.universal.dev2018.broadcasters.ActionUserSession
import com.drarifen.universal.dev2018.controls.SabianErrorView
import com.drarifen.universal.dev2018.helpers.DrarifenHelper
import com.drarifen.universal.dev2018.operations.NortatraPermissions
import com.drarifen.universal.dev2018.operations.NortatraSystem
import com.drarifen.universal.dev2018.operations.online.IResponseAction
import com.drarifen.universal.dev2018.services.DrarifenServices
import com.drarifen.universal.dev2018.structures.SabianUser
import com.drarifen.universal.dev2018.utilities.SabianUtilities

abstract class DrarifenActivity : AppCompatActivity() {
    /**
     * Holds the most recent inline error view so hideError can remove it. It stays null until a
     * forced error is shown.
     */
    private var errorView: SabianErrorView? = null
    /**
     * This is set by subclasses. While it is null, showError falls back to a plain message even
     * when forced.
     */
    protected var mainContainer: ViewGroup? = null
    private lateinit var locHelper: NortatraSystem.LocationAccuracyHelper
    /**
     * This is read once in onCreate and may be null when nobody is logged in.
     */
    var currentUser: SabianUser? = null
    private lateinit var per: NortatraPermissions

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        locHelper = NortatraSystem.LocationAccuracyHelper(this)
        per = NortatraPermissions(this)
        ActionHelpers.init()
        currentUser = DrarifenHelper.getCurrentUser()
    }

    protected open fun showError(
        title: String?, subTitle: String?,
        onClickAction: ((actionResponse: SabianErrorView)->Unit)?,
        isForce: Boolean = false,
        buttonText: String? = "Retry"
    ) {
        // An inline view is used only when forced and when a container exists. Otherwise the text
        // is shown as "title : subTitle".
        if (isForce && mainContainer != null) {

            try {
                errorView = SabianErrorView(this)
                errorView?.setParentContainer(mainContainer)
                errorView?.setErrorTitle(title)
                errorView?.setErrorSubTitle(subTitle)

                if (onClickAction != null) {
                    // A null buttonText hides the retry button and sets empty text, even when an
                    // action is given.
                    errorView?.setErroButtonText(buttonText?:"")
                    errorView?.setOnErrorButtonListener(SabianErrorView.OnErrorButtonListener { response -> onClickAction(response)})
                    errorView?.setShowRetryButton(buttonText!=null)
                } else {
                    errorView?.setShowRetryButton(false)
                }

                errorView?.showError()
            } catch (ex: Exception) {
                ex.printStackTrace()
                SabianUtilities.WriteLog("SabianError could not display the message as expected " + ex.message)
                // The retry call uses isForce false, so it always takes the message branch and
                // cannot recurse again.
                showError(title, subTitle, null, false)
            }

        } else {
            SabianUtilities.DisplayMessage(this, "$title : $subTitle")
        }
    }

    protected open fun hideError() {
        errorView?.hideError()
    }

    /**
     * Logged-out users always pass. Logged-in users fail, with a dialog, when location is off or
     * mock settings are on, and the location check runs first.
     */
    protected fun validateEntry(): Boolean {
        if (!DrarifenHelper.userIsLoggedIn())
            return true
        val sdk = Build.VERSION.SDK_INT

        if (!locHelper.isLocationOn) {

            noLocationAccessHandler()
            return false
        }

        if (locHelper.isLocationMockSettingsON) {
            mockLocaleHandler()
            return false
        }

        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Location permission request
        if (requestCode == NortatraPermissions.LOCATION_PERMISSION_REQUEST_CODE)
            initGeoService()

        initRequestLoadActionTriggers(requestCode, permissions, grantResults)
    }

    protected open fun initGeoService() {
        if(DrarifenHelper.userIsLoggedIn()){
            // The permission check runs only for logged-in users.
            val hasPermission = per?.hasPermissionForLocation()!!

            if (!hasPermission) {
                // A complete denial shows the GPS-off dialog, which closes the activity.
                per.requestPermissionForLocation(object : NortatraPermissions.OnPermissionDeniedListener {
                    override fun onDeniedCompletely() {
                        noLocationAccessHandler()
                    }
                })
            }
            else {
                // This guard keeps a second geo service from being started while one is already
                // running.
                if (!DrarifenServices.isGeoServiceRunning(applicationContext))
                    DrarifenServices.startGeoService(applicationContext)
            }
        }

    }

    protected fun initLoadActionTriggers() {
        ActionHelpers.getActionMainActivityLoad().trigger(this, ActionMainActivityLoad.ACTIVITY_LOAD_CREATE)
    }

    protected fun initRequestLoadActionTriggers(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        ActionHelpers.getActionMainActivityLoad().trigger(this, ActionMainActivityLoad.ACTIVITY_LOAD_PERMISSION_REQUEST, requestCode, permissions, grantResults)
    }

    /**
     * Both buttons finish the activity. "Turn on" first opens the location source settings.
     */
    protected open fun noLocationAccessHandler() {
        SabianUtilities.showAlert(this, getString(R.string.dev2018_location_gps_off_title), getString(R.string.dev2018_location_gps_off_description), "Turn on", View.OnClickListener {
            startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            finish()
        }, "Cancel", View.OnClickListener {
            finish()
        })
    }

    protected open fun noLocationPermissionAccessHandler() {
        SabianUtilities.showAlert(this, getString(R.string.dev2018_location_permission_title), getString(R.string.dev2018_location_permission_description), "Enable", View.OnClickListener {
            // This opens the app-details settings page for the fixed package name
            // com.drarifen.universal and then closes the activity.
            startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:com.drarifen.universal")))
            finish()
        }, "Cancel", View.OnClickListener { finish() })
    }

    private fun mockLocaleHandler() {
        SabianUtilities.showAlert(this, "Mock location on", "It seems the Mock Location Setting is on. Please turn it off to proceed", "Turn Off",  View.OnClickListener {
            try {

                val intent = Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS)
                startActivity(intent)
                finish()
            } catch (ex: ActivityNotFoundException) {
                // When the development settings screen cannot be opened, only a message is shown
                // and the activity stays open.
                SabianUtilities.DisplayMessage(this, "Could not switch off mock location automatically")
            }
        }, "Cancel", View.OnClickListener {
            finish()
        })
    }

    protected fun logOutUser() {

        // Helpers are re-initialised, and the before-logout action is triggered with canProceed
        // set to true. The payload is then read back, and logout happens only if the trigger left
        // canProceed true.
        val doLogOutAction:()->Unit = {
            ActionHelpers.init()
            ActionHelpers.getActionUserSession().trigger(ActionUserSession.getPayload().setAction(ActionUserSession.ACTION_BEFORE_LOGOUT).setUser(DrarifenHelper.getCurrentUser()).setContext(applicationContext).setCurrentActivity(this).setCanProceed(true))

            val payload = ActionHelpers.getActionUserSession().payload
            if (payload.isCanProceed) {
                DrarifenHelper.logOutUser()
                // Passing zero for both animations turns off the transition when the logout
                // navigation happens.
                overridePendingTransition(0,0)
            }
        }

        SabianUtilities.showAlert(this
                , "Confirm"
                , "Are you sure you want to log out?"
                ,"Yes", View.OnClickListener {
            doLogOutAction()
        }, "No", null)

    }

    /**
     * Maps action names from online responses to handlers. Subclasses can override this to add
     * entries, and "logOut" initialises preferences before logging out.
     */
    protected open fun getOnlineActions(): HashMap<String, IResponseAction> {
        val actions = HashMap<String, IResponseAction>()

        actions["logOut"] = object : IResponseAction {
            public override fun handle() {
                DrarifenHelper.initPreferences(applicationContext)
                DrarifenHelper.logOutUser()
            }
        }

        return actions
    }
}
