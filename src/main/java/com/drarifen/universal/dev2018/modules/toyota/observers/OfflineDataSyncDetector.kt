package com.drarifen.universal.dev2018.modules.toyota.observers

import com.drarifen.universal.dev2018.broadcasters.ActionOfflineDataSubmit
import com.drarifen.universal.dev2018.broadcasters.structures.SabianObserver
import com.drarifen.universal.dev2018.helpers.DrarifenOfflineHelper
import com.drarifen.universal.dev2018.modules.toyota.structures.models.DueDateModel
import com.drarifen.universal.dev2018.modules.toyota.structures.models.QuestionFollowUp
import com.drarifen.universal.dev2018.utilities.SabianUtilities
import java.util.Observable

class OfflineDataSyncDetector : SabianObserver()
{
    //create a nullable object of the payload obtained from the calling class
    private var payload: ActionOfflineDataSubmit.Payload? = null

    //this is the function that is called from the caller window/function and observes for any updates
    override fun update(o: Observable?, arg: Any?)
    {
        // The cast throws if arg is null or another type. Only uploadType 0 writes data; any other
        // type leaves writeData untouched.
        this.payload = arg as ActionOfflineDataSubmit.Payload

        //if the payload is null we won't make changes nor check to do anything
        if (this.payload != null)
        {
            //if the upload type is the data upload type (0) then we start writing data to objects array list
            //in the ActionSubmit.Payload
            if (this.payload!!.uploadType == ActionOfflineDataSubmit.UPLOAD_TYPE_BEFORE)
                this.writeData()
        }
    }

    //write the data that will be uploaded inside the payload object
    private fun writeData()
    {
        SabianUtilities.WriteLog("TY writing offline data")

        /*
            add the followups first we have our task objects as json
         */
        var followUps = DrarifenOfflineHelper.getOfflineActionData("ToyotaFollowUpAction", Array<QuestionFollowUp>::class.java)

        //get the question follow ups and add the array to the payload
        var question = StringBuilder().append("\"toyotaFollowUps\":")
                .append(SabianUtilities.GetStandardGson().toJson(followUps))

        // Each entry is a bare "key":value fragment, not a full JSON object. With Gson, a null
        // array serialises as null, so the key is still written, e.g. "toyotaFollowUps":null.
        this.payload?.writeData?.add(question.toString())

        // This logs "null" rather than 0 when nothing was stored.
        SabianUtilities.WriteLog("TY Submitted ${followUps?.size} follow ups")



        /*
                add the clients now we have our client objects as json
             */
        var clients = DrarifenOfflineHelper.getOfflineActionData("FollowUpClient", Array<DueDateModel>::class.java)

        //get the clients and add the array to the payload
        var clientQuestion = StringBuilder().append("\"toyotaClients\":")
                .append(SabianUtilities.GetStandardGson().toJson(clients))

        // This is added after the follow-ups, so the follow-ups fragment always comes first in
        // writeData.
        this.payload?.writeData?.add(clientQuestion.toString())

        SabianUtilities.WriteLog("TY Submitted ${clients?.size} clients")



    }


    //this is the ID of the detector for identification purposes
    override fun getID(): String
    {
        return "TY_OFFLINE_DATA_SYNCER"
    }
}
