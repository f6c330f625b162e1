/*
 * Gives the UI the repository's employee state and passes load requests to it, so observers of
 * `data` see every state the repository posts.
 */
package com.drarifen.universal.dev2018.modules.supervisor.viewModels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.drarifen.universal.dev2018.liveData.StateLiveData
import com.drarifen.universal.dev2018.modules.supervisor.repositories.SupervisorEmployeesRepository
import com.drarifen.universal.dev2018.structures.SabianEmployee

class SupervisorEmployeesViewModel(app : Application) : AndroidViewModel(app) {
    private val repository = SupervisorEmployeesRepository(app)
    val data : StateLiveData<ArrayList<SabianEmployee>>
    get() = repository.data
    /**
     * Calling with no argument passes an empty map, and each call starts a new fetch.
     */
    fun load(params: HashMap<String, String> = HashMap()){
        repository.load(params)
    }
}
