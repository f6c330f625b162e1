/*
 * Adds or refreshes the offline list entry for pending MTN retailer actions when an offline data
 * list broadcast arrives. update stores the payload and branches on its loadType. The add path
 * counts the "MTNCustomer" offline actions and appends an item to the payload's list. The update
 * path tells the payload's activity to update that same item, passing 0.
 */
package com.drarifen.universal.dev2018.modules.mtn.observers

import com.drarifen.universal.R
import com.drarifen.universal.dev2018.adapters.offline.models.OfflineItem
import com.drarifen.universal.dev2018.broadcasters.ActionOfflineDataListLoad
import com.drarifen.universal.dev2018.broadcasters.structures.SabianObserver
import com.drarifen.universal.dev2018.helpers.DrarifenOfflineHelper
import java.util.Observable

class OfflineDataListDetector : SabianObserver() {

    private var payload: ActionOfflineDataListLoad.Payload? = null

    companion object {
        /**
         * The add and update paths use this same ID to refer to one item.
         */
        const val OFFLINE_ACTION_CUSTOMER_ITEM = 1801L
    }

    override fun update(o: Observable?, arg: Any?) {
        payload = arg as ActionOfflineDataListLoad.Payload

        // The two checks are independent, and any other loadType does nothing.
        if (payload?.loadType == ActionOfflineDataListLoad.OFFLINE_LOAD_LIST) {
            addOfflineItem()
        }

        if (payload?.loadType == ActionOfflineDataListLoad.OFFLINE_UPDATE_LIST) {
            updateOfflineItem()
        }

    }

    override fun getID(): String {
        // Uses the class name as the observer ID.
        return this::class.java.name
    }

    private fun addOfflineItem() {

        val customerActionCount = DrarifenOfflineHelper.getOfflineActionCount("MTNCustomer")

        // With 3 pending actions the item shows counter 3 and type DANGER. With 0 it shows NORMAL.
        val customerOfflineItem = OfflineItem().setCounter(customerActionCount)
            .setOfflineType(if (customerActionCount > 0) {
                OfflineItem.OFFLINE_TYPE.DANGER
            } else {
                OfflineItem.OFFLINE_TYPE.NORMAL
            })
            .setIcon(R.drawable.vc_person_outline_24dp)
            .setText("New/Updated Retailers")
            .setID(OFFLINE_ACTION_CUSTOMER_ITEM)

        // Nothing is added when the payload or its list is null.
        payload?.offlineItems?.add(customerOfflineItem)

    }

    private fun updateOfflineItem() {
        payload?.activity?.updateOfflineItem(OFFLINE_ACTION_CUSTOMER_ITEM, 0)
    }

}
