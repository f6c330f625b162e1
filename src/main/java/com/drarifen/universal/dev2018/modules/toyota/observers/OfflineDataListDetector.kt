package com.drarifen.universal.dev2018.modules.toyota.observers

import com.drarifen.universal.R
import com.drarifen.universal.dev2018.adapters.offline.models.OfflineItem
import com.drarifen.universal.dev2018.broadcasters.ActionOfflineDataListLoad
import com.drarifen.universal.dev2018.broadcasters.structures.SabianObserver
import com.drarifen.universal.dev2018.helpers.DrarifenOfflineHelper
import java.util.Observable

class OfflineDataListDetector : SabianObserver()
{
    companion object
    {
        // These IDs tag the two list items, and updateOfflineItem uses them to find the items
        // again. Keep the two values distinct.
        const val OFFLINE_ACTION_FOLLOW_UP_ITEM = 201L
        const val OFFLINE_ACTION_CLIENT_ITEM = 202L
    }

    //create a nullable object of the payload obtained from the calling class
    private var payload: ActionOfflineDataListLoad.Payload? = null

    //this is the function that is called from the caller window/function and observes for any updates
    override fun update(o: Observable?, arg: Any?)
    {
        // The cast throws if arg is null or another type, so payload is non-null from here on.
        this.payload = arg as ActionOfflineDataListLoad.Payload

        //if the payload is null we won't make changes nor check to do anything
        if (this.payload != null)
        {
            //if payload is a generic list load event
            if (this.payload!!.loadType == ActionOfflineDataListLoad.OFFLINE_LOAD_LIST)
                this.addOfflineItem()
        }

        if (this.payload != null)
        {
            //if payload is a counter update event
            if (this.payload!!.loadType == ActionOfflineDataListLoad.OFFLINE_UPDATE_LIST)
                this.updateOfflineItem()
        }
    }

    //this function will check for add items to an offline list by checking the offlineType and adding
    //to the member variable payload
    private fun addOfflineItem()
    {
        // These keys must match the ones OfflineDataSyncDetector reads, so the counts shown are
        // for the same records that get uploaded. A count above 0 marks the item DANGER, and 0
        // marks it NORMAL.
        var counter = DrarifenOfflineHelper.getOfflineActionCount("ToyotaFollowUpAction")
        // Nothing is added if payload or its offlineItems list is null.
        this.payload?.offlineItems?.add(
            OfflineItem()
                .setCounter(counter)
                .setOfflineType(if (counter > 0) OfflineItem.OFFLINE_TYPE.DANGER else OfflineItem.OFFLINE_TYPE.NORMAL)
                .setIcon(R.drawable.vc_access_time_24dp)
                .setText("Client Follow Ups")
                .setID(OFFLINE_ACTION_FOLLOW_UP_ITEM))

        counter = DrarifenOfflineHelper.getOfflineActionCount("FollowUpClient")
        this.payload?.offlineItems?.add(
            OfflineItem()
                .setCounter(counter)
                .setOfflineType(if (counter > 0) OfflineItem.OFFLINE_TYPE.DANGER else OfflineItem.OFFLINE_TYPE.NORMAL)
                .setIcon(R.drawable.vc_person_outline_24dp)
                .setText("New/Updated Clients")
                .setID(OFFLINE_ACTION_CLIENT_ITEM))
    }

    //this function will update the counter in the activity
    private fun updateOfflineItem()
    {
        // A counter event always resets both items to 0. Stored counts are not re-read here.
        this.payload?.activity?.updateOfflineItem(OFFLINE_ACTION_FOLLOW_UP_ITEM, 0)
        this.payload?.activity?.updateOfflineItem(OFFLINE_ACTION_CLIENT_ITEM, 0)
    }


    //this is the ID of the detector for identification purposes
    override fun getID(): String
    {
        return "TY_OFFLINE_DATA_LIST"
    }
}
