/*
 * Binds one customer reminder to a card: name, phone, location, date and status texts, a circular
 * placeholder photo, and a row of action buttons. Tapping the card passes the reminder to its own
 * onClickItem callback. The actions are copied into a list reused across binds and shown by a new
 * ToyotaReminderAdapter in a one-row grid.
 */
package com.drarifen.universal.dev2018.modules.toyota.adapter.reminders.holder

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drarifen.universal.R
import com.drarifen.universal.dev2018.controls.picasso.CircleImageTransform
import com.drarifen.universal.dev2018.controls.texts.SabianCondensedText
import com.drarifen.universal.dev2018.modules.toyota.adapter.reminders.ToyotaReminderAdapter
import com.drarifen.universal.dev2018.modules.toyota.adapter.reminders.models.ToyotaReminderItem
import com.drarifen.universal.dev2018.utilities.SabianUtilities
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import java.util.ArrayList

class HolderToyotaReminderItem(v: View) : RecyclerView.ViewHolder(v) {

 private var reminder: ToyotaReminderItem? = null
 private var view: View = v
 private var adapter : ToyotaReminderAdapter? = null
 private var actioners = ArrayList<Any>()

 fun bindItem(rem: ToyotaReminderItem){
  reminder = rem
  view.findViewById<SabianCondensedText>(R.id.sct_HolderCustomerItemTitle).run {
   // Kotlin string templates print a null field as the text null, so a missing name reads Name :
   // null.
   setText("Name : ${ reminder?.customerName}")
  }

  view.findViewById<SabianCondensedText>(R.id.sct_HolderCustomerItemBody).run {
   setText("Phone No : ${ reminder?.phoneNumber}")
  }

  view.findViewById<SabianCondensedText>(R.id.sct_HolderCustomerItemSubBody).run {
   setText("Location : ${ reminder?.location}")
  }

  view.findViewById<SabianCondensedText>(R.id.sct_HolderCustomerItemDate).run {
   setText("Date : ${ reminder?.visitDate}")
  }

  view.findViewById<LinearLayout>(R.id.rll_HolderCustomerItemContainer).run {
   setOnClickListener {
    rem.onClickItem?.invoke(rem)
   }
  }

  // The image is a fixed local drawable cropped to a circle; the progress bar is hidden only once
  // Picasso reports success.
  Picasso.get()
   .load(R.drawable.ic_baseline_person_outline_48dp)
   .centerCrop()
   .fit()
   .transform(CircleImageTransform())
   .into(view.findViewById<ImageView>(R.id.img_HolderCustomerItemImage), object: Callback{
    override fun onSuccess() {
     view.findViewById<ProgressBar>(R.id.pb_HolderCustomerItemImageLoader).run {
      setVisibility(View.GONE)
     }
    }

    override fun onError(e: Exception) {

    }
   })

  view.findViewById<SabianCondensedText>(R.id.sct_HolderCustomerItemStatus).run {
   // A null status shows as Unknown, though the container below may hide it.
   setText("Status : ${ rem.status ?: "Unknown"}")
  }

  // Visibility is set in both branches because a recycled view keeps whatever the previous bind
  // left.
  if(SabianUtilities.IsStringEmpty(rem.status)){
   view.findViewById<RelativeLayout>(R.id.ll_HolderCustomerItemStatusContainer).run {
    visibility = View.GONE
   }
  } else {
   view.findViewById<RelativeLayout>(R.id.ll_HolderCustomerItemStatusContainer).run {
    visibility = View.VISIBLE
   }
  }

  // THIS IS THE PART WHERE WE SHALL DEAL WITH OUR BUTTONS AND ACTIONS
  actioners?.clear()

  // The list was cleared above so actions from the view's previous reminder do not carry over; for
  // example, binding 3 actions after 2 leaves 3, not 5.
  rem.actions.forEach{action ->
   actioners.add(action)
  }


  adapter = ToyotaReminderAdapter(actioners)
  itemView.findViewById<RecyclerView>(R.id.rcl_HolderReminderItemActionList).run {
   // One grid column per action puts all actions on a single row; zero actions still gets one
   // column, since GridLayoutManager rejects a span count of 0.
   layoutManager  = GridLayoutManager(context, rem.actions.size.coerceAtLeast(1))
   this.adapter = this@HolderToyotaReminderItem.adapter
  }
 }
}
