/*
 * Builds a follow-up record for one client when constructed, then sends it either to the server or
 * to an offline queue. The constructor fills a QuestionFollowUp with the client, the current date,
 * coordinates when available, the type and the current user and company IDs, then serializes it
 * into the request params. submit takes the online path when the network is on and the offline
 * path otherwise. A failed online request falls back to the offline path, which queues the same
 * followUp object on an IO coroutine.
 */
package com.drarifen.universal.dev2018.modules.toyota.operations

import com.drarifen.universal.dev2018.modules.toyota.ToyotaConfig

import android.content.Context

import com.drarifen.universal.dev2018.helpers.DrarifenHelper
import com.drarifen.universal.dev2018.helpers.DrarifenOfflineHelper
import com.drarifen.universal.dev2018.modules.toyota.structures.SabianQuestionDueDate
import com.drarifen.universal.dev2018.modules.toyota.structures.models.QuestionFollowUp
import com.drarifen.universal.dev2018.operations.NortatraSystem
import com.drarifen.universal.dev2018.operations.online.SabianOnlineHandler
import com.drarifen.universal.dev2018.utilities.SabianUtilities

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class FollowUpHandler(private var context: Context, type: String, client: SabianQuestionDueDate) {
    /**
     * The JSON is written once in init, so later changes to followUp do not reach the online
     * request, though the offline path still sees them.
     */
    private val params = HashMap<String,String>()
    private var followUp = QuestionFollowUp()
    init {
        params["storeType"] = "followUps"
        followUp.client = client.toModel()
        followUp.date = NortatraSystem.getCurrentDateString()
        val coords = DrarifenHelper.getCurrentCoordinates()
        if (coords != null){
            // Both keys are asserted non-null, so a coordinates map missing either key throws
            // here; with no coordinates, the model keeps its own latitude and longitude.
            followUp.latitude = coords["latitude"]!!
            followUp.longitude = coords["longitude"]!!
        }
        followUp.type = type
        followUp.userID = DrarifenHelper.getCurrentUser().userID.toLong()
        followUp.companyID = DrarifenHelper.getCurrentUser().companyID.toLong()
        val gson = SabianUtilities.GetStandardGson()
        // This is serialized only after every field is set, so the posted JSON carries the whole
        // record.
        params["followUps"] = gson.toJson(followUp)
    }

    fun submit(){
        if (SabianUtilities.IsNetworkOn(context))
            syncOnline()
        else
            syncOffline()
    }

    private fun syncOnline() {
        SabianOnlineHandler(context, ToyotaConfig.URL, object :SabianOnlineHandler.OnRequestListener{
            override fun onBeforeLoad() {
                SabianUtilities.WriteLog("TY Sending single follow up")
            }

            override fun onSuccessLoad(response: String?) {
                SabianUtilities.WriteLog("TY Sent single follow up successfully")
            }

            override fun onErrorLoad(title: String, errorResponse: String?, statusCode: Int) {
                SabianUtilities.WriteLog("TY Failed to send single follow up ($title : $errorResponse)")
                SabianUtilities.WriteLog("TY Will try submitting failed follow up offline")
                // Any error response falls back to the offline queue, so a failed send is still
                // stored locally.
                syncOffline()
            }

        }).setParams(params).post()
    }

    private fun syncOffline() {
        // This is launched without waiting, so submit returns before the record is queued, and a
        // failure is only logged.
        GlobalScope.launch(Dispatchers.IO) {
            try{
                DrarifenOfflineHelper.addOfflineAction(context, "ToyotaFollowUpAction", followUp)
                SabianUtilities.WriteLog("TY Submitted follow up offline successfully :)")
            }
            catch (e: Exception){
                SabianUtilities.WriteLog("TY Failed to submit follow up offline ${e.message}")
                e.printStackTrace()
            }
        }
    }
}
