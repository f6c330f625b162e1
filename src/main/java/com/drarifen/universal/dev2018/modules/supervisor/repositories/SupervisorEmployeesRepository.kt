/*
 * Loads the supervisor's employees off the main thread and reports loading, error or success
 * states through the observable `data`. Each `load` call builds an `EmployeesLoader`, which posts
 * a loading state and starts the fetch on the IO dispatcher. A second coroutine on the Main
 * dispatcher waits for that fetch, then posts the outcome. `data` and `stateData` belong to the
 * repository, so every load posts into the same stream.
 */
package com.drarifen.universal.dev2018.modules.supervisor.repositories

import android.content.Context
import com.drarifen.universal.dev2018.liveData.StateData
import com.drarifen.universal.dev2018.liveData.StateLiveData
import com.drarifen.universal.dev2018.modules.supervisor.SupervisorHelper
import com.drarifen.universal.dev2018.repositories.SabianRepository
import com.drarifen.universal.dev2018.structures.SabianEmployee
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SupervisorEmployeesRepository (context : Context) : SabianRepository(context){
    val data :  StateLiveData<ArrayList<SabianEmployee>> = StateLiveData()
    private val stateData : StateData<ArrayList<SabianEmployee>> = StateData()
    fun load(params: HashMap<String, String>){
        EmployeesLoader(params).load()
    }

    inner class EmployeesLoader(private var onlineParams : HashMap<String, String>){
        fun load(){
            // The loading state is posted before any coroutine starts, so observers see it ahead
            // of the outcome.
            data.postValue(stateData.loading())
            var error : Throwable? = null
            var result : ArrayList<SabianEmployee> = ArrayList()
            // Fetch in the background, then publish the outcome once the fetch has finished
            val loadingJob = GlobalScope.launch(Dispatchers.IO) {
                // The helper is set up with the repository's context before `getEmployees` is
                // called.
                SupervisorHelper.init(context)
                try {
                    result = SupervisorHelper.getEmployees()
                }catch (throwable : Exception){
                    // The exception is kept rather than rethrown, so the Main coroutine can report
                    // it, and `result` stays an empty list.
                    error = throwable
                }

            }
            GlobalScope.launch(Dispatchers.Main) {
                // `join` blocks this coroutine until the fetch has written `error` or `result`, so
                // neither is read early.
                loadingJob.join()
                if (error != null){
                    // An exception with a null message falls back to its string form, so an
                    // error state is always posted.
                    val response = StateData.Response<ArrayList<SabianEmployee>>("Error", error!!.message ?: error!!.toString(), -2)
                    data.postValue( stateData.error(response.setThrowable(error!!)))
                }else{
                    // A fetch that returns no employees still counts as success, with an empty
                    // list.
                    val response = StateData.Response<ArrayList<SabianEmployee>>(result)
                    data.postValue(stateData.success(response))
                }

            }
        }
    }
}
