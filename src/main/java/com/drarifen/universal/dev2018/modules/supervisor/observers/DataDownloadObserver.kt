/*
 * Reacts to a finished data download by parsing the supervisor JSON, saving its question key
 * searches as an option and storing the employee list. Only payloads with action 1 go on. The
 * parse runs on the calling thread, while the employee write is handed to an IO coroutine.
 */
package com.drarifen.universal.dev2018.modules.supervisor.observers

import com.drarifen.universal.dev2018.broadcasters.ActionDataDownload
import com.drarifen.universal.dev2018.broadcasters.structures.SabianObserver
import com.drarifen.universal.dev2018.modules.supervisor.SupervisorHelper
import com.drarifen.universal.dev2018.modules.supervisor.structures.SupervisorDataModel
import com.drarifen.universal.dev2018.operations.NortatraOptions
import com.drarifen.universal.dev2018.utilities.SabianUtilities

import java.util.Observable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class DataDownloadObserver : SabianObserver() {
	private var payload: ActionDataDownload.Payload? = null

	override fun update(o: Observable?, arg: Any?) {
		payload = (o as ActionDataDownload).payload

		// A null payload, a null action or any action other than 1, such as 0 or 2, ends here.
		if(payload == null || payload?.action == null || payload!!.action!! != 1) return

		loadAfterUpload()
	}

	private fun loadAfterUpload() {
		SabianUtilities.WriteLog("SUPR : The ${getID()} observer has received the data download event")

		// Logic to get the supervisor data model from the downloaded data.
		val sabianGson = SabianUtilities.GetStandardGson()
		val dataModel = sabianGson.fromJson(payload!!.dataJson!!, SupervisorDataModel::class.java)

		// Key searches are stored as JSON under a fixed option name only when the model has them.
		// Otherwise the stored option is not written.
		if((dataModel?.keySearches ?: null) != null) {
			val questionKeySearches = SabianUtilities.GetStandardGson().toJson(dataModel!!.keySearches)
			NortatraOptions.addOption("SUPERVISOR_QKS_OPTION", questionKeySearches, true)
			SabianUtilities.WriteLog("SUPR : The question key search stored are $questionKeySearches")
		}

		storeEmployees(dataModel)
	}

	private fun storeEmployees(data: SupervisorDataModel?) {
		GlobalScope.launch (Dispatchers.IO) {
			SupervisorHelper.init(payload!!.context)

			// A missing model, data block or employee array gives an empty list, so
			// createEmployees still runs with zero entries.
			val employees = data?.data?.employees?.toCollection(ArrayList()) ?: ArrayList()
			SupervisorHelper.createEmployees(employees)
			SabianUtilities.WriteLog("SUPR : Collected ${employees.size} employees")
		}
	}

	override fun getID(): String { return javaClass.name.toString() }
}
