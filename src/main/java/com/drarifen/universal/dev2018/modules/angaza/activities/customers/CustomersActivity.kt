/*
 * Shows Angaza clients in a list that grows one page at a time, and records follow-ups on them.
 * ClientViewModel results collect in the shared clients list. The scroll listener checks nextPage,
 * totalPages and loading before it calls load again. Search and filter run over that full list and
 * pass their results to show, which changes only what the adapter displays. A row tap reloads one
 * client through ClientSingleViewModel before ClientModal opens. ClientModal and
 * ContactPersonModal both send their follow-ups to FollowUpViewModel. initViewModels must run
 * before the first load, because load reads viewModel.
 */
package com.drarifen.universal.dev2018.modules.angaza.activities.customers

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.LinearLayout
import android.widget.SearchView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drarifen.universal.R
import com.drarifen.universal.dev2018.activities.DrarifenActivity
import com.drarifen.universal.dev2018.liveData.StateData
import com.drarifen.universal.dev2018.modals.ContactPersonModal
import com.drarifen.universal.dev2018.modules.angaza.AngazaHelper
import com.drarifen.universal.dev2018.modules.angaza.adapters.customers.AngazaClientListAdapter
import com.drarifen.universal.dev2018.modules.angaza.modals.ClientModal
import com.drarifen.universal.dev2018.modules.angaza.modals.FiltersModal
import com.drarifen.universal.dev2018.modules.angaza.operations.ClientFilterHandler
import com.drarifen.universal.dev2018.modules.angaza.operations.ClientSearchHandler
import com.drarifen.universal.dev2018.modules.angaza.structures.AngazaClient
import com.drarifen.universal.dev2018.modules.angaza.structures.AngazaFollowUp
import com.drarifen.universal.dev2018.modules.angaza.structures.FilterParams
import com.drarifen.universal.dev2018.modules.angaza.structures.OnClientClickListener
import com.drarifen.universal.dev2018.modules.angaza.structures.OnFilterListener
import com.drarifen.universal.dev2018.modules.angaza.structures.OnSearchListener
import com.drarifen.universal.dev2018.modules.angaza.viewModels.ClientSingleViewModel
import com.drarifen.universal.dev2018.modules.angaza.viewModels.ClientViewModel
import com.drarifen.universal.dev2018.modules.angaza.viewModels.FollowUpViewModel
import com.drarifen.universal.dev2018.utilities.SabianUtilities

/**
 * The Angaza customers (disabled accounts), page by page as the list is scrolled, searchable and
 * filterable. "View more" refreshes a client and opens it to record a follow-up; "Contact" calls
 * or texts the client and records that as a follow-up.
 */
open class CustomersActivity : DrarifenActivity(), SearchView.OnQueryTextListener {

    companion object {
        /**
         * Id of the Filter item that onCreateOptionsMenu adds and onOptionsItemSelected matches to
         * open the filters modal.
         */
        const val MENU_ID_FILTER = 5001
    }

    /**
     * Protected so that a subclass overriding the open load can send its own request through the
     * same view model.
     */
    protected lateinit var viewModel: ClientViewModel
    private lateinit var clientViewModel: ClientSingleViewModel
    private lateinit var followUpViewModel: FollowUpViewModel

    /**
     * Page number sent with the next load; it starts at 0 for the first page. Paging continues
     * only while it lies in 1 until totalPages: with totalPages 5, a nextPage of 3 loads more, and
     * a nextPage of 5 or 0 does not.
     */
    var nextPage = 0
    private var totalPages = 0
    /**
     * Kept equal to whether ClientViewModel last reported LOADING, so repeated onScrolled calls at
     * the bottom ask for a page only once.
     */
    private var loading = false
    /**
     * Every page loaded so far. Search and filter always start from this full list, not from what
     * is on screen.
     */
    private val clients = ArrayList<AngazaClient>()
    private val adapter = AngazaClientListAdapter()
    /**
     * Search results only replace what the adapter shows; the start and cancel callbacks do
     * nothing here.
     */
    private val searchHandler = ClientSearchHandler(object : OnSearchListener {
        override fun onSearching() {}
        override fun onSearched(list: ArrayList<AngazaClient>) = show(list)
        override fun onSearchCancel() {}
    })
    private val filterHandler = ClientFilterHandler(object : OnFilterListener {
        override fun onFiltering() {}
        override fun onFiltered(list: ArrayList<AngazaClient>) = show(list)
        override fun onFilterCancel() {}
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.angaza_activity_customers)
        supportActionBar?.title = "Overdue Customers"
        mainContainer = findViewById<LinearLayout>(R.id.ll_AngazaCustomersContainer)
        // Set up here because openFilters reads counties, sites, villages and landmarks from
        // AngazaHelper.
        AngazaHelper.init(applicationContext, false)

        adapter.setOnClickListener(object : OnClientClickListener {
            override fun onClientContact(client: AngazaClient, position: Int) = contact(client)
            override fun onClientClick(client: AngazaClient, position: Int) {
                // The reloaded client arrives in the clientViewModel observer, which then opens
                // ClientModal on it.
                clientViewModel.load(client, HashMap())
            }
        })
        findViewById<RecyclerView>(R.id.rcl_AngazaCustomers).apply {
            layoutManager = LinearLayoutManager(this@CustomersActivity, LinearLayoutManager.VERTICAL, false)
            adapter = this@CustomersActivity.adapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                // canScrollVertically(1) is false once the list cannot move further down. Before
                // the first response both nextPage and totalPages are 0, so scrolling requests
                // nothing.
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // The next page is asked for once the last row shows.
                    if (!recyclerView.canScrollVertically(1) && !loading && nextPage in 1 until totalPages) load()
                }
            })
        }
        // Must come before load(), which uses the lateinit viewModel.
        initViewModels()
        load()
    }

    private fun initViewModels() {
        viewModel = ViewModelProviders.of(this).get(ClientViewModel::class.java)
        clientViewModel = ViewModelProviders.of(this).get(ClientSingleViewModel::class.java)
        followUpViewModel = ViewModelProviders.of(this).get(FollowUpViewModel::class.java)

        viewModel.getData().observe(this, Observer { state ->
            loading = state.status == StateData.DataStatus.LOADING
            when (state.status) {
                // The blocking dialog appears only while the list is still empty; later pages load
                // behind the visible rows.
                StateData.DataStatus.LOADING -> if (clients.isEmpty()) SabianUtilities.showLoadingDialog(this, "Loading customers. Please wait")
                StateData.DataStatus.SUCCESS -> {
                    SabianUtilities.hideLoadingDialog()
                    // A success without data leaves the list as it was; the dialog is already
                    // hidden.
                    val payload = state.response?.data ?: return@Observer
                    // An offline payload or page 0 replaces the list, and any later page is
                    // appended. For example, currentPage 2 adds its clients after pages 0 and 1.
                    if (payload.isFromOffline || payload.currentPage == 0) clients.clear()
                    clients.addAll(payload.clients)
                    // Offline data sets nextPage and totalPages to 0, which stops the scroll
                    // listener from asking for more pages.
                    nextPage = if (payload.isFromOffline) 0 else payload.nextPage
                    totalPages = if (payload.isFromOffline) 0 else payload.totalPages
                    show(clients)
                }
                StateData.DataStatus.ERROR -> {
                    SabianUtilities.hideLoadingDialog()
                    // Retry calls load with an unchanged nextPage, because nextPage only moves on
                    // success, so the failed page is asked for again.
                    showError(state.response?.title ?: "Error", state.response?.message ?: "Could not load customers", { load() }, clients.isEmpty())
                }
                else -> {}
            }
        })
        clientViewModel.getData().observe(this, Observer { state ->
            when (state.status) {
                StateData.DataStatus.LOADING -> SabianUtilities.showLoadingDialog(this, "Loading customer. Please wait")
                StateData.DataStatus.SUCCESS -> {
                    SabianUtilities.hideLoadingDialog()
                    state.response?.data?.let { openClient(it) }
                }
                StateData.DataStatus.ERROR -> {
                    SabianUtilities.hideLoadingDialog()
                    showError(state.response?.title ?: "Error", state.response?.message ?: "Could not load the customer", null)
                }
                else -> {}
            }
        })
        followUpViewModel.getData().observe(this, Observer { state ->
            when (state.status) {
                // CREATED is the state that tells the user the follow-up went through; other
                // states besides ERROR are ignored.
                StateData.DataStatus.CREATED -> SabianUtilities.DisplayMessage(this, "The follow up has been sent")
                StateData.DataStatus.ERROR -> showError(state.response?.title ?: "Error", state.response?.message ?: "Could not send the follow up", null)
                else -> {}
            }
        })
    }

    /**
     * Asks for the next page (the first one at start).
     */
    open fun load() {
        val params = HashMap<String, String>()
        params["UserID"] = currentUser?.userID ?: ""
        params["CompanyID"] = currentUser?.companyID ?: ""
        // Sends the current nextPage, so the call from onCreate asks for page 0.
        params["page"] = "$nextPage"
        viewModel.load(params)
    }

    private fun show(list: List<AngazaClient>) {
        hideError()
        // Submits a copy, so later additions to clients do not change the list the adapter already
        // holds.
        adapter.submitList(ArrayList(list))
        // An empty result shows "0 results" with a retry that loads again.
        if (list.isEmpty()) showError("0 results", "No customers found", { load() }, true)
    }

    private fun openClient(client: AngazaClient) {
        ClientModal(this, client).setOnClientSubmitListener { modal ->
            followUpViewModel.store(AngazaFollowUp(modal.client, modal.remarks, "followUp"))
            modal.dismiss()
        }.show()
    }

    /**
     * A call is stored as a "call" follow-up and an opened message as a "text" follow-up, both
     * without remarks.
     */
    private fun contact(client: AngazaClient) {
        ContactPersonModal(this, client).setOnContactPersonActionListener(object : ContactPersonModal.OnContactPersonActionListener<AngazaClient> {
            override fun onCallMade(client: AngazaClient) {
                followUpViewModel.store(AngazaFollowUp(client, null, "call"))
            }

            override fun onMessageOpen(client: AngazaClient) {
                followUpViewModel.store(AngazaFollowUp(client, null, "text"))
            }
        }).show()
    }

    private fun openFilters() {
        FiltersModal(this)
                .setCountyData(AngazaHelper.getCountiesData())
                .setSites(AngazaHelper.getSites())
                .setVillages(AngazaHelper.getVillages())
                .setLandmarks(AngazaHelper.getLandmarks())
                .setOnFilterActionListener(object : FiltersModal.OnFilterActionListener {
                    override fun onFilter(filters: FiltersModal) {
                        val params = FilterParams()
                        params.selectedCounty = filters.selectedCounty
                        params.selectedSubCounty = filters.selectedSubCounty
                        params.selectedSite = filters.selectedSite
                        params.selectedVillage = filters.selectedVillage
                        params.selectedLandmark = filters.selectedLandmark
                        params.selectedRepossession = filters.selectedRepossession
                        params.selectedDaysDisabled = filters.selectedDaysDisabled
                        // Filters the full loaded list, not the current search result.
                        filterHandler.filter(clients, params)
                        filters.dismiss()
                    }

                    override fun onCancel(filters: FiltersModal) {
                        // Cancelling restores the full loaded list, dropping any earlier search or
                        // filter result.
                        show(clients)
                        filters.dismiss()
                    }
                }).show()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The search action's view sends its query events to this activity's onQueryTextSubmit and
        // onQueryTextChange.
        menuInflater.inflate(R.menu.toyota_follow_up_menu, menu)
        (menu.findItem(R.id.action_search).actionView as? SearchView)?.setOnQueryTextListener(this)
        // Placed in the overflow menu, never as an action button.
        menu.add(Menu.NONE, MENU_ID_FILTER, 2, "Filter").setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == MENU_ID_FILTER) {
            openFilters()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        // A null query is searched as empty text over the full loaded list.
        searchHandler.search(clients, query ?: "")
        return true
    }

    override fun onQueryTextChange(query: String?): Boolean {
        // Each keystroke starts a new search over the full loaded list.
        searchHandler.search(clients, query ?: "")
        return true
    }

    override fun onDestroy() {
        // Search and filter work still in progress is cancelled before the activity is destroyed.
        searchHandler.cancel()
        filterHandler.cancel()
        super.onDestroy()
    }
}
