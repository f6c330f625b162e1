package com.drarifen.universal.dev2018.modules.toyota.operations

import com.drarifen.universal.dev2018.modules.toyota.adapter.reminders.models.ToyotaReminderGroupItem
import com.drarifen.universal.dev2018.modules.toyota.adapter.reminders.models.ToyotaReminderItem
import com.drarifen.universal.dev2018.modules.toyota.structures.OnSearchListener
import com.drarifen.universal.dev2018.modules.toyota.structures.SabianQuestionDueDate
import com.drarifen.universal.dev2018.utilities.SabianUtilities
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * searchType picks the filter from searchActionMap. A value other than the two constants finds no
 * action, so onSearched is never called.
 */
class ClientSearchHandler(onSearchListener: OnSearchListener, searchType: String = SEARCH_TYPE_CLIENTS)
{
    companion object
    {
        const val SEARCH_TYPE_CLIENTS = "clients"
        const val SEARCH_TYPE_DUE_DATES = "dueDates"
    }

    private var searchJob: Job? = null
    private val debounceRate: Long = 500
    private var contents: ArrayList<Any> = arrayListOf()
    private var newContent: ArrayList<Any> = arrayListOf()

    private var searchActionMap: HashMap<String, (String) -> Unit> = hashMapOf()
    private var onSearchListener: OnSearchListener? = null
    private var searchType: String = ""


    init
    {
        this.onSearchListener = onSearchListener
        this.searchType = searchType

        searchActionMap[SEARCH_TYPE_CLIENTS] = { searchQuery: String -> searchClients(searchQuery) }
        searchActionMap[SEARCH_TYPE_DUE_DATES] = { searchQuery: String -> searchDueDates(searchQuery) }
    }

    /**
     * Each call replaces the stored contents and restarts the timer. Only a query left unchanged
     * for debounceRate ms (500) is actually run.
     */
    fun search(contents: ArrayList<Any>, query: String)
    {
        this.contents = contents

        //allow the user to know that a search is taking place
        // ensures user experience
        this.onSearchListener?.onSearching()

        //remove old search job if one exists
        this.searchJob?.let {
            it.cancel()
        }


        this.searchJob = GlobalScope.launch(Dispatchers.Default)
        {
            //wait for the debounce period before running the search
            delay(debounceRate)

            // Runs on Dispatchers.Default, so the filters must not touch views. Results are posted
            // back on Main.
            this@ClientSearchHandler.searchActionMap[this@ClientSearchHandler.searchType]?.invoke(query)
        }
    }


    //this is where the filtering of the client list takes place

    // run a background seek on the current list and return the list of clients that match the regex
    private fun searchClients(query: String)
    {
        // A fresh list is made rather than clearing the old one, so a list already handed to the
        // listener is not emptied by the next search.
        this.newContent = arrayListOf()

        // The quoted query wrapped in .* with matches() works as a case-insensitive substring
        // test. For example, "ann" matches "Joanna". An empty query matches every item.
        val regex = Pattern.compile(".*${Pattern.quote(query)}.*",Pattern.CASE_INSENSITIVE)

        for(task in this.contents)
        {
            if (task !is ToyotaReminderItem)
                continue

            // The cast throws if a ToyotaReminderItem's ID is not a SabianQuestionDueDate. Items
            // of other types are skipped above.
            val dueDate = task.ID as SabianQuestionDueDate

            // Null fields become "", so they match only an empty query.
            val strExpressions = arrayOf(
                    dueDate.respondentName ?: "",
                    dueDate.location ?: "",
                    dueDate.telephone ?: "",
                    dueDate.status ?: ""
                    )

            var found = false

            for(expression in strExpressions)
            {
                if (found == false)
                    found = regex.matcher(expression).matches()
                else
                    continue
            }

            if(found)
                this.newContent.add(task)
        }



        GlobalScope.launch(Dispatchers.Main)
        {
            this@ClientSearchHandler.onSearchListener?.onSearched(this@ClientSearchHandler.newContent)
        }
    }

    //filtering of the reminder group list takes place here
    private fun searchDueDates(query: String)
    {
        this.newContent = arrayListOf()

        val regex = Pattern.compile(".*${Pattern.quote(query)}.*",Pattern.CASE_INSENSITIVE)

        //loop through the group groupsAndItems
        for(items in this.contents)
        {
            if (items !is ToyotaReminderGroupItem)
                continue

            // Only the matching children of each group are kept. The group is rebuilt with them,
            // and the original group is left unchanged.
            var currentItems = arrayListOf<ToyotaReminderItem>()
            items.groupItems?.let {

                //at this juncture we are now looping through the list of items inside an item
                it.forEach { it_currentItem ->

                    val strExpressions = arrayListOf(
                            it_currentItem.customerName ?: "",
                            it_currentItem.location ?: "",
                            it_currentItem.phoneNumber ?: "",
                            it_currentItem.visitDate ?: "",
                            it_currentItem.status ?: ""
                    )


                    if(strExpressions.any { expression -> regex.matcher(expression).matches() })
                        currentItems.add(it_currentItem)

                }
            }

            //add the group only if it is has list items in it
            if(currentItems.isNotEmpty()) this.newContent.add(ToyotaReminderGroupItem(items.title!!,currentItems))


        }

        GlobalScope.launch(Dispatchers.Main)
        {
            this@ClientSearchHandler.onSearchListener?.onSearched(this@ClientSearchHandler.newContent)
        }
    }

    /**
     * onCancel fires only if a search is still pending or running. The listener is always
     * released, so any later search reports to no one.
     */
    fun cancel()
    {
        try
        {
            this.searchJob?.let {
                if(it.isActive) {

                    //remove the coroutine job from thread
                    it.cancel()

                    //allow the user to know that the job has been cancelled
                    onSearchListener?.onCancel()

                    SabianUtilities.WriteLog("Search job has been cancelled")
                }
            }

            //remove object reference for listener
            this.onSearchListener = null
        }
        catch (ex: Exception)
        {
            SabianUtilities.WriteLog("Could not cancel search job ${ex.message}")
            ex.printStackTrace()
        }
    }

}
