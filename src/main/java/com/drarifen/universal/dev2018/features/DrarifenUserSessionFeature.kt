package com.drarifen.universal.dev2018.features

import com.drarifen.universal.dev2018.DrarifenConfig

import android.content.Context
import android.view.View

import com.drarifen.universal.dev2018.broadcasters.ActionHelpers
import com.drarifen.universal.dev2018.broadcasters.ActionUserSession
import com.drarifen.universal.dev2018.broadcasters.structures.SabianObserver
import com.drarifen.universal.dev2018.controls.SabianToast
import com.drarifen.universal.dev2018.helpers.DrarifenHelper
import com.drarifen.universal.dev2018.operations.online.SabianOnlineHandler
import com.drarifen.universal.dev2018.utilities.SabianUtilities

import java.util.Observable

class DrarifenUserSessionFeature {

    companion object {


        fun init(context: Context) {

            SabianUtilities.WriteLog("AKUSESSION_ The user session feature has been activated")
            ActionHelpers.getActionUserSession().addObserver(LogOutObserver())
        }

        fun deInit(context: Context) {

            SabianUtilities.WriteLog("AKUSESSION_ The user session feature has been de-activated")
            ActionHelpers.getActionUserSession().deleteObserver(LogOutObserver())
        }
    }

    class LogOutObserver : SabianObserver() {

        private var payload: ActionUserSession.Payload? = null

        /**
         * Called when the broadcaster notifies its observers.
         *
         * @param observable the observable that sent this.
         * @param payload the payload sent to this observer in an Object format.
         */
        override fun update(observable: Observable?, payload: Any?) {

            // Any payload that is not an ActionUserSession.Payload makes this cast throw, and a
            // null payload fails on the next line.
            this.payload = payload as ActionUserSession.Payload

            when (this.payload!!.action) {

                /**
                 * Logs the user out of the system whenever a session out of that kind is
                 * broadcasted.
                 */
                ActionUserSession.ACTION_BEFORE_LOGOUT -> {

                    this.logOutUser()
                    // Clearing canProceed happens after the logout request is started, so whoever
                    // checks the flag after notification sees it as false.
                    this.payload?.canProceed = false
                }
            }
        }

        /**
         * Displays the appropriate dialogs and communication mechanisms for informing the
         * user that the session is expired. This helps us to log the user out from the system
         * immediately.
         */
        fun logOutUser() {

            //Intercept the request using the following request listener.
            val onRequestListener = object : SabianOnlineHandler.OnRequestListener {

                override fun onBeforeLoad() {

                    // The loading dialog needs the current activity rather than the payload
                    // context, which is why currentActivity is cast to Context here.
                    SabianUtilities.showLoadingDialog(payload!!.currentActivity as Context, "Logging you out", "Please wait")
                }

                override fun onSuccessLoad(changedTo: String) {

                    SabianUtilities.hideLoadingDialog()
                    // Local logout runs only after the server request succeeds, and on error the
                    // user stays logged in until a retry succeeds.
                    DrarifenHelper.logOutUser()
                    SabianUtilities.DisplayMessage(payload!!.context, "Logged out successfully", SabianToast.MessageType.SUCCESS)
                }

                override fun onErrorLoad(errorTitle: String, errorInfo: String, errorCode: Int) {

                    SabianUtilities.hideLoadingDialog()
                    SabianUtilities.showAlert(payload!!.currentActivity as Context, errorTitle, errorInfo,
                            "Retry", View.OnClickListener { logOutUser() }, "Close", null)
                }
            }

            // The payload read here is the one from the latest update call, so a newer broadcast
            // replaces what earlier listeners see.
            SabianOnlineHandler(payload!!.context, DrarifenConfig.URL_LOGOUT, onRequestListener).post()
        }

        override fun getID(): String = javaClass.name
    }
}
