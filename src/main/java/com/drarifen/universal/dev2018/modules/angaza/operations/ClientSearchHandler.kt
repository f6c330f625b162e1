/*
 * Searches a list of clients for a text query off the main thread. search stores the list,
 * notifies the listener and restarts a debounced coroutine. After the delay, searchItems keeps
 * each client whose name, phones, county, sub-county, site, site extra, landmark, payment group
 * name or account number contains the query, ignoring case, and posts the result on the main
 * thread. cancel stops a pending run and detaches the listener.
 */
package com.drarifen.universal.dev2018.modules.angaza.operations

import com.drarifen.universal.dev2018.modules.angaza.structures.AngazaClient
import com.drarifen.universal.dev2018.modules.angaza.structures.OnSearchListener
import com.drarifen.universal.dev2018.utilities.SabianUtilities

import java.util.regex.Pattern

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ClientSearchHandler(onSearchListener: OnSearchListener) {
    private val debounceRate: Long = 500
    private var onSearchListener: OnSearchListener? = null
    private var searchJob: Job? = null
    private var contents = arrayListOf<AngazaClient>()
    private var newContent = arrayListOf<AngazaClient>()

    init {
        this.onSearchListener = onSearchListener
    }

    fun search(contents: ArrayList<AngazaClient>, query: String) {
        this.contents = contents
        onSearchListener?.onSearching()
        // Only a job still in its delay stops; a run already inside searchItems completes and
        // posts its result.
        searchJob?.cancel()
        // Debounce: only the latest query runs after the delay
        searchJob = GlobalScope.launch(Dispatchers.Default) {
            delay(debounceRate)
            searchItems(query)
        }
    }

    private fun searchItems(query: String) {
        newContent = arrayListOf()
        // Pattern.quote makes the query literal, so "a.b" matches only the text a.b. The .* on
        // both sides turn the whole-string match into a contains test, and an empty query matches
        // every key that has no line break.
        val searchPattern = Pattern.compile(".*${Pattern.quote(query)}.*", Pattern.CASE_INSENSITIVE)

        for (content in contents) {
            val account = content.account
            val countyDetails = content.getCountyDetails()
            val siteDetails = content.getSiteDetails()
            val landmark = content.getAttribute("Nearest Landmark")
            var contains = false

            val searchKeys = arrayOf(
                content.name,
                content.primary_phone,
                content.alternativePhoneNumber,
                if (countyDetails != null) countyDetails["county"]!! else "",
                if (countyDetails != null) countyDetails["subCounty"]!! else "",
                if (siteDetails != null) siteDetails["site"]!! else "",
                if (siteDetails != null) siteDetails["extra"]!! else "",
                landmark,
                account.paymentGroup?.name,
                account.number.toString()
            )
            // Null keys, such as a missing alternative phone or landmark, are skipped rather than
            // matched.
            for (searchKey in searchKeys.filterNotNull()) {
                if (searchPattern.matcher(searchKey).matches()) {
                    if (!contains)
                        contains = true
                }
            }

            if (contains)
                newContent.add(content)
        }

        // The listener is read when this runs on the main thread, so a cancel made before then
        // drops the result.
        GlobalScope.launch(Dispatchers.Main) {
            onSearchListener?.onSearched(newContent)
        }
    }

    /**
     * Notifies onSearchCancel only for a still-active job and always clears the listener, so
     * results of any later run are dropped.
     */
    fun cancel() {
        try {
            searchJob?.let {
                if (it.isActive) {
                    it.cancel()
                    onSearchListener?.onSearchCancel()
                    SabianUtilities.WriteLog("Search job has been cancelled")
                }
            }
            onSearchListener = null
        } catch (e: Exception) {
            SabianUtilities.WriteLog("Could not cancel search job ${e.message}")
            e.printStackTrace()
        }
    }
}
