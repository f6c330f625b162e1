/*
 * Before an offline upload, reads the queued AngazaFollowUpAction entries as AngazaFollowUp
 * objects. It serialises them and adds them to the payload's writeData list as one JSON fragment,
 * then logs how many were written.
 */
package com.drarifen.universal.dev2018.modules.angaza.observers

import com.drarifen.universal.dev2018.broadcasters.ActionOfflineDataSubmit
import com.drarifen.universal.dev2018.broadcasters.structures.SabianObserver
import com.drarifen.universal.dev2018.helpers.DrarifenOfflineHelper
import com.drarifen.universal.dev2018.modules.angaza.structures.AngazaFollowUp
import com.drarifen.universal.dev2018.utilities.SabianUtilities
import java.util.Observable

class OfflineDataSyncDetector : SabianObserver() {

    private var payload: ActionOfflineDataSubmit.Payload? = null

    override fun update(o: Observable?, arg: Any?) {
        this.payload = arg as ActionOfflineDataSubmit.Payload
        // Upload events of any other type are ignored.
        if (payload?.uploadType == ActionOfflineDataSubmit.UPLOAD_TYPE_BEFORE) writeData()
    }

    private fun writeData() {
        SabianUtilities.WriteLog("Angaza writing offline data")
        val offlineActionData = DrarifenOfflineHelper.getOfflineActionData("AngazaFollowUpAction", Array<AngazaFollowUp>::class.java
        )
        // The string is a bare "angazaFollowUps" key-value pair with no enclosing braces.
        val data = "\"angazaFollowUps\":" + SabianUtilities.GetStandardGson().toJson(offlineActionData)
        this.payload?.writeData?.add(data)

        // If the read returned null, the template prints "null" as the count.
        SabianUtilities.WriteLog("Submitted ${offlineActionData?.size} follow ups")

    }

    override fun getID(): String = "ANG_OFFLINE_DATA_SYNCER"
}
