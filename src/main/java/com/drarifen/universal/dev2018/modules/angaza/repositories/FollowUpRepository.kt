/*
 * Sends a follow-up either to a server form endpoint or into an offline action queue, and reports
 * the result through a state live data that callers read from getData. store keeps the follow-up
 * in a shared field and then runs the inner handler. The handler fills in the village, creation
 * time, coordinates, days due and user ID, then picks a path based on network state. The online
 * path flattens the follow-up and its client account into a string form and posts it to the
 * modules URL. The offline path saves the object on an IO coroutine and reports the outcome from a
 * main-thread coroutine that waits for that save.
 */
package com.drarifen.universal.dev2018.modules.angaza.repositories

import com.drarifen.universal.dev2018.DrarifenConfig

import android.content.Context

import com.drarifen.universal.dev2018.helpers.DrarifenHelper
import com.drarifen.universal.dev2018.helpers.DrarifenOfflineHelper
import com.drarifen.universal.dev2018.liveData.StateData
import com.drarifen.universal.dev2018.liveData.StateLiveData
import com.drarifen.universal.dev2018.modules.angaza.structures.AngazaFollowUp
import com.drarifen.universal.dev2018.operations.online.SabianOnlineHandler
import com.drarifen.universal.dev2018.repositories.SabianRepository
import com.drarifen.universal.dev2018.structures.SabianException
import com.drarifen.universal.dev2018.utilities.SabianUtilities

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class FollowUpRepository(context: Context) : SabianRepository(context){

    /**
     * This field is set only by store, so the handler must not run before store has been called.
     */
    private lateinit var followUp : AngazaFollowUp
    private val data: StateLiveData<AngazaFollowUp> = StateLiveData()
    /**
     * This one builder creates every state posted to data, whether creating, created or error.
     */
    private val stateData: StateData<AngazaFollowUp> = StateData()

    fun getData() : StateLiveData<AngazaFollowUp> {
        return data
    }

    /**
     * Each call replaces the shared field, and the handler reads that field rather than a copy, so
     * a second store during a submission changes what the first submission sends.
     */
    fun store(followUp: AngazaFollowUp){
        this.followUp = followUp

        FollowUpSubmitHandler().submit()
    }
    inner class FollowUpSubmitHandler{

        fun submit(){
            // The village attribute is copied onto the client before either path runs, so the
            // online form and the offline record both carry it.
            followUp.client.village = followUp.client.getAttribute("Village")
            followUp.dateCreated = SabianUtilities.getCurrentDateString()
            followUp.client.account.getAmountDue()


            //Latitude & Longitude
            var lat = 0.0
            // When no location is available, the coordinates stay at 0.0 and 0.0.
            var lon = 0.0
            val coordinates = DrarifenHelper.getCurrentCoordinates()
            if (coordinates != null){
                // The !! operator throws if the map exists but lacks either key.
                lat = coordinates["latitude"]!!
                lon = coordinates["longitude"]!!
            }
            followUp.latitude = lat
            followUp.longitude = lon
            // A failure to compute days due is only printed, so the submission still goes ahead.
            try {
                followUp.client.account.getDaysDue()
            }catch (ex: SabianException){
                ex.printStackTrace()
            }

            // Preferences are set up before the current user is read; with no user, userID keeps
            // whatever value the follow-up already had.
            DrarifenHelper.initPreferences(context.applicationContext)
            val user = DrarifenHelper.getCurrentUser()
            if (user != null)
                followUp.userID = user.userID.toLong()

            // Without a network the follow up is queued as an offline action
            if (SabianUtilities.IsNetworkOn(context)){
                submitOnline()
            }else{
                submitOffline()
            }
        }
        private fun submitOnline(){
            // The creation time is set again here, so DeviceTime reflects the moment of the online
            // submit.
            followUp.dateCreated = SabianUtilities.getCurrentDateString()

            val client = followUp.client
            // When county or site details are missing, these empty defaults are what the form
            // sends.
            var county : String? = ""
            var subCounty : String? = ""
            var site : String? = ""
            val countyDetails = client.getCountyDetails()

            if (countyDetails != null){
                // When the county map exists, both keys must be present or !! throws.
                county = countyDetails["county"]!!
                subCounty = countyDetails["subCounty"]!!
            }
            val siteDetails  = client.getSiteDetails()

            if(siteDetails != null){
                site = siteDetails["site"]
                site = if (site == null) "" else site
            }

            // Every value is converted to a string; for example, a days due of 3 is sent as "3".
            val form = HashMap<String, String>()

            form["Client_ID"] = client.qid
            form["County"] = county!!
            form["Sub_county"] = subCounty!!
            form["Site_name"] = site!!
            form["Village"] = client.getAttribute("Village")
            form["Product_Name"] = client.account.model
            form["Days_disabled"] =  client.account.daysDue.toString()
            form["Amount_paid"] = client.account.total_paid.toString()
            form["Amount_due"] = client.account.amountDue.toString()
            form["Client_status"] = client.account.status
            var remarks = followUp.remarks
            // Null remarks are sent as an empty string.
            remarks = if (remarks == null) "" else remarks
            form["Remarks"] = remarks.toString()
            form["DeviceTime"] = followUp.dateCreated
            form["followUpType"] = followUp.type
            form["ClientName"] = client.name
            form["ClientPhone"] = client.primary_phone
            form["Latitude"] = followUp.latitude.toString()
            form["Longitude"] = followUp.longitude.toString()
            form["UserID"] = followUp.userID.toString()
            form["Account"] = client.account.number.toString()

            val url : String = DrarifenConfig.URL_MODULES + "?action=angaza"
            // The listener callbacks below are the only places the online path posts states.
            SabianOnlineHandler(context, url, object : SabianOnlineHandler.OnRequestListener{
                override fun onSuccessLoad(response: String) {

                    try {
                        // The response body is not read, so any call to onSuccessLoad posts
                        // created with the local follow-up.
                        response.trim()
                        SabianUtilities.WriteLog("Angaza Submitted follow up type successfully")
                        data.postValue(stateData.created(StateData.Response(followUp)))

                    }catch (ex : Exception){
                        ex.printStackTrace()
                        SabianUtilities.WriteLog("Angaza failed loaded account details")
                        SabianUtilities.WriteLog("Angaza Json error bro ${ex.message}")
                        // Status code -2 marks local failures here, matching the offline path.
                        data.postValue(
                            stateData.error(
                                StateData.Response<AngazaFollowUp>("Internal Error",
                                    "Could not submit the follow up",
                                    ex
                                ).setStatusCode(-2)
                            )
                        )
                    }


                }

                override fun onBeforeLoad() {
                    data.postValue(stateData.creating())
                }

                // Request errors pass the handler's title, message and status code through
                // unchanged.
                override fun onErrorLoad(title: String, errorResponse: String, statusCode: Int) {
                    data.postValue(
                        stateData.error(
                            StateData.Response(title,
                                errorResponse,
                                statusCode
                            )
                        )
                    )
                }
            }).setParams(form).post()
        }

        private fun submitOffline(){
            // The creating state is posted at once, before the background save starts.
            data.postValue(stateData.creating())
            // This variable is written by the IO coroutine and read only after join, so the
            // outcome is checked once the save has finished.
            var error: Throwable? = null
            val taskJobClient = GlobalScope.launch(Dispatchers.IO){
                DrarifenOfflineHelper.init(context.applicationContext)
                try{
                    // The action name labels the queued item so the follow-up can be identified
                    // later.
                    DrarifenOfflineHelper.addOfflineAction(context.applicationContext, "AngazaFollowUpAction", followUp)
                }catch (ex: SabianException){
                    error = ex
                }
            }
            GlobalScope.launch(Dispatchers.Main) {
                // Without this join, the check below could run before the save and wrongly report
                // created.
                taskJobClient.join()
                if (error != null){
                    data.postValue(
                        stateData.error(
                            StateData.Response<AngazaFollowUp>("Internal Error",
                                "Could not submit the follow up",
                                error!!
                            ).setStatusCode(-2)
                        )
                    )
                }else{
                    data.postValue(stateData.created(StateData.Response(followUp)))
                }
            }
        }
    }
}
