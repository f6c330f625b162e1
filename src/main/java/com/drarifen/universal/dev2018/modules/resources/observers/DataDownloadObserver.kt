/*
 * Reacts to a data download broadcast: when the broadcaster's payload has action 1, it parses the
 * payload's JSON into a ResourceDataModel with the shared Gson setup. It then hands the parsed
 * files to FilesHelper, which is initialised with the payload's context first.
 */
package com.drarifen.universal.dev2018.modules.resources.observers

import com.drarifen.universal.dev2018.broadcasters.ActionDataDownload
import com.drarifen.universal.dev2018.broadcasters.structures.SabianObserver
import com.drarifen.universal.dev2018.modules.resources.helpers.FilesHelper
import com.drarifen.universal.dev2018.modules.resources.structures.ResourceDataModel
import com.drarifen.universal.dev2018.utilities.SabianUtilities
import java.util.Observable

class DataDownloadObserver: SabianObserver() {

    private var payload: ActionDataDownload.Payload? = null

    override fun update(o: Observable?, arg: Any?) {
        // The payload is read from the Observable itself, not from arg, so o must be an
        // ActionDataDownload or the cast throws.
        payload = (o as ActionDataDownload).payload
        if (payload?.action == 1)
            loadAfterUpload()
    }

    private fun loadAfterUpload() {
        SabianUtilities.WriteLog("RS : The ${getID()} observer has received the data download event")
        val gson = SabianUtilities.GetStandardGson()
        val payload = this.payload!!
        val json = payload.dataJson!!
        val resourceDataModel = gson.fromJson(json,ResourceDataModel::class.java)
        val context = payload.context
        FilesHelper.init(context) ; FilesHelper.storeFiles(resourceDataModel?.files)
    }

    override fun getID(): String {
        return this.javaClass.name.toString()
    }
}
