/*
 * Adds one Angaza row to the offline data list. On a list-load event it counts the queued
 * AngazaFollowUpAction entries and appends a row for them to the payload's offlineItems. On a
 * list-update event it asks the activity to update that same row.
 */
package com.drarifen.universal.dev2018.modules.angaza.observers

import com.drarifen.universal.R
import com.drarifen.universal.dev2018.adapters.offline.models.OfflineItem
import com.drarifen.universal.dev2018.broadcasters.ActionOfflineDataListLoad
import com.drarifen.universal.dev2018.broadcasters.structures.SabianObserver
import com.drarifen.universal.dev2018.helpers.DrarifenOfflineHelper
import java.util.Observable

class OfflineDataListDetector : SabianObserver() {

    private var payload: ActionOfflineDataListLoad.Payload? = null

    override fun update(o: Observable?, arg: Any?) {
        this.payload = arg as ActionOfflineDataListLoad.Payload

        if (payload?.loadType == ActionOfflineDataListLoad.OFFLINE_LOAD_LIST) addOfflineItem()

        if (payload?.loadType == ActionOfflineDataListLoad.OFFLINE_UPDATE_LIST) updateOfflineItem()
    }

    private fun addOfflineItem() {
        val count =
            DrarifenOfflineHelper.getOfflineActionCount("AngazaFollowUpAction")
        // Any pending action marks the row as DANGER. A count of 3 gives a DANGER row showing 3; a
        // count of 0 gives a NORMAL row.
        val item = OfflineItem().setCounter(count).setOfflineType(
            if (count > 0) OfflineItem.OFFLINE_TYPE.DANGER else OfflineItem.OFFLINE_TYPE.NORMAL
        ).setIcon(R.drawable.vc_access_time_24dp)
            .setText("Client Follow Ups (Angaza)").setID(OFFLINE_ACTION_ITEM)
        this.payload?.offlineItems?.add(item)
    }

    private fun updateOfflineItem() {
        // Only the row id and 0 are passed; the new count is not read from the offline helper
        // here.
        this.payload?.activity?.updateOfflineItem(OFFLINE_ACTION_ITEM, 0)
    }

    override fun getID(): String = "ANG_OFFLINE_DATA_LIST"

    companion object {
        /**
         * This id links the row added in addOfflineItem to the row updated in updateOfflineItem.
         */
        const val OFFLINE_ACTION_ITEM = 101L
    }
}
