/*
 * Lets a user request a password reset by entering a user ID, phone number and country code. The
 * submit click copies the three fields into the activity's properties, checks that none is empty,
 * and only then calls sendResetPassword, which reads those properties, so the click must come
 * first. The request is posted through SabianOnlineHandler, whose callbacks lock both buttons
 * while it runs and unlock them on success or error. A successful reply is read as a JSON string
 * and shown in an alert whose Close button finishes the activity.
 */
package com.drarifen.universal.dev2018.activities

import com.drarifen.universal.dev2018.DrarifenConfig

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.drarifen.universal.R
import com.drarifen.universal.dev2018.operations.online.SabianOnlineHandler
import com.drarifen.universal.dev2018.utilities.SabianUtilities


class ResetPasswordActivity : AppCompatActivity() {

    /**
     * The last submitted values, written by the submit click and read by sendResetPassword to
     * build the request.
     */
    private var userID = ""
    private var phone = ""
    private var code = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_password)

        btn_ResetPasswordSubmit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                userID = sfl_ResetPasswordUserID.text.toString()
                phone = sfl_ResetPasswordPhone.text.toString()
                code = sfl_ResetPasswordCountryCode.text.toString()

                // All three values are needed, so if any one is empty a message is shown and no
                // request is sent.
                if (SabianUtilities.IsStringEmpty(userID) || SabianUtilities.IsStringEmpty(phone) || SabianUtilities.IsStringEmpty(code)) {
                    SabianUtilities.DisplayMessage(this@ResetPasswordActivity, "Error", "Please fill in all the details")
                } else {
                    sendResetPassword()
                }
            }
        })

        btn_ResetPasswordCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })
    }

    private fun sendResetPassword() {
        // The map keys are the parameter names sent with the request, so they must keep this exact
        // spelling.
        val params = HashMap<String, String>()
        params["UserID"] = userID
        params["Phone"] = phone
        params["Code"] = code

        val handler = SabianOnlineHandler(this, DrarifenConfig.URL_RESET_PASSWORD,
                object : SabianOnlineHandler.OnRequestListener {
                    // Locking both buttons stops a second submit, or leaving the screen, while the
                    // request is running.
                    override fun onBeforeLoad() {
                        btn_ResetPasswordSubmit.isEnabled = false
                        btn_ResetPasswordCancel.isEnabled = false
                        SabianUtilities.showLoadingDialog(this@ResetPasswordActivity, "Sending request", "Please wait")
                    }

                    override fun onSuccessLoad(response: String) {
                        SabianUtilities.hideLoadingDialog()
                        btn_ResetPasswordSubmit.isEnabled = true
                        btn_ResetPasswordCancel.isEnabled = true
                        SabianUtilities.hideLoadingDialog()
                        try {
                            // The body is read as a JSON string, so a reply of "Sent", quotes
                            // included, gives the message Sent; a body that Gson cannot turn into
                            // a string goes to the catch.
                            val message = SabianUtilities.GetStandardGson().fromJson(response, String::class.java)
                            // Close finishes this activity, which returns the user to the screen
                            // that opened it.
                            SabianUtilities.showAlert(this@ResetPasswordActivity, "Password has been reset", message, "Close", View.OnClickListener {
                                finish()
                            }, null, null)
                        } catch (ex: Exception) {
                            SabianUtilities.DisplayMessage(this@ResetPasswordActivity, "Could not reset. Please try again")
                        }
                    }

                    // Unlocking the buttons lets the user fix the details and try again; the alert
                    // shows the title and body passed in by the handler.
                    override fun onErrorLoad(title: String, errorResponse: String, statusCode: Int) {
                        SabianUtilities.hideLoadingDialog()
                        btn_ResetPasswordSubmit.isEnabled = true
                        btn_ResetPasswordCancel.isEnabled = true
                        SabianUtilities.showAlert(this@ResetPasswordActivity, title, errorResponse, "Close", null, null, null)
                    }
                })

        // setParams returns the handler, so post can be chained onto it.
        handler.setParams(params).post()
    }
}

// The views of the layout, looked up by id
private val ResetPasswordActivity.btn_ResetPasswordSubmit: View get() = findViewById(R.id.btn_ResetPasswordSubmit)
/**
 * Each of these getters calls findViewById again on every read, so they work only after
 * setContentView has run.
 */
private val ResetPasswordActivity.btn_ResetPasswordCancel: View get() = findViewById(R.id.btn_ResetPasswordCancel)
private val ResetPasswordActivity.sfl_ResetPasswordUserID: android.widget.EditText get() = findViewById(R.id.sfl_ResetPasswordUserID)
private val ResetPasswordActivity.sfl_ResetPasswordPhone: android.widget.EditText get() = findViewById(R.id.sfl_ResetPasswordPhone)
private val ResetPasswordActivity.sfl_ResetPasswordCountryCode: android.widget.EditText get() = findViewById(R.id.sfl_ResetPasswordCountryCode)
