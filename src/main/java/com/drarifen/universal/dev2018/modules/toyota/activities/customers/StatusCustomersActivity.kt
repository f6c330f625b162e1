/*
 * Loads the current user's clients asynchronously behind a loading dialog, stores them in
 * dueDates, and only then builds a tabbed pager with one StatusCustomerPage per status value, each
 * given its status name under the "ToyotaStatusCategory" key. Text typed into or submitted from
 * the menu's SearchView is sent to every registered OnSearchListener, on each keystroke as well as
 * on submit.
 */
package com.drarifen.universal.dev2018.modules.toyota.activities.customers

import android.app.SearchManager
import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.widget.SearchView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.drarifen.universal.R
import com.drarifen.universal.dev2018.helpers.DrarifenHelper
import com.drarifen.universal.dev2018.modules.toyota.helpers.ClientsHelper
import com.drarifen.universal.dev2018.modules.toyota.structures.SabianQuestionDueDate
import com.drarifen.universal.dev2018.utilities.SabianUtilities
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems

class StatusCustomersActivity : AppCompatActivity(), SearchView.OnQueryTextListener {

    /**
     * Assigned only in initElements, so it stays uninitialized until the clients have loaded.
     */
    private lateinit var contents: FragmentPagerItems
    /**
     * Null until the clients have loaded; initElements assigns it and then reads its count.
     */
    private var adapter: FragmentPagerItemAdapter? = null
    private val onSearchListeners = ArrayList<OnSearchListener>()
    /**
     * Replaced by the loaded list before initElements runs, so pages built there see the loaded
     * clients rather than this empty list.
     */
    var dueDates = ArrayList<SabianQuestionDueDate>()
    override fun onCreate(savedInstanceState: Bundle?) {
        // No pages are restored: each copies the clients when it attaches, so the pages are built
        // again once the clients have loaded.
        super.onCreate(null)
        setContentView(R.layout.toyota_activity_status_customers)
        SabianUtilities.setActivity(this)
        supportActionBar!!.title = "Customers"
        ClientsHelper.getClientsAsync(applicationContext, DrarifenHelper.getCurrentUser(),
                object : ClientsHelper.ClientsLoadListener {
                    override fun onBeforeLoad() {
                        SabianUtilities.showLoadingDialog(this@StatusCustomersActivity, "Loading Clients")
                    }

                    // On failure the dialog is closed but initElements never runs, so no tabs or
                    // pages are built.
                    override fun onError(e: Throwable) {

                        SabianUtilities.hideLoadingDialog()
                    }

                    override fun onClientsLoaded(clients: ArrayList<SabianQuestionDueDate>) {
                        super.onClientsLoaded(clients)
                        SabianUtilities.hideLoadingDialog()
                        dueDates = clients
                        initElements()
                    }
                })
    }

    private fun initElements() {
        val creator = FragmentPagerItems.with(this)
        // One tab per STATUS value, in declaration order, with statusName used as both the tab
        // title and the page argument.
        for (status in SabianQuestionDueDate.STATUS.values()) {
            val bundle = Bundle()
            bundle.putString("ToyotaStatusCategory", status.statusName)
            creator.add(status.statusName, StatusCustomerPage::class.java, bundle)
        }
        contents = creator.create()
        adapter = FragmentPagerItemAdapter(supportFragmentManager, contents)
        findViewById<ViewPager>(R.id.vp_StatusCustomersWizard).adapter = adapter
        findViewById<SmartTabLayout>(R.id.stl_StatusCustomers)
                .setViewPager(findViewById<ViewPager>(R.id.vp_StatusCustomersWizard))
        // Setting the offscreen limit to the page count keeps every page in memory instead of
        // destroying those out of view.
        val count = adapter!!.count
        findViewById<ViewPager>(R.id.vp_StatusCustomersWizard).offscreenPageLimit = count
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.toyota_follow_up_menu, menu)

        // Forward query text from the SearchView to the search listeners
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        val searchView = menu.findItem(R.id.action_search).actionView as SearchView
        searchView.setOnQueryTextListener(this)

        return super.onCreateOptionsMenu(menu)
    }

    fun addSearchListener(onSearchListener: OnSearchListener) {
        // The contains check skips a listener that is already present, so registering it again
        // does not make it receive each query twice.
        if (!onSearchListeners.contains(onSearchListener)) onSearchListeners.add(onSearchListener)
    }

    private fun search(text: String) {
        for (listener in onSearchListeners) listener.onSearch(text)
    }

    /**
     * Returning true marks the query as handled, so the SearchView does not run its default submit
     * action.
     */
    override fun onQueryTextSubmit(query: String): Boolean {
        this.search(query)
        return true
    }

    override fun onQueryTextChange(newText: String): Boolean {
        this.search(newText)
        return true
    }

    interface OnSearchListener {
        fun onSearch(text: String)
    }
}
