/*
 * Fills one attendance row with the user's names, the coordinates, the check date and time, a
 * circular photo, and two buttons for the location and the photos. bind stores the record in a
 * field before starting the image load, because loadImageWithPicasso reads the photo from that
 * field rather than from a parameter. The load's callback hides the progress indicator whether the
 * image arrives or fails.
 */
package com.drarifen.universal.dev2018.adapters.history.attendance.holders

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.drarifen.universal.dev2018.controls.picasso.CircleImageTransform
import com.drarifen.universal.dev2018.structures.SabianAttendance
import com.drarifen.universal.dev2018.utilities.picasso.PicassoHelper
import com.squareup.picasso.Callback

import com.drarifen.universal.R

class HolderHistoryAttendance(v: View) : RecyclerView.ViewHolder(v) {

    /**
     * Holds the record last passed to bind; it stays null until the first bind, and the image load
     * then receives a null photo.
     */
    private var attendance: SabianAttendance? = null

    fun bind(
            attendance: SabianAttendance,
            onAttendanceClickAction: ((SabianAttendance) -> Unit)? = null,
            onImageClickAction: ((SabianAttendance) -> Unit)? = null
    ) {
        this.attendance = attendance
        itemView.sct_HolderHistoryAttendanceTitle.text = attendance.user?.names
        itemView.sct_HolderHistoryAttendanceBody.text = "Location : Longitude : ${attendance.longitude} Latitude : ${attendance.latitude}"

        // When the check time is available, it is shown split into a date and a 12-hour time with
        // AM/PM. Otherwise the raw checkTime text fills the date line and the time reads Unknown.
        val time = attendance.getCheckTime()
        if (time != null) {
            val arrivalDate: String = time.toString("dd MMM YYYY")
            val arrivalTime: String = time.toString("hh:mm a")
            itemView.sct_HolderHistoryAttendanceDate.text = ("Date : $arrivalDate")
            itemView.sct_HolderHistoryAttendanceTime.text = ("Time : $arrivalTime")
        } else {
            itemView.sct_HolderHistoryAttendanceDate.text = attendance.checkTime
            itemView.sct_HolderHistoryAttendanceTime.text = "Unknown"
        }

        loadImageWithPicasso()

        // A button's listener is set only when its callback is non-null; with a null callback the
        // button keeps whatever listener it had before.
        if (onAttendanceClickAction != null)
            itemView.btn_HolderHistoryAttendanceItemViewLocation.setOnClickListener { onAttendanceClickAction.invoke(attendance) }

        if (onImageClickAction != null)
            itemView.btn_HolderHistoryAttendanceItemViewPhotos.setOnClickListener { onImageClickAction.invoke(attendance) }
    }

    private fun loadImageWithPicasso() {
        val context = itemView.context
        PicassoHelper.getInstance(context)
                .load(attendance?.photo)
                .centerCrop()
                .fit()
                .transform(CircleImageTransform())
                .into(itemView.img_HolderHistoryAttendanceImage, object : Callback {
                    // Success and failure both hide the loader, so the spinner disappears once
                    // Picasso reports either outcome.
                    override fun onSuccess() {
                        itemView.pb_HolderHistoryAttendanceImageLoader.visibility = View.GONE
                    }

                    override fun onError(e: Exception) {
                        itemView.pb_HolderHistoryAttendanceImageLoader.visibility = View.GONE
                    }
                })
    }

}

// The views of the layout, looked up by id
private val View.sct_HolderHistoryAttendanceTitle: android.widget.TextView get() = findViewById(R.id.sct_HolderHistoryAttendanceTitle)
/**
 * Each of these getters runs findViewById on every access, so bind looks up each view again every
 * time it is called.
 */
private val View.sct_HolderHistoryAttendanceBody: android.widget.TextView get() = findViewById(R.id.sct_HolderHistoryAttendanceBody)
private val View.sct_HolderHistoryAttendanceDate: android.widget.TextView get() = findViewById(R.id.sct_HolderHistoryAttendanceDate)
private val View.sct_HolderHistoryAttendanceTime: android.widget.TextView get() = findViewById(R.id.sct_HolderHistoryAttendanceTime)
private val View.btn_HolderHistoryAttendanceItemViewLocation: View get() = findViewById(R.id.btn_HolderHistoryAttendanceItemViewLocation)
private val View.btn_HolderHistoryAttendanceItemViewPhotos: View get() = findViewById(R.id.btn_HolderHistoryAttendanceItemViewPhotos)
private val View.img_HolderHistoryAttendanceImage: android.widget.ImageView get() = findViewById(R.id.img_HolderHistoryAttendanceImage)
private val View.pb_HolderHistoryAttendanceImageLoader: View get() = findViewById(R.id.pb_HolderHistoryAttendanceImageLoader)
