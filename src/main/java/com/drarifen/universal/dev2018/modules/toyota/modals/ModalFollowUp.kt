/*
 * Shows a pick list of clients in a dialog, built from the clients passed in or, when none are
 * given, loaded for the current user. The setters return the dialog for chaining, and they take
 * effect only if called before the first show, since onCreate and showClients read title,
 * clientContactAvailable and onClickItem then. searchContents holds every row built by
 * showClients, and the search box filters it through ClientSearchHandler, whose results replace
 * the adapter's list. One loader-and-error area in the layout reports loading, searching, empty
 * and failed states. FollowUpActivity also uses clientItem to build its rows.
 */
package com.drarifen.universal.dev2018.modules.toyota.modals

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.drarifen.universal.R
import com.drarifen.universal.dev2018.controls.recyclerview.DrawerMarginDividerDecorator
import com.drarifen.universal.dev2018.controls.recyclerview.SabianRecyclerMarginTopDecorator
import com.drarifen.universal.dev2018.controls.texts.SabianCondensedText
import com.drarifen.universal.dev2018.helpers.DrarifenHelper
import com.drarifen.universal.dev2018.modals.ContactPersonModal
import com.drarifen.universal.dev2018.modules.toyota.adapter.ToyotaListAdapter
import com.drarifen.universal.dev2018.modules.toyota.adapter.reminders.models.ToyotaActionItem
import com.drarifen.universal.dev2018.modules.toyota.adapter.reminders.models.ToyotaReminderItem
import com.drarifen.universal.dev2018.modules.toyota.helpers.ClientsHelper
import com.drarifen.universal.dev2018.modules.toyota.operations.ClientSearchHandler
import com.drarifen.universal.dev2018.modules.toyota.operations.FollowUpHandler
import com.drarifen.universal.dev2018.modules.toyota.structures.OnSearchListener
import com.drarifen.universal.dev2018.modules.toyota.structures.SabianQuestionDueDate
import com.drarifen.universal.dev2018.structures.SabianSurvey
import com.gc.materialdesign.views.ButtonFlat

/**
 * Dialog that lists Toyota clients to pick from, searchable; the dialog form of
 * ModalFollowUpListActivity. Without a given list it loads the user's clients that have a reminder
 * date. Each client offers "View Progress" (a row needs an action), and "Contact" when contact is available.
 */
class ModalFollowUp(context: Context, private var clients: ArrayList<SabianQuestionDueDate>? = null) : Dialog(context, R.style.SabianMaterialDialog) {

    private var survey: SabianSurvey? = null
    private var activity: AppCompatActivity? = null
    private var title = ""
    private var clientContactAvailable = false
    /**
     * Handed to the adapter by showClients, so it applies to rows from either source.
     */
    private var onClickItem: ((ToyotaReminderItem) -> Unit)? = null
    private var adapter: ToyotaListAdapter? = null
    /**
     * Every row of the current list, kept apart from the adapter's copy so each search starts from
     * the full list.
     */
    private var searchContents = ArrayList<Any>()
    private var searchHandler: ClientSearchHandler? = null

    companion object {
        /**
         * A client row with the "View Progress" and, when asked, "Contact" actions; a call or text
         * made through Contact is logged as a follow-up.
         */
        @JvmStatic
        fun clientItem(context: Context, dueDate: SabianQuestionDueDate, contactAvailable: Boolean = true): ToyotaReminderItem {
            val item = ToyotaReminderItem()
            item.dueDate = dueDate
            // View Progress is always added and opens the progress dialog for this client.
            item.addActionItem(ToyotaActionItem("View Progress", "fa-clock-o") { ModalProgressItems(context, dueDate).show() })
            // Contact is added only when asked for; it opens the contact dialog for this client.
            if (contactAvailable) item.addActionItem(ToyotaActionItem("Contact", "fa-phone") {
                ContactPersonModal(context, dueDate).setOnContactPersonActionListener(object : ContactPersonModal.OnContactPersonActionListener<SabianQuestionDueDate> {
                    override fun onCallMade(client: SabianQuestionDueDate) {
                        // A call made there submits a "call" follow-up for the client; the handler
                        // gets the application context rather than the dialog's.
                        FollowUpHandler(context.applicationContext, "call", client).submit()
                    }

                    override fun onMessageOpen(client: SabianQuestionDueDate) {
                        // Opening a message submits a "text" follow-up in the same way.
                        FollowUpHandler(context.applicationContext, "text", client).submit()
                    }
                }).show()
            })
            return item
        }
    }

    fun setSurvey(survey: SabianSurvey): ModalFollowUp {
        this.survey = survey
        return this
    }

    fun setActivity(activity: AppCompatActivity): ModalFollowUp {
        this.activity = activity
        return this
    }

    fun setTitle(title: String): ModalFollowUp {
        this.title = title
        return this
    }

    fun setClientContactAvailable(available: Boolean): ModalFollowUp {
        this.clientContactAvailable = available
        return this
    }

    fun setOnClickItem(onClickItem: ((ToyotaReminderItem) -> Unit)?): ModalFollowUp {
        this.onClickItem = onClickItem
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must come before setContentView, because Android accepts window features only before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.toyota_modal_activity_follow_up)

        val titleText = findViewById<SabianCondensedText>(R.id.sct_ModalReportTitle)
        val searchText = findViewById<EditText>(R.id.edt_ToyotaFollowUpSearch)
        val searchButton = findViewById<ImageView>(R.id.img_ToyotaFollowUpSearchButton)
        titleText.text = title
        searchButton.setColorFilter(ContextCompat.getColor(context, R.color.outlet_list_sub_title_color))
        searchButton.setImageDrawable(VectorDrawableCompat.create(context.resources, R.drawable.vc_search, null))
        searchButton.setOnClickListener {
            // The button toggles between the title and the search field; showing the field hides
            // the title and moves focus into the field.
            val searching = searchText.visibility != View.VISIBLE
            searchText.visibility = if (searching) View.VISIBLE else View.GONE
            titleText.visibility = if (searching) View.GONE else View.VISIBLE
            if (searching) searchText.requestFocus()
        }
        searchText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Every text change reruns the search over searchContents.
                searchHandler?.search(searchContents, s.toString())
            }
        })
        findViewById<ButtonFlat>(R.id.btn_ModalReportCancel).setOnClickListener { dismiss() }

        adapter = ToyotaListAdapter()
        findViewById<RecyclerView>(R.id.rcl_ToyotaFollowUp).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            addItemDecoration(SabianRecyclerMarginTopDecorator(context.resources.getDimensionPixelSize(R.dimen.message_margin_size)))
            addItemDecoration(DrawerMarginDividerDecorator(context, R.drawable.sabian_list_divider))
            this.adapter = this@ModalFollowUp.adapter
        }
        searchHandler = ClientSearchHandler(object : OnSearchListener {
            override fun onSearching() {
                showLoader("Searching clients")
            }

            override fun onSearched(newList: ArrayList<Any>) {
                hideLoader()
                adapter?.submitList(newList)
                // A search that finds nothing shows the error area over the emptied list.
                if (newList.isEmpty()) showError("0 results found \n No results found")
            }

            override fun onCancel() {
                // A cancelled search only hides the loader and leaves the list as it was.
                hideLoader()
            }
        })
        loadClients()
    }

    private fun loadClients() {
        // A list given to the constructor is shown as it is, without the reminder-date filter
        // applied to loaded clients.
        clients?.let { showClients(it); return }
        DrarifenHelper.initPreferences(context)
        ClientsHelper.getClientsAsync(context, DrarifenHelper.getCurrentUser(), object : ClientsHelper.ClientsLoadListener {
            override fun onBeforeLoad() {
                showLoader("Loading clients. Please wait")
            }

            override fun onClientsLoaded(clients: ArrayList<SabianQuestionDueDate>) {
                hideLoader()
                // Only loaded clients with a reminder date are listed.
                showClients(ArrayList(clients.filter { it.getReminderLocalDate() != null }))
            }

            override fun onError(e: Throwable) {
                // showError also hides the loader, so a failed load does not leave it spinning.
                showError("Error \n ${e.message ?: "Could not load clients"}")
            }
        })
    }

    private fun showClients(clients: ArrayList<SabianQuestionDueDate>) {
        // Rebuilt on each call, so rows from an earlier call do not remain.
        searchContents = ArrayList()
        clients.forEach { dueDate ->
            searchContents.add(clientItem(context, dueDate, clientContactAvailable))
        }
        // The adapter gets a copy, so searchContents stays the full list.
        adapter?.submitList(searchContents.toMutableList())
        adapter?.setOnClickItem(onClickItem)
        // This error shows only when no client rows were built at all.
        if (searchContents.isEmpty()) showError("0 results \n No clients found")
    }

    private fun showLoader(text: String) {
        // Showing the loader hides any earlier error.
        findViewById<RelativeLayout>(R.id.ll_ModalFailedContainer).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rll_ModalLoaderContainer).visibility = View.VISIBLE
        findViewById<SabianCondensedText>(R.id.sct_ModalLoaderText).text = text
    }

    private fun hideLoader() {
        findViewById<RelativeLayout>(R.id.rll_ModalLoaderContainer).visibility = View.GONE
    }

    private fun showError(message: String) {
        hideLoader()
        findViewById<RelativeLayout>(R.id.ll_ModalFailedContainer).visibility = View.VISIBLE
        findViewById<SabianCondensedText>(R.id.sct_ModalFailedText).text = message
        // The retry button is always hidden here, so after an error the user can only cancel.
        findViewById<ButtonFlat>(R.id.btn_ModalErrorButtonRetry).visibility = View.GONE
    }

    override fun dismiss() {
        // Cancels any search in progress however the dialog closes, including through the Cancel
        // button.
        searchHandler?.cancel()
        super.dismiss()
    }
}
