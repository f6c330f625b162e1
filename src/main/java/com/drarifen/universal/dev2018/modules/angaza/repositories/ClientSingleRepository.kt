/*
 * Loads one client's details and publishes loading, error and success states through the public
 * data stream. The caller runs load, which stores the client and starts a Loader. The Loader
 * checks connectivity once and goes one of two ways. Online, it sends a GET request for that
 * client and parses the reply. It keeps the first account, saves the client and account locally on
 * an IO coroutine, then posts success from the main thread. Offline, it fills the stored client
 * from local data with getDetails and posts that client or the error.
 */
package com.drarifen.universal.dev2018.modules.angaza.repositories

import android.content.Context
import com.drarifen.universal.dev2018.liveData.StateData
import com.drarifen.universal.dev2018.liveData.StateLiveData
import com.drarifen.universal.dev2018.modules.angaza.AngazaHelper
import com.drarifen.universal.dev2018.modules.angaza.structures.AngazaClient
import com.drarifen.universal.dev2018.modules.angaza.structures.AngazaClientData
import com.drarifen.universal.dev2018.operations.online.SabianOnlineHandler
import com.drarifen.universal.dev2018.repositories.SabianRepository
import com.drarifen.universal.dev2018.structures.SabianException
import com.drarifen.universal.dev2018.utilities.SabianUtilities
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ClientSingleRepository(context: Context) : SabianRepository(context) {
    /**
     * Observers get states from both paths here: postLoading and the post methods online,
     * postValue offline.
     */
    val data = StateLiveData<AngazaClient>()
    /**
     * Only the offline path uses this to build the states it posts.
     */
    private val stateData: StateData<AngazaClient> = StateData()
    /**
     * Set by load before any Loader runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var client: AngazaClient

    /**
     * Each call replaces the stored client, so an offline load already running reads whichever
     * client was stored last when its coroutine runs.
     */
    fun load(client: AngazaClient, params: HashMap<String, String>) {
        this.client = client
        Loader(params).load()
    }

    internal inner class Loader(params: HashMap<String, String>) {
        private val params = HashMap<String, String>()

        /**
         * Defaults go in first, so any caller key with the same name replaces them through putAll;
         * with no current user, both IDs are empty strings.
         */
        init {
            this.params["UserID"] = currentUser?.userID ?: ""
            this.params["CompanyID"] = currentUser?.companyID ?: ""
            this.params["status"] = "DISABLED"
            this.params.putAll(params)
        }

        fun load() {
            // Connectivity is checked once per load, and there is no fallback from a failed online
            // request to offline data.
            when (SabianUtilities.IsNetworkOn(context)) {
                true -> loadOnline()
                false -> loadOffline()
            }
        }

        private fun loadOnline() {
            // The request path ends with the client's qid, and the merged params and authorization
            // headers are attached before get is sent.
            SabianOnlineHandler(context, "https://payg.angazadesign.com/data/mwezi_clients/" + this@ClientSingleRepository.client.qid, object : SabianOnlineHandler.OnRequestListener {

                override fun onBeforeLoad() {
                    SabianUtilities.WriteLog("Angaza downloading accounts data")
                    data.postLoading()
                }

                override fun onSuccessLoad(response: String) {
                    var data: AngazaClientData? = null
                    var err: Throwable? = null

                    try {
                        data = SabianUtilities.GetStandardGson().fromJson(response, AngazaClientData::class.java)
                    } catch (e: Exception) {
                        err = e
                    }

                    // Null covers both a parse exception and a body Gson reads as no value, such
                    // as an empty response; both report status code -2, as does a client with no accounts.
                    if (data == null || data.accounts.isEmpty()) {
                        this@ClientSingleRepository.data.postError(
                                StateData.Response<AngazaClient>("Internal Error", "Could not load data", err ?: IllegalStateException("Could not load data"))
                                        .setStatusCode(-2))
                    } else {
                        // Only the first account is kept; an empty accounts list is reported as an error above.
                        data.account = data.accounts[0]
                        // The main-thread coroutine joins this job before posting, so success
                        // comes only after the local save has finished. Sync errors are caught and
                        // logged inside the syncer, so success is still posted.
                        val syncJob = GlobalScope.launch(Dispatchers.IO) {
                            AccountOfflineSyncer(context, data).sync()
                        }
                        GlobalScope.launch(Dispatchers.Main) {
                            syncJob.join()
                            this@ClientSingleRepository.data.postSuccess(StateData.Response(data))
                        }
                    }
                }

                override fun onErrorLoad(title: String, errorResponse: String, statusCode: Int) {
                    SabianUtilities.WriteLog("Angaza Error downloading accounts data $title $errorResponse")
                    data.postError(StateData.Response(title, errorResponse, statusCode))
                }


            }).setParams(params).setHeaders(AngazaHelper.getAuthorizationParameters()).get()
        }


        private fun loadOffline() {
            // Loading is posted before the background work starts.
            data.postValue(stateData.loading())
            var err: Throwable? = null
            var payload: AngazaClient? = null
            // err and payload are written on the IO coroutine and read on Main only after join, so
            // the read always sees the finished result.
            val job = GlobalScope.launch(Dispatchers.IO) {
                try {
                    this@ClientSingleRepository.client.getDetails(context)
                    payload = this@ClientSingleRepository.client
                } catch (e: Exception) {
                    err = e
                }
            }
            GlobalScope.launch(Dispatchers.Main) {
                job.join()
                if (err != null) {
                    // A null exception message becomes an empty string; the status code is -2, as
                    // in the online parse failure.
                    data.postValue(stateData.error(StateData.Response<AngazaClient>("Error", err!!.message ?: "", -2).setThrowable(err!!)))
                } else {
                    data.postValue(stateData.success(StateData.Response(payload!!)))
                }
            }
        }
    }

    /**
     * Writes a freshly downloaded client and its account to local storage and updates the matching
     * entries in the helper's in-memory lists.
     */
    internal class AccountOfflineSyncer(private val context: Context, private val client: AngazaClient) {

        fun sync() {
            try {
                AngazaHelper.init(context.applicationContext, false)
                client.update(context.applicationContext)
                // The account is tied to its client's qid before it is saved.
                client.account.clientID = client.qid
                client.account.update(context.applicationContext)
                // Lookup uses the classes' equals; entries are replaced only when already present,
                // and nothing new is added to either list.
                val clientIndex = AngazaHelper.getClients().indexOf(client)
                if (clientIndex > -1) {
                    AngazaHelper.getClients()[clientIndex] = client
                }
                val accountIndex = AngazaHelper.getAccounts().indexOf(client.account)
                if (accountIndex > -1) {
                    AngazaHelper.getAccounts()[accountIndex] = client.account
                }
                SabianUtilities.WriteLog("Angaza updated client details")
            } catch (e: SabianException) {
                e.printStackTrace()
                SabianUtilities.WriteLog("Angaza Could not update client details " + e.message)
            }

        }
    }
}
