/*
 * Handles data-download broadcasts: for action 1 it parses the downloaded JSON into an
 * MTNDataModel and stores its question key searches, retail survey ids and must-fill questions as
 * JSON options through NortatraOptions. It then stores the MTN settings and creates the downloaded
 * customers on a background coroutine, and it ignores any other action value. The payload is kept
 * in a field, so the later methods and the coroutine read the context from it.
 */
package com.drarifen.universal.dev2018.modules.mtn.observers

import com.drarifen.universal.dev2018.broadcasters.ActionDataDownload
import com.drarifen.universal.dev2018.broadcasters.structures.SabianObserver
import com.drarifen.universal.dev2018.modules.mtn.MTN
import com.drarifen.universal.dev2018.modules.mtn.helpers.MTNHelper
import com.drarifen.universal.dev2018.modules.mtn.structures.MTNCustomer
import com.drarifen.universal.dev2018.modules.mtn.structures.MTNDataModel
import com.drarifen.universal.dev2018.operations.NortatraOptions
import com.drarifen.universal.dev2018.utilities.SabianUtilities

import java.util.Observable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class DataDownloadObserver : SabianObserver() {
    private var payload: ActionDataDownload.Payload? = null


    override fun update(`object`: Observable?, arg: Any?) {
        val observer = `object` as ActionDataDownload
        payload = observer.payload

        // A null payload or any action other than 1 falls through the when and does nothing.
        when (payload?.action) {
            1 -> {
                loadAfterUpload()
            }
        }
    }

    private fun loadAfterUpload() {
        SabianUtilities.WriteLog("MTN : The ${getID()} observer has received the data download event")

        // dataJson is force-unwrapped, so a null value throws here, and the parsed model may
        // itself be null, which is why every step below goes through let.
        val dataModel = SabianUtilities.GetStandardGson().fromJson(payload!!.dataJson!!, MTNDataModel::class.java)

        //Store the question key searches
        dataModel?.let {
            it.keySearches?.let {
                val keySearchesJson = SabianUtilities.GetStandardGson().toJson(it)
                // Each option is added with the flag true, and each of the three lists is stored
                // only when it is present in the model.
                NortatraOptions.addOption("RETAIL_QKS_OPTION", keySearchesJson, true)
                SabianUtilities.WriteLog("MTN : The question key search stored are $keySearchesJson")
            }
        }

        //Store the survey ids
        dataModel?.let {
            it.retailSurveyIDs?.let {
                val surveyIds = SabianUtilities.GetStandardGson().toJson(it)
                NortatraOptions.init(payload!!.context)
                NortatraOptions.addOption("MTNRetailSurveysKey", surveyIds, true)
                SabianUtilities.WriteLog("MTN : The retail survey ids stored are $surveyIds")
            }
        }

        //Distribute the must fill questions
        dataModel?.let {
            it.mustFillQuestions?.let {
                val mustFillQuestionsJson = SabianUtilities.GetStandardGson().toJson(it)
                NortatraOptions.addOption("RETAIL_MUST_FILL_QUESTIONS", mustFillQuestionsJson, true)
                SabianUtilities.WriteLog("MTN : The must fill questions are $mustFillQuestionsJson")
            }
        }

        // The settings are stored even when the model is null, in which case null is passed on.
        val context = payload!!.context

        //Distribute all the MTN settings
        MTN.Settings.store(context, dataModel?.mtnSettings)

        //Sync any customers
        syncClients(dataModel)

    }

    private fun syncClients(data: MTNDataModel?) {
        // The coroutine runs on the IO dispatcher in GlobalScope, outside any lifecycle, and reads
        // the payload field only when it starts, so a later update can change the context it uses.
        GlobalScope.launch(Dispatchers.IO) {
            val context = payload!!.context
            MTNHelper.init(context)
            // When the model or its customer array is null, createCustomers receives null;
            // otherwise it receives the array copied into a new ArrayList.
            val customers = data?.customers?.toCollection(ArrayList<MTNCustomer>())
            MTNHelper.createCustomers(customers)
        }
    }

    override fun getID(): String {
        return javaClass.name
    }
}
