/*
 * Filters employee items against a query on a background dispatcher, with a debounce. Each search
 * call cancels the pending job and waits before matching, so only the last query in a quick burst
 * is matched. Entries that are not EmployeeItem are dropped, and the matches go to the listener on
 * the main dispatcher. After cancel() the listener is detached, so no later callback reaches it.
 */
package com.drarifen.universal.dev2018.modules.supervisor.operations

import com.drarifen.universal.dev2018.modules.supervisor.adapter.models.EmployeeItem
import com.drarifen.universal.dev2018.modules.supervisor.structures.OnSearchListener
import com.drarifen.universal.dev2018.structures.SabianEmployee
import com.drarifen.universal.dev2018.utilities.SabianUtilities

import java.util.regex.Pattern

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class EmployeeSearchHandler(onSearchListener: OnSearchListener) {

    private var onSearchListener: OnSearchListener? = null
    private var searchJob: Job? = null
    /**
     * Milliseconds, as passed to delay.
     */
    private val debounceRate: Long = 500
    private var contents = arrayListOf<Any>()
    private var newContent = arrayListOf<Any>()

    init {
        this.onSearchListener = onSearchListener
    }

    fun search(contents: ArrayList<Any>, query: String) {
        // Kept by reference; a later call replaces it before a delayed job reads it.
        this.contents = contents
        onSearchListener?.onSearching()
        // Cancelling interrupts delay, so an earlier query still waiting never reaches
        // searchItems.
        searchJob?.cancel()
        searchJob = GlobalScope.launch(Dispatchers.Default) {
            delay(debounceRate)
            searchItems(query)
        }
    }

    private fun searchItems(query: String) {
        newContent = arrayListOf<Any>()

        // Pattern.quote makes the query literal, and the leading and trailing .* turn matches into
        // a case-insensitive substring test, e.g. "ann" matches "Joanna"; an empty query matches
        // every non-null field.
        val pattern: Pattern = Pattern.compile(".*" + Pattern.quote(query) + ".*", Pattern.CASE_INSENSITIVE)
        for (item in contents) {

            if (item !is EmployeeItem) continue

            var contains = false
            val employee: SabianEmployee = item.employee
            val items = listOf(employee.names, employee.email, employee.phone, employee.idnumber)
            // An item is kept if any non-null field among names, email, phone and idnumber
            // contains the query.
            items.filterNotNull().forEach {
                if (pattern.matcher(it).matches() && !contains) contains = true
            }
            if (contains) newContent.add(item)
        }
        GlobalScope.launch(Dispatchers.Main) {
            onSearchListener?.onSearched(newContent)
        }
    }

    fun cancel() {
        try {
            searchJob?.let {
                // onCancel fires only when a job is still active; otherwise the listener is just
                // dropped.
                if (it.isActive) {
                    it.cancel()
                    onSearchListener?.onCancel()
                    SabianUtilities.WriteLog("Search job has been cancelled")
                }
            }
            // Later search calls still run, but with a null listener their results reach no one.
            onSearchListener = null
        } catch (ex: Exception) {
            SabianUtilities.WriteLog("Could not cancel search job ${ex.message}")
            ex.printStackTrace()
        }
    }
}
