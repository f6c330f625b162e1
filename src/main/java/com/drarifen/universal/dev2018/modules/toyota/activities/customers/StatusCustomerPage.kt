/*
 * Shows the customers whose due dates match one status category as a list of reminder rows, each
 * with a progress action and a contact action, and lets the host activity's search box filter the
 * list. Setup follows the fragment lifecycle order: onAttach copies the host's due dates and
 * registers for searches, onCreate reads the status argument, narrows the due dates and builds the
 * row items, and onCreateView inflates the layout and binds the list. Searches from the host go to
 * a ClientSearchHandler over the full item list, and its callbacks toggle a loader and an error
 * text and resubmit the adapter's list.
 */
package com.drarifen.universal.dev2018.modules.toyota.activities.customers

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drarifen.universal.R
import com.drarifen.universal.dev2018.controls.recyclerview.DrawerMarginDividerDecorator
import com.drarifen.universal.dev2018.controls.recyclerview.SabianRecyclerMarginTopDecorator
import com.drarifen.universal.dev2018.controls.texts.SabianCondensedText
import com.drarifen.universal.dev2018.modals.ContactPersonModal
import com.drarifen.universal.dev2018.modules.toyota.adapter.ToyotaListAdapter
import com.drarifen.universal.dev2018.modules.toyota.adapter.reminders.models.ToyotaActionItem
import com.drarifen.universal.dev2018.modules.toyota.adapter.reminders.models.ToyotaReminderItem
import com.drarifen.universal.dev2018.modules.toyota.modals.ModalProgressItems
import com.drarifen.universal.dev2018.modules.toyota.operations.ClientSearchHandler
import com.drarifen.universal.dev2018.modules.toyota.operations.FollowUpHandler
import com.drarifen.universal.dev2018.modules.toyota.structures.OnSearchListener
import com.drarifen.universal.dev2018.modules.toyota.structures.SabianQuestionDueDate
import com.drarifen.universal.dev2018.utilities.SabianUtilities

/**
 * Implements the host activity's search listener, so onSearch receives queries once onAttach has
 * registered this fragment.
 */
class StatusCustomerPage() : Fragment(), StatusCustomersActivity.OnSearchListener {

    companion object {
        /**
         * Bundle key under which the status string must be passed in the fragment arguments;
         * initArgs fails when it is missing or empty.
         */
        const val INTENT_STATUS_CATEGORY = "ToyotaStatusCategory"
    }

    private var hostActivity: Activity? = null
    private var mView: View? = null
    /**
     * errorMessage is set by initArgs; when hasSuccess is false, initData is skipped and
     * initContent shows this message instead of the list.
     */
    private var errorMessage: String = ""
    private var hasSuccess: Boolean = true

    private var status: String = ""
    /**
     * contents holds the built ToyotaReminderItem rows, and searchContents is a separate list
     * holding the same rows, used both for the first display and as the source of every search.
     */
    private var contents = ArrayList<Any>()
    private var searchContents = ArrayList<Any>()

    /**
     * Only assigned in onAttach when the host is a StatusCustomersActivity; initArgs reads it
     * during onCreate, so it depends on onAttach having run first with that host.
     */
    private lateinit var dueDates: ArrayList<SabianQuestionDueDate>

    private var adapter: ToyotaListAdapter? = null
    private var searchHandler: ClientSearchHandler? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On failure the message is shown right away and initData is skipped, so contents stays
        // empty.
        this.hasSuccess = this.initArgs()
        if (!this.hasSuccess) {
            SabianUtilities.DisplayMessage(context, this.errorMessage)
            return
        }

        this.initData()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // initContent runs right after inflation because its helpers find every view through
        // mView.
        this.mView = inflater.inflate(R.layout.toyota_layout_status_customer, container, false)
        this.initContent()
        return mView
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        this.hostActivity = context as Activity

        if (hostActivity is StatusCustomersActivity) {
            val activity = hostActivity as StatusCustomersActivity

            // The host's due dates are copied into a list owned by the fragment, which initArgs
            // later replaces with its filtered subset.
            this.dueDates = ArrayList()
            this.dueDates.addAll(activity.dueDates)
            activity.addSearchListener(this)

            SabianUtilities.WriteLog("Search listener attached")
            SabianUtilities.WriteLog("Total due date customers ${this.dueDates.size}")
        }
    }

    private fun setErrorMessage(message: String) {
        this.errorMessage = message
    }

    private fun initArgs(): Boolean {
        val extras = this.arguments
        if (extras == null) {
            this.setErrorMessage("No extra data provided")
            return false
        }

        // A missing or empty status ends setup with an error message, and no filtering happens.
        this.status = extras.getString(INTENT_STATUS_CATEGORY, null)
        if (SabianUtilities.IsStringEmpty(this.status)) {
            this.setErrorMessage("No risk data provided")
            return false
        }

        // Keep only the due dates belonging to the requested status
        val statusItems = this.dueDates.filter {
            it.status == this.status
        }

        // The subset goes into a new list; if no due date matches, dueDates becomes empty and the
        // page later shows "0 results found".
        this.dueDates = ArrayList()
        this.dueDates.addAll(statusItems)

        return true
    }

    private fun initData() {
        this.contents = ArrayList()

        // Builds one reminder row per due date, with progress display on and the two actions added
        // in a fixed order, view first and contact second.
        for (dueDate in this.dueDates) {
            val reminderItem = ToyotaReminderItem()
            reminderItem.dueDate = dueDate
            reminderItem.displayProgress = true

            // Each lambda captures this iteration's dueDate, so every row opens the progress modal
            // for its own customer.
            val viewAction = ToyotaActionItem("View Progress", "fa-clock-o") {
                ModalProgressItems(context!!, dueDate).show()
            }

            val contactAction = ToyotaActionItem("Contact", "fa-phone") {
                ContactPersonModal(this.hostActivity!!, dueDate).setOnContactPersonActionListener(object :
                    ContactPersonModal.OnContactPersonActionListener<SabianQuestionDueDate> {
                    // Each completed contact is submitted as a follow-up of type "call" here or
                    // "text" below, using the application context of the host.
                    override fun onCallMade(client: SabianQuestionDueDate) {
                        SabianUtilities.WriteLog("Call has been made to ${client.respondentName}")

                        FollowUpHandler(
                            hostActivity!!.applicationContext,
                            "call",
                            client
                        ).submit()
                    }

                    override fun onMessageOpen(client: SabianQuestionDueDate) {
                        SabianUtilities.WriteLog("Message has been made to ${client.respondentName}")

                        FollowUpHandler(
                            hostActivity!!.applicationContext,
                            "text",
                            client
                        ).submit()
                    }
                }).show()
            }

            reminderItem.addActionItem(viewAction)
            reminderItem.addActionItem(contactAction)
            this.contents.add(reminderItem)
        }

        // The copy keeps the rows searchable even after the adapter shows a filtered subset.
        this.searchContents = ArrayList()
        this.searchContents.addAll(contents)
    }

    private fun initContent() {
        if (!this.hasSuccess) {
            this.showError(this.errorMessage)
            return
        }

        val rclStatusCustomers = this.mView!!.findViewById<RecyclerView>(R.id.rcl_StatusCustomerList)
        val mLayoutManager = LinearLayoutManager(rclStatusCustomers.context, LinearLayoutManager.VERTICAL, false)
        rclStatusCustomers.layoutManager = mLayoutManager

        val dpMarginSize =
            rclStatusCustomers.context.resources.getDimensionPixelSize(R.dimen.message_margin_size)
        rclStatusCustomers.addItemDecoration(SabianRecyclerMarginTopDecorator(dpMarginSize))
        rclStatusCustomers.addItemDecoration(
            DrawerMarginDividerDecorator(
                rclStatusCustomers.context,
                R.drawable.sabian_list_divider
            )
        )

        this.adapter = ToyotaListAdapter()
        // The adapter gets its own copy of the list, so search results never change searchContents
        // and each later search runs over all rows.
        this.adapter?.submitList(this.searchContents.toMutableList())

        this.mView!!
            .findViewById<RecyclerView>(R.id.rcl_StatusCustomerList)
            ?.adapter = this.adapter

        // With no rows, the error text replaces the list instead of showing an empty list.
        if (this.searchContents.isEmpty()) {
            this.showError("0 results found")
        }

        // The search handler is only created when setup succeeded; until then, or after a failure,
        // onSearch does nothing because searchHandler is null.
        this.initSearchHandler()
    }

    private fun initSearchHandler() {
        this.searchHandler = ClientSearchHandler(object : OnSearchListener {
            override fun onSearching() {
                hideError()
                showLoader("Searching clients")
            }

            override fun onSearched(newList: ArrayList<Any>) {
                hideLoader()

                // Results replace the displayed rows; an empty result hides the list behind the "0
                // results found" text.
                adapter!!.submitList(newList)
                if (newList.isEmpty()) {
                    showError("0 results found")
                }
            }

            // A cancelled search only hides the loader and leaves the previously displayed rows in
            // place.
            override fun onCancel() {
                hideLoader()
            }

        })
    }

    /**
     * Reverses showError so that a new search starts with the list visible.
     */
    private fun hideError() {
        this.mView!!
            .findViewById<SabianCondensedText>(R.id.sct_StatusCustomerErrorText)
            .visibility = View.GONE
        this.mView!!
            .findViewById<RecyclerView>(R.id.rcl_StatusCustomerList)
            .visibility = View.VISIBLE
    }

    /**
     * The error text and the list are shown one at a time: the text becomes visible with the
     * message while the list is hidden.
     */
    private fun showError(message: String) {
        this.mView!!
            .findViewById<SabianCondensedText>(R.id.sct_StatusCustomerErrorText)
            .visibility = View.VISIBLE
        this.mView!!
            .findViewById<SabianCondensedText>(R.id.sct_StatusCustomerErrorText)
            .text = message
        this.mView!!
            .findViewById<RecyclerView>(R.id.rcl_StatusCustomerList)
            .visibility = View.GONE
    }

    /**
     * The loader and its text are found through the fragment's view; the default message is
     * "Loading", and searches pass "Searching clients".
     */
    private fun showLoader(message: String = "Loading") {
        view!!.findViewById<RelativeLayout>(R.id.rll_StatusLoader)
            .visibility = View.VISIBLE
        view!!.findViewById<SabianCondensedText>(R.id.sct_StatusLoaderText)
            .text = message
    }

    private fun hideLoader() {
        view!!.findViewById<RelativeLayout>(R.id.rll_StatusLoader)
            .visibility = View.GONE
    }

    override fun onDestroy() {
        // Cancels any search still running before the fragment is destroyed.
        this.searchHandler?.cancel()
        super.onDestroy()
    }

    override fun onSearch(query: String) {
        // Each query runs against the full searchContents rather than the list currently on
        // screen, so narrowing and widening a query both work from all rows.
        this.searchHandler?.search(this.searchContents, query ?: "")
    }
}
