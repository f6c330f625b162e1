/*
 * Filters a list of customer rows against a typed query after a debounce, off the main thread, and
 * reports progress to a listener. search stores the list and signals onSearching at once. It then
 * restarts a delayed coroutine, so only the last call in a burst reaches searchItems. searchItems
 * builds the matching list into newContent and hands it to onSearched on the main dispatcher.
 * cancel stops a pending job, reports onCancel and detaches the listener, after which no more
 * callbacks are made.
 */
package com.drarifen.universal.dev2018.modules.mtn.operations

import com.drarifen.universal.dev2018.modules.mtn.adapters.models.CustomerItem
import com.drarifen.universal.dev2018.modules.mtn.structures.MTNCustomer
import com.drarifen.universal.dev2018.modules.mtn.structures.OnSearchListener
import com.drarifen.universal.dev2018.utilities.SabianUtilities
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ClientSearchHandler(onSearchListener: OnSearchListener) {

    /**
     * Holds the one pending or running search, and is replaced on every search call.
     */
    private var searchJob: Job? = null
    /**
     * Time in milliseconds a query must stay unchanged before filtering starts; calls at 0 ms and
     * 300 ms cancel the first job and filter once, at 800 ms.
     */
    private val debounceRate: Long = 500L
    private var contents: ArrayList<Any> = ArrayList()
    private var newContent: ArrayList<Any> = ArrayList()
    /**
     * Nullable so cancel can detach it; every callback goes through a safe call.
     */
    private var onSearchListener: OnSearchListener? = onSearchListener

    fun search(contents: ArrayList<Any>, query: String) {

        this.contents = contents
        onSearchListener?.onSearching()

        // Cancelling first means a job still waiting in delay never filters stale input.
        searchJob?.cancel()
        searchJob = GlobalScope.launch(context = Dispatchers.Default) {
            delay(debounceRate)
            searchItems(query)
        }
    }

    private fun searchItems(query: String) {

        // A fresh list on each run, so the list handed to an earlier onSearched is not changed
        // afterwards.
        newContent = ArrayList()
        // The query is matched literally anywhere in a field, ignoring case
        val pat = Pattern.compile(".*" + Pattern.quote(query) + ".*", Pattern.CASE_INSENSITIVE)

        // Only CustomerItem entries are tested; elements of any other type are left out of the
        // result.
        for (item in contents) {
            when (item) {
                is CustomerItem -> {
                    val customer: MTNCustomer? = item.customer
                    // An item is kept when any non-null field matches; with an empty query the
                    // pattern reduces to .* and every item with at least one non-null field is
                    // kept.
                    if (arrayOf(
                            customer?.names,
                            customer?.address,
                            customer?.deviceTag,
                            customer?.businessName,
                            customer?.businessType,
                            customer?.town,
                            customer?.topItNumber,
                            customer?.momoNumber,
                            customer?.contacts
                        ).filterNotNull().any { pat.matcher(it).matches() }) newContent.add(item)
                }
            }
        }

        // Results are delivered on the main dispatcher, so the listener is called on the main
        // thread.
        GlobalScope.launch(context = Dispatchers.Main) { onSearchListener?.onSearched(newContent) }
    }

    fun cancel() {
        try {
            // Only an active job is cancelled and reported; when none is pending, onCancel is not
            // called, but the listener is still cleared below.
            if (searchJob != null && searchJob!!.isActive) {
                searchJob!!.cancel()
                onSearchListener?.onCancel()
                SabianUtilities.WriteLog("Search job has been cancelled")
            }
            // From here on the handler sends no callbacks, even from a filter that is already
            // running.
            onSearchListener = null
        } catch (e: Exception) {
            SabianUtilities.WriteLog("Could not cancel search job ".plus(e.message))
            e.printStackTrace()
        }
    }
}
