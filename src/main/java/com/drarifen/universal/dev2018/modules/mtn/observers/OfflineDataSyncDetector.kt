/*
 * Before an offline upload, adds the pending MTN retailers to the payload's writeData list as a
 * JSON fragment. Other upload phases are ignored.
 */
package com.drarifen.universal.dev2018.modules.mtn.observers

import com.drarifen.universal.dev2018.broadcasters.ActionOfflineDataSubmit
import com.drarifen.universal.dev2018.broadcasters.structures.SabianObserver
import com.drarifen.universal.dev2018.helpers.DrarifenOfflineHelper
import com.drarifen.universal.dev2018.modules.mtn.structures.MTNCustomer
import com.drarifen.universal.dev2018.utilities.SabianUtilities
import java.util.Observable

class OfflineDataSyncDetector : SabianObserver() {

    private var payload: ActionOfflineDataSubmit.Payload? = null

    override fun getID(): String = this::class.java.name

    override fun update(observable: Observable?, data: Any?) {
        payload = data as ActionOfflineDataSubmit.Payload

        if (payload?.uploadType == ActionOfflineDataSubmit.UPLOAD_TYPE_BEFORE) {
            writeData()
        }

    }

    private fun writeData() {
        SabianUtilities.WriteLog("MTN writing offline data")

        //Write customer data
        val customers = DrarifenOfflineHelper.getOfflineActionData("MTNCustomer", Array<MTNCustomer>::class.java)

        // Builds a key with a JSON array and no enclosing braces, for example
        // "mtnCustomers":[{...},{...}].
        val customerString = "\"mtnCustomers\":${SabianUtilities.GetStandardGson().toJson(customers)}"

        payload?.writeData?.add(customerString)
        // Logs "null" as the count when no customer data is returned.
        SabianUtilities.WriteLog("MTN Submitted ${customers?.size} customers")

    }
}
