/*
 * Loads Angaza accounts and clients from either a paged online request or local storage, and
 * reports progress to observers through the data live data as loading, success or error states.
 * The load and loadOffline methods build a Loader, which merges default user, company and status
 * parameters with the caller's and then picks the online or offline path. An online response is
 * parsed into a LoadPayload, and its clients are linked to their accounts on an IO coroutine.
 * LocalSyncHandler then persists the page, and LocalAuxiliaryDataHandler gathers counties,
 * sub-counties, landmarks, villages and sites from the clients into collections returned by
 * AngazaHelper.
 */
package com.drarifen.universal.dev2018.modules.angaza.repositories

import com.drarifen.universal.dev2018.operations.NortatraSystem
import com.drarifen.universal.dev2018.DrarifenConfig

import android.content.Context
import com.drarifen.universal.dev2018.liveData.StateData
import com.drarifen.universal.dev2018.liveData.StateLiveData
import com.drarifen.universal.dev2018.modules.angaza.AngazaHelper
import com.drarifen.universal.dev2018.modules.angaza.structures.AngazaAccount
import com.drarifen.universal.dev2018.modules.angaza.structures.AngazaClient
import com.drarifen.universal.dev2018.modules.angaza.structures.LoadPayload
import com.drarifen.universal.dev2018.operations.online.SabianOnlineHandler
import com.drarifen.universal.dev2018.repositories.SabianRepository
import com.drarifen.universal.dev2018.utilities.SabianUtilities
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

public class ClientRepository(context: Context) : SabianRepository(context) {
    /**
     * Every Loader posts to this one live data, so online and offline results reach the same
     * observers.
     */
    var data = StateLiveData<LoadPayload>()
    /**
     * Only the offline path uses this to build its loading, success and error states before
     * posting them.
     */
    var stateData = StateData<LoadPayload>()
    /**
     * The limit reaches only the offline client query; the online request does not read it.
     */
    public fun load(params: HashMap<String, String>, limit: Int = -1,
                    onlyLoadDuePossession: Boolean = false) {
        val loader = Loader(params, limit)
        loader.setDuePossessionStatus(onlyLoadDuePossession)
        loader.load()
    }

    /**
     * Reads only from local storage, whatever the network state, with no extra request parameters.
     */
    public fun loadOffline(limit: Int = -1, onlyLoadDuePossession: Boolean = false) {
        val params = HashMap<String, String>()
        val loader: Loader = Loader(params, limit)
        loader.setOffline(true)
        loader.setDuePossessionStatus(onlyLoadDuePossession)
        loader.load()
    }

    inner class Loader(params: HashMap<String, String> = HashMap(), limit: Int = -1) {
        var duePossession: Boolean = false
        private var onlyOffline: Boolean = false
        private var params: HashMap<String, String>
        var limit = -1

        /**
         * Defaults go in first and the caller's params are merged after them, so a caller's
         * "status" key overrides "DISABLED". With no current user, UserID and CompanyID are empty
         * strings.
         */
        init {
            this.params = HashMap<String, String>()
            this.params["UserID"] = currentUser?.userID ?: ""
            this.params["CompanyID"] = currentUser?.companyID ?: ""
            this.params["status"] = "DISABLED"
            this@Loader.params.putAll(params)
            this@Loader.limit = limit
        }

        fun setOffline(offline: Boolean = false) {
            onlyOffline = offline
        }

        fun setDuePossessionStatus(due: Boolean) {
            duePossession = due
        }

        /**
         * Offline is forced whenever duePossession is set, even with the network on, because the
         * due-for-repossession list is read only from local storage.
         */
        fun load() {
            if (onlyOffline) {
                loadOffline()
            } else if (SabianUtilities.IsNetworkOn(context) && !duePossession) {
                loadOnline()
            } else {
                loadOffline()
            }
        }

        private fun loadOnline() {
            val url: String = DrarifenConfig.URL_MODULES + "?action=angaza"
            val request = SabianOnlineHandler(context, url, object : SabianOnlineHandler.OnRequestListener {
                override fun onBeforeLoad() {
                    SabianUtilities.WriteLog("Angaza downloading accounts data")
                    data.postLoading()
                }

                // If parsing throws, payload is null and the exception is kept for the error post
                // below, which uses status code -2.
                override fun onSuccessLoad(response: String) {
                    var error: Throwable? = null
                    val payload: LoadPayload? = try {
                        SabianUtilities.GetStandardGson().fromJson<LoadPayload>(response, LoadPayload::class.java)
                    } catch (e: Exception) {
                        error = e
                        null
                    }

                    if (null != payload) {
                        payload.isFromOffline = false
                        // Each account that has a client gets that client linked back to it and
                        // takes the client's qid as its clientID. Accounts without a client stay
                        // in accounts but add nothing to clients; for example, 3 accounts with one
                        // null client give 3 accounts and 2 clients.
                        val job = GlobalScope.launch(Dispatchers.IO) {
                            val currentPage = payload.currentPage
                            val list = ArrayList<AngazaClient>()
                            payload.accounts.forEach {
                                if (null != it.client) {
                                    it.client.account = it
                                    it.clientID = it.client.qid
                                    list.add(it.client)
                                }
                            }

                            payload.clients = list.toTypedArray()

                            // Storing runs in its own coroutine that job does not wait for, so
                            // success can be posted before the page is saved. Only page 0 replaces
                            // the stored data.
                            GlobalScope.launch(Dispatchers.IO) {
                                LocalSyncHandler(currentPage == 0, payload).store()
                            }
                            SabianUtilities.WriteLog("Angaza Successfully downloaded accounts data Total " + payload.accounts.size + " accounts and " + payload.clients.size + " users from page " + currentPage)
                        }

                        // Waiting for job on the main thread ensures observers receive a payload
                        // whose clients array is already filled.
                        GlobalScope.launch(Dispatchers.Main) {
                            job.join()
                            data.postSuccess(StateData.Response<LoadPayload>(payload))
                        }
                    } else {
                        data.postError(StateData.Response<LoadPayload>("Internal Error", "Could not load clients", error!!).setStatusCode(-2))
                    }
                }

                override fun onErrorLoad(title: String, errorResponse: String, statusCode: Int) {
                    SabianUtilities.WriteLog("Angaza Error downloading accounts data " + title + " " + errorResponse)

                    // Access denied: clear the locally stored accounts and clients
                    if (statusCode == NortatraSystem.STATUS_CODE_FORBIDDEN) {
                        // The local deletion is not awaited, so the error below is posted at once.
                        GlobalScope.launch(Dispatchers.IO) {
                            AngazaHelper.init(context, false)
                            AngazaHelper.deleteAccounts(true)
                            AngazaHelper.deleteClients(true)
                        }
                    }
                    data.postError(StateData.Response<LoadPayload>(title, errorResponse, statusCode))
                }

            })
            // Sends a GET with the merged parameters and the Angaza authorization headers.
            request.setParams(params).setHeaders(AngazaHelper.getAuthorizationParameters()).get()
        }

        /**
         * Offline results are a single page, so every paging field is set to 0.
         */
        private fun loadOffline() {
            val data_ = data
            data_.postValue(stateData.loading())
            val payload= LoadPayload()
            payload.currentPage = 0
            payload.totalPages = 0
            payload.nextPage = 0
            var ex: Exception? = null
            payload.isFromOffline = true
            val job = GlobalScope.launch(Dispatchers.IO) {
                try {
                    // When duePossession is set, the payload holds the repossession list, but the
                    // auxiliary data below is still built from the limited client list.
                    val clients = AngazaHelper.getClients(true, true, limit)
                    if (!duePossession) {
                        payload.clients = clients.toTypedArray()
                    } else {
                        val clientsDueForRepossession = AngazaHelper.getClientsDueForRepossession()
                        payload.clients = clientsDueForRepossession.toTypedArray()
                    }

                    // Auxiliary storage is not awaited, so the success post does not depend on it.
                    GlobalScope.launch(Dispatchers.Default) {
                        LocalAuxiliaryDataHandler(clients).store()
                    }
                } catch (e: Exception) {
                    ex = e
                }
            }

            // The exception is set inside the IO coroutine and read only after join, once that
            // coroutine has finished.
            GlobalScope.launch(Dispatchers.Main) {
                job.join()
                if(ex != null){
                    // A caught exception with no message is posted with an empty message.
                    data_.postValue(stateData.error(StateData.Response<LoadPayload>("Error", ex?.message ?: "", -2).setThrowable(ex!!)))
                }else{
                    data_.postValue(stateData.success(StateData.Response<LoadPayload>(payload)))
                }
            }
        }
    }

    /**
     * Persists one downloaded page; failures are caught and recorded in isError and errorMessage
     * instead of being thrown.
     */
    inner class LocalSyncHandler(replaceOldData_: Boolean, loadPayload: LoadPayload) {
        var clients: ArrayList<AngazaClient>
        var accounts: ArrayList<AngazaAccount>
        var errorMessage: Throwable? = null
        var isError: Boolean = false
        var replaceOldData: Boolean = false

        init {
            replaceOldData = replaceOldData
            replaceOldData = replaceOldData_
            // The payload arrays are copied into ArrayLists, which the AngazaHelper setters take.
            clients = arrayListOf(*loadPayload.clients)
            accounts = arrayListOf(*loadPayload.accounts)
        }

        fun store() {
            try {
                AngazaHelper.init(context, false)
                // Accounts are stored before clients, and both receive the same replace flag.
                AngazaHelper.setAccounts(accounts, true, replaceOldData)
                AngazaHelper.setClients(clients, true, replaceOldData)
                LocalAuxiliaryDataHandler(clients).store()
            } catch (e: Exception) {
                isError = true
                errorMessage = e
            }
        }
    }

    /**
     * Adds location and site values taken from clients to the collections AngazaHelper returns,
     * changing those collections in place.
     */
    inner class LocalAuxiliaryDataHandler(clients: ArrayList<AngazaClient>) {

        private var clients: ArrayList<AngazaClient>

        init {
            AngazaHelper.init(context, false)
            this.clients = clients
        }

        /**
         * Each client passes through all four collectors in turn; a client without a given detail
         * is skipped only by that collector.
         */
        fun store() {
            clients.forEach {
                storeCountiesAndSubCountiesFrom(it)
                storeLandMarksFrom(it)
                storeVillagesFrom(it)
                storeSitesFrom(it)
            }
        }

        /**
         * countiesData maps each county to its list of sub-counties. For example, with {A:[C]}
         * already stored, a client with county A and sub-county B gives {A:[C,B]}, and a second
         * client with A and B changes nothing.
         */
        private fun storeCountiesAndSubCountiesFrom(client: AngazaClient) {
            val countiesData = AngazaHelper.getCountiesData()
            val countyData = client.countyDetails
            if (countyData == null) return
            val county = countyData["county"]
            val subCounty = countyData["subCounty"]

            if (!countiesData.containsKey(county))
                countiesData[county!!] = ArrayList()
            val subCounties = countiesData[county]
            if (!subCounties!!.contains(subCounty))
                subCounties.add(subCounty!!)
        }

        private fun storeSitesFrom(client: AngazaClient) {
            val sites = AngazaHelper.getSites()
            val siteData = client.siteDetails
            if (siteData == null) return
            val site = siteData["site"]
            // A site is added only if it is not already listed, so repeated clients add no
            // duplicates.
            if (!sites.contains(site))
                sites.add(site!!)
        }

        private fun storeVillagesFrom(client: AngazaClient) {
            val villages = AngazaHelper.getVillages()
            // A missing or empty Village attribute adds nothing.
            val village = client.getAttribute("Village") ?: return
            if (SabianUtilities.IsStringEmpty(village)) return
            if (!villages.contains(village))
                villages.add(village)
        }

        private fun storeLandMarksFrom(client: AngazaClient) {
            val landmarks = AngazaHelper.getLandmarks()
            // A missing or empty Nearest Landmark attribute is skipped, and a landmark already
            // listed is not added again.
            val landmark = client.getAttribute("Nearest Landmark") ?: return
            if (SabianUtilities.IsStringEmpty(landmark))
                return
            if (!landmarks.contains(landmark)) {
                landmarks.add(landmark)
            }
        }
    }
}
