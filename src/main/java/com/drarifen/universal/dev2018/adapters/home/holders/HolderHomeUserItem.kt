/*
 * Binds one user card on the home list: the name and location texts, three buttons whose labels
 * and click listeners come from the HomeUserItem, and a round avatar image. The avatar is loaded
 * asynchronously by Picasso after the texts and listeners are set. Whether the load succeeds or
 * fails, Picasso's callback hides the image's progress bar.
 */
package com.drarifen.universal.dev2018.adapters.home.holders

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.drarifen.universal.R
import com.drarifen.universal.dev2018.adapters.home.models.HomeUserItem
import com.drarifen.universal.dev2018.controls.picasso.CircleImageTransform
import com.drarifen.universal.dev2018.controls.texts.SabianCondensedText
import com.beardedhen.androidbootstrap.BootstrapButton
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

class HolderHomeUserItem(context: Context, view: View) : RecyclerView.ViewHolder(view) {

    private var context: Context

    init {
        this.context = context
    }

    /**
     * Every text and listener is overwritten on each bind, so a recycled holder shows nothing left
     * over from its previous user.
     */
    fun bindItem(userItem: HomeUserItem) {

        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderHomeUserText).text = userItem.names
        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderHomeUserSubText).text = userItem.location
        itemView.findViewById<BootstrapButton>(R.id.btn_HolderHomeUserButton).text = userItem.locationButtonText
        itemView.findViewById<BootstrapButton>(R.id.btn_HolderHomeUserCheckInButton).text = userItem.checkInButtonText
        itemView.findViewById<BootstrapButton>(R.id.btn_HolderHomeUserCheckOutButton).text = userItem.checkOutButtonText

        itemView.findViewById<BootstrapButton>(R.id.btn_HolderHomeUserCheckInButton).setOnClickListener(userItem.onCheckInClickListener)
        itemView.findViewById<BootstrapButton>(R.id.btn_HolderHomeUserCheckOutButton).setOnClickListener(userItem.onCheckOutClickListener)
        itemView.findViewById<BootstrapButton>(R.id.btn_HolderHomeUserButton).setOnClickListener(userItem.onLocationButtonClickListener)

        loadImageWithPicasso(userItem)
    }

    private fun loadImageWithPicasso(userItem: HomeUserItem) {
        // fit waits until the ImageView has been measured and resizes to its bounds, centerCrop
        // fills those bounds and trims the overflow, and CircleImageTransform then rounds the
        // result.
        Picasso.get()
                // Without an image URL a bare scheme is loaded, so the request still completes and hides the progress bar
                .load(userItem.imageUrl ?: "https://")
                .centerCrop()
                .fit()
                .transform(CircleImageTransform())
                .into(itemView.findViewById<ImageView>(R.id.sfi_HolderHomeUserImage), object : Callback {
                    override fun onSuccess() {
                        itemView.findViewById<ProgressBar>(R.id.pb_HolderHomeUserImageProgress).visibility = View.GONE
                    }

                    // A failed load still hides the progress bar, so the spinner does not keep
                    // running over an empty image.
                    override fun onError(e: Exception) {
                        itemView.findViewById<ProgressBar>(R.id.pb_HolderHomeUserImageProgress).visibility = View.GONE
                    }
                })
    }
}
