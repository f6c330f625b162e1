/*
 * Keeps a single client's data for the UI. It passes load requests to a ClientSingleRepository
 * created once per ViewModel and exposes that repository's StateLiveData. Because it is an
 * AndroidViewModel, it outlives configuration changes.
 */
package com.drarifen.universal.dev2018.modules.angaza.viewModels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.drarifen.universal.dev2018.liveData.StateLiveData
import com.drarifen.universal.dev2018.modules.angaza.repositories.ClientSingleRepository
import com.drarifen.universal.dev2018.modules.angaza.structures.AngazaClient

class ClientSingleViewModel (app: Application) : AndroidViewModel(app){

    private var repository : ClientSingleRepository = ClientSingleRepository(app)

    fun getData()  : StateLiveData<AngazaClient> = repository.data
    fun load(client : AngazaClient, params : HashMap<String, String>) = repository.load(client, params)


}
