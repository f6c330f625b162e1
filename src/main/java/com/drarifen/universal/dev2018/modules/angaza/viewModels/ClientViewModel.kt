/*
 * Exposes client list loading to the UI by delegating to a ClientRepository made with the
 * application. It returns the repository's StateLiveData of LoadPayload. Omitted arguments default
 * to -1 and false here before being passed on unchanged.
 */
package com.drarifen.universal.dev2018.modules.angaza.viewModels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.drarifen.universal.dev2018.liveData.StateLiveData
import com.drarifen.universal.dev2018.modules.angaza.repositories.ClientRepository
import com.drarifen.universal.dev2018.modules.angaza.structures.LoadPayload

class ClientViewModel (app: Application) : AndroidViewModel(app){

    private var repository : ClientRepository = ClientRepository(app)

    fun getData() : StateLiveData<LoadPayload> = repository.data
    fun load(params : HashMap<String, String>, maximumRecordsToStore : Int = -1, onlyUseDueForPossessionItems : Boolean = false) = repository.load(params, maximumRecordsToStore, onlyUseDueForPossessionItems)
    fun loadOffline(maximumRecordsToStore : Int = -1, onlyUseDueForPossessionItems : Boolean = false) = repository.loadOffline(maximumRecordsToStore, onlyUseDueForPossessionItems)


}
