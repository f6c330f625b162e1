/*
 * A dialog that loads a survey's retailers and lets the user pick one from a searchable list. The
 * setters have to be called before show, because onCreate reads title while it builds the views.
 * loadCustomers fetches retailers for survey.ID through MTNHelper. showCustomers then wraps each
 * retailer in a CustomerItem with a Select action, builds the adapter and creates the search
 * handler over those items. The loader and error panels share one layout: showLoader hides the
 * error and showError hides the loader. dismiss cancels any search still running.
 */
package com.drarifen.universal.dev2018.modules.mtn.modals

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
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
import com.drarifen.universal.dev2018.modules.mtn.adapters.MTNListAdapter
import com.drarifen.universal.dev2018.modules.mtn.adapters.models.ActionItem
import com.drarifen.universal.dev2018.modules.mtn.adapters.models.CustomerItem
import com.drarifen.universal.dev2018.modules.mtn.helpers.MTNHelper
import com.drarifen.universal.dev2018.modules.mtn.operations.ClientSearchHandler
import com.drarifen.universal.dev2018.modules.mtn.structures.MTNCustomer
import com.drarifen.universal.dev2018.modules.mtn.structures.OnSearchListener
import com.drarifen.universal.dev2018.structures.SabianSurvey
import com.gc.materialdesign.views.ButtonFlat

/**
 * Full-screen dialog that lists the retailers stored for a survey, searchable, to pick the one a
 * retail survey updates. Built like the supervisor module's EmployeesModal, on its layout.
 */
class ModalCustomer(context: Context, private var survey: SabianSurvey) : Dialog(context, R.style.SabianMaterialDialog) {

    private var activity: AppCompatActivity? = null
    /**
     * Given to every CustomerItem and also called by each item's Select action, with that item.
     */
    private var onClickItem: ((CustomerItem) -> Unit)? = null
    /**
     * Read once in initElements, so setting it after the dialog has been created does not change
     * the shown title.
     */
    private var title: String = ""
    private var vgBodyContainer: ViewGroup? = null
    /**
     * All retailer items. Every search runs over this full list, so each query narrows from the
     * complete set.
     */
    private var searchContents: ArrayList<Any> = arrayListOf()
    private var rclList: RecyclerView? = null
    private lateinit var searchText: EditText
    /**
     * Null until retailers have loaded, so typing before then starts no search.
     */
    private var searchHandler: ClientSearchHandler? = null
    private var adapter: MTNListAdapter? = null

    fun setActivity(activity: AppCompatActivity): ModalCustomer {
        this.activity = activity
        return this
    }

    fun setTitle(title: String): ModalCustomer {
        this.title = title
        return this
    }

    fun setOnClickItem(clickItem: ((CustomerItem) -> Unit)?): ModalCustomer {
        this.onClickItem = clickItem
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // A window feature has to be requested before any content is set, so this comes before
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.supervisor_modal_employees)
        initElements()
    }

    private fun initElements() {
        vgBodyContainer = findViewById<RelativeLayout>(R.id.rll_ModalReportContainer)
        rclList = findViewById(R.id.rcl_ModalEmployee)
        val searchButton = findViewById<ImageView>(R.id.img_ModalEmployeeSearchButton)
        searchText = findViewById(R.id.edt_ModalEmployeeSearch)
        val titleText = findViewById<SabianCondensedText>(R.id.sct_ModalReportTitle)

        rclList?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rclList?.addItemDecoration(SabianRecyclerMarginTopDecorator(context.resources.getDimensionPixelSize(R.dimen.message_margin_size)))
        rclList?.addItemDecoration(DrawerMarginDividerDecorator(context, R.drawable.sabian_list_divider))

        searchButton.setColorFilter(ContextCompat.getColor(context, R.color.outlet_list_sub_title_color))
        searchButton.setImageDrawable(VectorDrawableCompat.create(context.resources, R.drawable.vc_search, null))
        searchButton.setOnClickListener {
            // One button toggles search: the search box and the title swap places, and focus goes
            // to the box as it opens. Closing the box keeps its text.
            val searching = searchText.visibility != View.VISIBLE
            searchText.visibility = if (searching) View.VISIBLE else View.GONE
            titleText.visibility = if (searching) View.GONE else View.VISIBLE
            if (searching) searchText.requestFocus()
        }
        findViewById<ButtonFlat>(R.id.btn_ModalReportCancel).setOnClickListener { dismiss() }
        titleText.text = title

        searchText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Each text change searches the full item list with the whole current text.
                searchHandler?.search(searchContents, s.toString())
            }
        })
        loadCustomers()
    }

    private fun loadCustomers() {
        // MTNHelper is set up with the application context before its async customer load is used.
        MTNHelper.init(context.applicationContext)
        MTNHelper.getCustomersAsync(survey.ID, object : MTNHelper.CustomersLoadListener {
            override fun onBeforeLoad() {
                showLoader("Loading retailers. Please wait")
            }

            override fun onSuccess(customers: ArrayList<MTNCustomer>) {
                hideLoader()
                showCustomers(customers)
            }

            override fun onError(throwable: Throwable) {
                // The error shows a Retry button that runs the whole load again; showError also
                // hides the loader.
                showError("Error", throwable.message ?: "Please try again", "Retry") { loadCustomers() }
            }
        })
    }

    private fun showCustomers(customers: ArrayList<MTNCustomer>) {
        // A new list each time, so a retry replaces the items instead of adding to them.
        searchContents = ArrayList()
        customers.forEach { customer ->
            val item = CustomerItem(customer, onClickItem)
            // The customer card lays its actions out one column each, so it needs at least one.
            item.addActionItem(ActionItem("Select", "fa-check") { onClickItem?.invoke(item) })
            searchContents.add(item)
        }
        adapter = MTNListAdapter()
        // Submits a copy, so the adapter's list and searchContents stay separate objects.
        adapter!!.submitList(searchContents.toMutableList())
        rclList?.adapter = adapter
        // No retry action is passed, so the error for an empty list shows without a Retry button.
        if (searchContents.isEmpty()) showError("0 results", "No retailers found")

        // Created only after the items exist, so every search covers the loaded retailers; a
        // reload replaces this handler.
        searchHandler = ClientSearchHandler(object : OnSearchListener {
            override fun onSearching() {
                showLoader("Searching retailers")
            }

            override fun onSearched(newList: ArrayList<Any>) {
                hideLoader()
                adapter?.submitList(newList)
                if (newList.isEmpty()) showError("0 results found", "No results found")
            }

            override fun onCancel() {
                hideLoader()
            }
        })
    }

    override fun show() {
        // Starts from the window's current attributes and only changes the size to fill the
        // screen.
        val params = WindowManager.LayoutParams()
        params.copyFrom(window!!.attributes)
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.MATCH_PARENT
        super.show()
        // Clearing these two focus flags lets the window take focus and show the soft keyboard for
        // the search box.
        window!!.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        // The full-screen size is applied to the window after super.show() has been called.
        window!!.attributes = params
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        vgBodyContainer?.startAnimation(AnimationUtils.loadAnimation(context, R.anim.modal_popup_show))
    }

    private fun showLoader(text: String) {
        hideError()
        findViewById<RelativeLayout>(R.id.rll_ModalLoaderContainer).visibility = View.VISIBLE
        findViewById<SabianCondensedText>(R.id.sct_ModalLoaderText).text = text
    }

    private fun hideLoader() {
        findViewById<RelativeLayout>(R.id.rll_ModalLoaderContainer).visibility = View.GONE
    }

    private fun showError(title: String, message: String, retryText: String? = null, retryAction: (() -> Unit)? = null) {
        hideLoader()
        findViewById<RelativeLayout>(R.id.ll_ModalFailedContainer).visibility = View.VISIBLE
        val imgFailed = findViewById<ImageView>(R.id.img_ModalFailed)
        // The error icon is set and tinted only the first time the error panel is shown.
        if (imgFailed.drawable == null) {
            imgFailed.setColorFilter(ContextCompat.getColor(context, R.color.outlet_list_title_color))
            imgFailed.setImageDrawable(VectorDrawableCompat.create(context.resources, R.drawable.vc_error_outline_24dp, null))
        }
        // Title and message share one text view, split by a line break.
        findViewById<SabianCondensedText>(R.id.sct_ModalFailedText).text = "$title \n $message"
        val btnRetry = findViewById<ButtonFlat>(R.id.btn_ModalErrorButtonRetry)
        btnRetry.visibility = if (retryAction == null) View.GONE else View.VISIBLE
        // Without retryText the button keeps the text it already has.
        if (retryText != null) btnRetry.text = retryText
        // The retry listener is set only when an action is given; otherwise the button stays
        // hidden.
        if (retryAction != null) btnRetry.setOnClickListener { retryAction() }
    }

    private fun hideError() {
        findViewById<RelativeLayout>(R.id.ll_ModalFailedContainer).visibility = View.GONE
    }

    override fun dismiss() {
        // Any search still running is cancelled before the dialog closes.
        searchHandler?.cancel()
        super.dismiss()
    }
}
