/*
 * Builds the follow-up list in two asynchronous steps. load fetches today's scheduled reminders,
 * then loadDueDates fetches every client grouped by date and puts a "Today" group ahead of the
 * date groups. The finished list is kept in contents as the unfiltered source for searches, and
 * the adapter gets a copy. Each result from ClientSearchHandler replaces what the adapter shows. A
 * failed or empty load shows an error whose retry runs load again from the start.
 */
package com.drarifen.universal.dev2018.modules.toyota.activities

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.LinearLayout
import android.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drarifen.universal.R
import com.drarifen.universal.dev2018.activities.DrarifenActivity
import com.drarifen.universal.dev2018.modules.toyota.adapter.ToyotaListAdapter
import com.drarifen.universal.dev2018.modules.toyota.adapter.reminders.models.ToyotaReminderGroupItem
import com.drarifen.universal.dev2018.modules.toyota.adapter.reminders.models.ToyotaReminderItem
import com.drarifen.universal.dev2018.modules.toyota.helpers.ClientsHelper
import com.drarifen.universal.dev2018.modules.toyota.helpers.RemindersHelper
import com.drarifen.universal.dev2018.modules.toyota.modals.ModalFollowUp
import com.drarifen.universal.dev2018.modules.toyota.operations.ClientSearchHandler
import com.drarifen.universal.dev2018.modules.toyota.structures.OnSearchListener
import com.drarifen.universal.dev2018.modules.toyota.structures.SabianQuestionDueDate
import com.drarifen.universal.dev2018.modules.toyota.structures.SabianQuestionReminder

/**
 * The Toyota follow-ups screen: the clients to visit today, then every client by reminder date,
 * each with its progress and contact actions. Searchable; its menu also opens the follow-up
 * calendar.
 */
class FollowUpActivity : DrarifenActivity(), SearchView.OnQueryTextListener {

    companion object {
        /**
         * Added in code with order 2 and never shown as an action, so Calendar sits in the
         * overflow menu; onOptionsItemSelected matches on this ID.
         */
        const val MENU_ID_CALENDAR = 40002
    }

    private val adapter = ToyotaListAdapter()
    /**
     * Full list last built by loadDueDates; every search starts from this list, not from the rows
     * currently on screen.
     */
    private var contents = ArrayList<Any>()
    private var searchHandler: ClientSearchHandler? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.toyota_activity_follow_up)
        supportActionBar?.title = "Follow Ups"
        mainContainer = findViewById<LinearLayout>(R.id.ll_ToyotaFollowUpContainer)
        findViewById<RecyclerView>(R.id.rcl_ToyotaFollowUpList).apply {
            layoutManager = LinearLayoutManager(this@FollowUpActivity, LinearLayoutManager.VERTICAL, false)
            adapter = this@FollowUpActivity.adapter
        }
        searchHandler = ClientSearchHandler(object : OnSearchListener {
            override fun onSearching() {}

            override fun onSearched(newList: ArrayList<Any>) {
                adapter.submitList(newList)
            }

            override fun onCancel() {}
        }, ClientSearchHandler.SEARCH_TYPE_DUE_DATES)
        load()
    }

    private fun load() {
        // Clears any earlier error first, so a retry starts from an error-free screen.
        hideError()
        RemindersHelper.getTodaysScheduledRemindersAsync(this, currentUser, object : RemindersHelper.RemindersLoadListener {
            override fun onBeforeLoad() {}

            override fun onRemindersLoad(reminders: ArrayList<SabianQuestionReminder>) {
                // Reminders without a due date are dropped from the Today group.
                loadDueDates(reminders.mapNotNull { it.dueDate })
            }

            override fun onError(e: Throwable) {
                // A failed reminders load does not stop the screen; it carries on with no Today
                // group.
                loadDueDates(listOf())
            }
        })
    }

    private fun loadDueDates(today: List<SabianQuestionDueDate>) {
        ClientsHelper.getDueDatesAsync(this, currentUser, object : ClientsHelper.ClientsLoadListener {
            override fun onBeforeLoad() {}

            override fun onClientsDateLoaded(clients: LinkedHashMap<String, ArrayList<SabianQuestionDueDate>>) {
                // Rebuilt from scratch on each load, so a retry does not duplicate groups.
                contents = ArrayList()
                if (today.isNotEmpty()) contents.add(group("Today", today))
                // Date groups follow the map's insertion order as ClientsHelper filled it, after
                // Today.
                clients.forEach { (date, dueDates) -> contents.add(group(date, dueDates)) }
                // The adapter gets a copy, which keeps contents, the search source, apart from the
                // shown list.
                adapter.submitList(ArrayList(contents))
                // The list is empty only when today had no due dates and the map had no dates;
                // retry reruns both steps.
                if (contents.isEmpty()) showError("0 results", "No clients to follow up", { load() }, true)
            }

            override fun onError(e: Throwable) {
                showError("Error", e.message ?: "Could not load the follow ups", { load() }, true)
            }
        })
    }

    private fun group(title: String, dueDates: List<SabianQuestionDueDate>): ToyotaReminderGroupItem {
        val items = ArrayList<ToyotaReminderItem>()
        // Each row gets both View Progress and Contact, since clientItem's contactAvailable
        // defaults to true.
        dueDates.forEach { items.add(ModalFollowUp.clientItem(this, it)) }
        return ToyotaReminderGroupItem(title, items)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.toyota_follow_up_menu, menu)
        (menu.findItem(R.id.action_search).actionView as? SearchView)?.setOnQueryTextListener(this)
        menu.add(Menu.NONE, MENU_ID_CALENDAR, 2, "Calendar").setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == MENU_ID_CALENDAR) {
            startActivity(Intent(this, FollowUpCalendarActivity::class.java))
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        searchHandler?.search(contents, query ?: "")
        return true
    }

    /**
     * Typing runs the same search as submitting, always over the full contents.
     */
    override fun onQueryTextChange(query: String?): Boolean {
        searchHandler?.search(contents, query ?: "")
        return true
    }

    override fun onDestroy() {
        // Cancels any search still running before the screen goes away.
        searchHandler?.cancel()
        super.onDestroy()
    }
}
