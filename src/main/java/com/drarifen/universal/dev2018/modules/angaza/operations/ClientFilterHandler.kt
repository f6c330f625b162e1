/*
 * Filters a list of clients off the main thread by county, sub-county, site, village, landmark,
 * repossession status and days due. filter stores the list, tells the listener filtering has begun
 * and restarts a debounced coroutine. After the delay, filterItems builds a new list and posts it
 * to the listener on the main thread. cancel stops a pending run and detaches the listener, after
 * which no further results or notices reach it.
 */
package com.drarifen.universal.dev2018.modules.angaza.operations

import com.drarifen.universal.dev2018.modules.angaza.structures.AngazaClient
import com.drarifen.universal.dev2018.modules.angaza.structures.FilterParams
import com.drarifen.universal.dev2018.modules.angaza.structures.OnFilterListener
import com.drarifen.universal.dev2018.utilities.SabianUtilities

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ClientFilterHandler(onFilterListener: OnFilterListener) {
    private val debounceRate: Long = 500
    private var onFilterListener: OnFilterListener? = null
    private var filterJob: Job? = null
    private var contents = arrayListOf<AngazaClient>()
    /**
     * Replaced with a fresh list at the start of each run rather than cleared, so a list already
     * handed to the listener is not changed by later runs.
     */
    private var newContent = arrayListOf<AngazaClient>()

    init {
        this.onFilterListener = onFilterListener
    }

    fun filter(contents: ArrayList<AngazaClient>, params: FilterParams) {
        // filterItems reads this field when it runs, so a call made during the delay swaps in its
        // own list for the cancelled one.
        this.contents = contents
        onFilterListener?.onFiltering()
        // Cancelling only takes effect while the previous job is in its delay. filterItems has no
        // suspension point, so a run already filtering finishes and still posts its result.
        filterJob?.cancel()
        // Debounce: only the latest request runs after the delay
        filterJob = GlobalScope.launch(Dispatchers.Default) {
            delay(debounceRate)
            filterItems(params)
        }
    }

    private fun filterItems(params: FilterParams) {
        newContent = arrayListOf()
        for (content in contents) {
            // Each filter only applies while all previous filters have matched
            var filterCounty: Boolean
            val countyDetails = content.getCountyDetails()
            if (countyDetails != null) {
                filterCounty = true
                // An empty selection or "Select All" lets the stage pass. For example, a client in
                // county "A" and sub-county "B", with selections "A" and "C", passes the county
                // check and then fails on sub-county.
                if (!SabianUtilities.IsStringEmpty(params.selectedCounty)) {
                    if (params.selectedCounty != "Select All") {
                        filterCounty = countyDetails["county"] == params.selectedCounty
                    }
                }
                if (filterCounty) {
                    if (!SabianUtilities.IsStringEmpty(params.selectedSubCounty)) {
                        if (params.selectedSubCounty != "Select All") {
                            filterCounty = countyDetails["subCounty"] == params.selectedSubCounty
                        }
                    }
                }
            } else {
                filterCounty = true
            }

            var filterSite = filterCounty
            val siteDetails = content.getSiteDetails()
            // With no site details the site choice is not checked and the county result carries
            // through. The village and landmark stages work the same way when their attribute is
            // missing.
            if (siteDetails != null) {
                if (filterCounty) {
                    if (!SabianUtilities.IsStringEmpty(params.selectedSite)) {
                        if (params.selectedSite != "Select All") {
                            filterSite = siteDetails["site"] == params.selectedSite
                        }
                    }
                }
            }

            var filterVillage = filterSite
            val village = content.getAttribute("Village")
            if (village != null) {
                if (filterSite) {
                    if (!SabianUtilities.IsStringEmpty(params.selectedVillage)) {
                        if (params.selectedVillage != "Select All") {
                            filterVillage = village == params.selectedVillage
                        }
                    }
                }
            }

            var filterLandMark = filterVillage
            val landMark = content.getAttribute("Nearest Landmark")
            if (landMark != null) {
                if (filterVillage) {
                    if (!SabianUtilities.IsStringEmpty(params.selectedLandmark)) {
                        if (params.selectedLandmark != "Select All") {
                            filterLandMark = landMark == params.selectedLandmark
                        }
                    }
                }
            }

            val account = content.account

            var filterRepossession = filterLandMark
            // True only for this exact status text, so any other status counts as not due for
            // repossession.
            val possessionStatus = account.possessionStatus == "Due Repossession"
            val repossessionValues: MutableMap<String, Boolean> = HashMap()
            repossessionValues["Yes"] = true
            repossessionValues["No"] = false
            val selectedRepossession = params.selectedRepossession
            if (filterLandMark) {
                if (!SabianUtilities.IsStringEmpty(selectedRepossession)) {
                    if (selectedRepossession != "Select All") {
                        // A selection other than Yes or No looks up null, which never equals a
                        // Boolean, so such a value excludes every client.
                        filterRepossession = repossessionValues[selectedRepossession] == possessionStatus
                    }
                }
            }

            var filterDaysDisabled = filterRepossession
            // If selectedDaysDisabled does not parse as an integer, for example "ten", the
            // exception is swallowed. filterDaysDisabled then keeps the repossession result, so
            // the days filter is ignored.
            try {
                val daysDue = content.account.daysDue
                val selectedDaysDisabled = params.selectedDaysDisabled
                if (filterRepossession) {
                    if (!SabianUtilities.IsStringEmpty(selectedDaysDisabled)) {
                        if (selectedDaysDisabled != "Select All") {
                            filterDaysDisabled = daysDue == Integer.parseInt(selectedDaysDisabled)
                        }
                    }
                }
            } catch (e: Exception) {
            }

            if (filterDaysDisabled) {
                newContent.add(content)
            }
        }

        // Delivered through a separate coroutine that reads the listener at delivery time, so a
        // cancel made before then drops this result.
        GlobalScope.launch(Dispatchers.Main) {
            onFilterListener?.onFiltered(newContent)
        }
    }

    /**
     * Calls onFilterCancel only when a job is still active, then always clears the listener. The
     * listener is only set in the constructor, so later filter calls on this handler still run but
     * report to no one.
     */
    fun cancel() {
        try {
            filterJob?.let {
                if (it.isActive) {
                    it.cancel()
                    onFilterListener?.onFilterCancel()
                    SabianUtilities.WriteLog("Filter job has been cancelled")
                }
            }
            onFilterListener = null
        } catch (e: Exception) {
            SabianUtilities.WriteLog("Could not cancel filter job ${e.message}")
            e.printStackTrace()
        }
    }
}
