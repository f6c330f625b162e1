/*
 * Captures an attendance photo. A click marks the activity as taking a picture and requests a
 * photo with code 10090. The callback then decodes the saved file off the main thread in an
 * AsyncTask. Before decoding it clears the path label and shows a loading dialog. Afterwards it
 * clears the flag and either opens the preview or shows a placeholder image with an error label.
 */
package com.drarifen.universal.dev2018.activities

import android.os.AsyncTask
import android.view.View

import com.drarifen.universal.R
import com.drarifen.universal.dev2018.helpers.DrarifenHelper
import com.drarifen.universal.dev2018.utilities.SabianUtilities

class TakePictureClickListener(
    private val handler: AttendanceActivity.AttendanceHandler
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // The flag is cleared only in onPostExecute after a photo path comes back.
        handler.activity.isTakingPicture = true
        handler.activity.takePicture(
            10090,
            { path, _ ->
                    object : AsyncTask<Void?, Void?, Boolean?>() {
                        override fun onPreExecute() {
                            handler.activity.runOnUiThread {
                                handler.activity.lblPicturePath.text = ""
                                SabianUtilities.showLoadingDialog("Retrieving photo...")
                            }
                        }

                        // This runs on a background thread and only assigns the bitmap. Any
                        // exception is logged and turned into false.
                        override fun doInBackground(vararg args: Void?): Boolean? {
                            try {
                                handler.activity.imgTakenAttendance = DrarifenHelper.getAttendanceImageBitmap(
                                    handler.activity,
                                    path
                                )
                                return true
                            } catch (ex: Exception) {
                                SabianUtilities.WriteLog("Could not take and pass photo " + ex.message)
                            }
                            return false
                        }

                        override fun onPostExecute(pass: Boolean?) {
                            handler.activity.setTakingPicture(false)
                            // doInBackground returns only true or false, so the non-null assertion
                            // holds.
                            if (pass!!) {
                                // The preview is triggered before the loading dialog is hidden.
                                handler.activity.preview.callOnClick()
                                SabianUtilities.hideLoadingDialog()
                            } else {
                                SabianUtilities.hideLoadingDialog()
                                handler.activity.runOnUiThread {
                                    handler.activity.imgAttendancePicture.setImageResource(
                                        R.drawable.dev2018_hashmark
                                    )
                                    handler.activity.lblPicturePath.setText(R.string.dev2018_access_photo_error)
                                }
                            }
                        }
                    }.execute()
            })
    }
}
