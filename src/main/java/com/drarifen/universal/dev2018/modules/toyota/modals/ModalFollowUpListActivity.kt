/*
 * Shows a modal screen that lists clients due for follow-up, with a search field and per-client
 * progress and contact actions. onCreate inflates the layout, wires the views and creates the
 * search handler and text watcher. onStart then rebuilds one list item per due date from the
 * shared companion list and installs a fresh adapter. Each keystroke sends the full item set to
 * ClientSearchHandler, whose callbacks toggle the loader and error panels and submit the filtered
 * list. The companion fields are shared across instances: dueDates must be filled before the
 * activity is constructed, and isActive reports whether it is visible.
 */
package com.drarifen.universal.dev2018.modules.toyota.modals

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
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
import com.drarifen.universal.dev2018.modules.toyota.operations.ClientSearchHandler
import com.drarifen.universal.dev2018.modules.toyota.operations.FollowUpHandler
import com.drarifen.universal.dev2018.modules.toyota.structures.OnSearchListener
import com.drarifen.universal.dev2018.modules.toyota.structures.SabianQuestionDueDate
import com.drarifen.universal.dev2018.structures.SabianSurvey
import com.drarifen.universal.dev2018.structures.SabianUser
import com.drarifen.universal.dev2018.utilities.SabianUtilities
import com.gc.materialdesign.views.ButtonFlat

class ModalFollowUpListActivity : AppCompatActivity(){
    //<editor-fold desc="App utilities">
    private var currentUser: SabianUser? = null
    private var vgBodyContainer: ViewGroup? = null
    private lateinit var searchButton: ImageView
    private lateinit var searchText: EditText

    /**
     * State shared by every instance; other code fills dueDates before this screen is opened.
     */
    companion object {
        @JvmStatic
        var dueDates: ArrayList<SabianQuestionDueDate> = ArrayList()
        @JvmStatic
        var isActive = false
    }
    //</editor-fold>

    //<editor-fold desc="Components">
    private var rclFollowUpList: RecyclerView? = null
    //</editor-fold>

    //<editor-fold desc="Main content">
    private var contents: ArrayList<Any> = ArrayList()
    private var onClickItem: ((ToyotaReminderItem) -> Unit)? = null
    private var adapter: ToyotaListAdapter?=null
    //</editor-fold>

    //<editor-fold desc="Searcher utilities">
    private var contentsList: ArrayList<SabianQuestionDueDate> = dueDates
    /**
     * Holds the same items as contents; searches always run against this full set, never against
     * the filtered list on screen.
     */
    private var searchContents: ArrayList<Any> = ArrayList()
    private var searchHandler: ClientSearchHandler? = null

    //</editor-fold>

    override fun onStart() {
        super.onStart()
        // Runs on every start, so returning to the screen rebuilds the adapter and discards any
        // filtered results.
        isActive = true
        initContent()
    }

    private var survey: SabianSurvey? = null
    init{
        this.survey = survey
    }

    override fun onStop() {
        isActive = false
        super.onStop()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must come before the content view is set; without a system title bar, the layout's own
        // title view serves as the heading.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        // Init model
        DrarifenHelper.initPreferences(this)
        currentUser = DrarifenHelper.getCurrentUser()
        setContentView(R.layout.toyota_modal_activity_follow_up)
        initElements()
        // The watcher added next calls searchItems, which does nothing while searchHandler is
        // null, so the handler is created first.
        initSearchHandler()
        initSearcher()
    }

    private fun initElements(){
        vgBodyContainer = findViewById(R.id.rll_ModalReportContainer) as RelativeLayout
        rclFollowUpList = findViewById(R.id.rcl_ToyotaFollowUp) as RecyclerView
        searchButton = findViewById(R.id.img_ToyotaFollowUpSearchButton) as ImageView
        searchText = findViewById(R.id.edt_ToyotaFollowUpSearch) as EditText

        //<editor-fold desc="Setup">
        rclFollowUpList?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rclFollowUpList?.addItemDecoration(SabianRecyclerMarginTopDecorator(resources.getDimensionPixelSize(R.dimen.message_margin_size)))
        rclFollowUpList?.addItemDecoration(DrawerMarginDividerDecorator(this, R.drawable.sabian_list_divider))
        //</editor-fold>

        //<editor-fold desc="Search Button process">
        val searchDrawable = VectorDrawableCompat.create(
                resources,
                R.drawable.vc_search, null)
        // Tints the vector search icon with the list subtitle colour before it is shown.
        searchButton.setColorFilter(resources.getColor(R.color.outlet_list_sub_title_color))
        searchButton.setImageDrawable(searchDrawable)
        // Toggles between the search field and the title, which share the heading space. Hiding
        // the field does not clear its text, so the last filter stays applied.
        searchButton.setOnClickListener{
            if (searchText.visibility != View.VISIBLE){
                searchText.visibility = View.VISIBLE
                searchText.isFocusable = true
                searchText.requestFocus()
                val titleText: SabianCondensedText = findViewById(R.id.sct_ModalReportTitle) as SabianCondensedText
                titleText.visibility = View.GONE
            } else {
                searchText.visibility = View.GONE
                val titleText: SabianCondensedText = findViewById(R.id.sct_ModalReportTitle) as SabianCondensedText
                titleText.visibility = View.VISIBLE
            }
        }
        //</editor-fold>

        //<editor-fold desc="Modal Bottom options">
        val btnCancel: ButtonFlat = findViewById(R.id.btn_ModalReportCancel) as ButtonFlat
        btnCancel.setOnClickListener {
            finish()
        }
        //</editor-fold>

        //<editor-fold desc="Modal heading">
        val title: SabianCondensedText = findViewById(R.id.sct_ModalReportTitle) as SabianCondensedText
        title.text = "Clients that need to be followed up"
        //</editor-fold>
    }

    /**
     * Turns each due date into a reminder item with a progress bar and two actions. For example,
     * three due dates give three items, each with View Progress and Contact. The list is rebuilt
     * from scratch on every call.
     */
    private fun initContent(){
        contents = ArrayList()
        for(date in this.contentsList){
            val dueDateItem = ToyotaReminderItem()
            dueDateItem.dueDate = date
            dueDateItem.displayProgress = true
            dueDateItem.addActionItem(ToyotaActionItem("View Progress", "fa-clock-o", {
                // The lambda captures this item's date, so each row opens progress for its own
                // client.
                val progressModal = ModalProgressItems(this, date)
                progressModal.show()
            }))
            dueDateItem.addActionItem(ToyotaActionItem("Contact", "fa-phone", {
                val contactPersonModal = ContactPersonModal(this, date)
                // Records the follow-up through FollowUpHandler as "call" or "text" and passes the
                // application context, not the activity. Both callbacks also log the respondent's
                // name.
                contactPersonModal.setOnContactPersonActionListener(object : ContactPersonModal.OnContactPersonActionListener<SabianQuestionDueDate>{
                    override fun onCallMade(client: SabianQuestionDueDate) {
                        SabianUtilities.WriteLog("Call has been made to ${client.respondentName}")
                        val followUpHandler = FollowUpHandler(this@ModalFollowUpListActivity.applicationContext, "call", client)
                        followUpHandler.submit()
                    }

                    override fun onMessageOpen(client: SabianQuestionDueDate) {
                        SabianUtilities.WriteLog("Message has been made to ${client.respondentName}")
                        val followUpHandler = FollowUpHandler(this@ModalFollowUpListActivity.applicationContext, "text", client)
                        followUpHandler.submit()
                    }
                })
                contactPersonModal.show()
            }))
            contents.add(dueDateItem)

        }
        // Set contents fo search
        searchContents = ArrayList()
        // Copies the freshly built items into the search source, then hands the adapter its own
        // mutable copy, so filtering never changes the source list.
        searchContents.addAll(contents)
        adapter = ToyotaListAdapter()
        adapter?.submitList(searchContents.toMutableList())
        // Passes onClickItem, which stays null unless it is set elsewhere.
        adapter?.setOnClickItem(onClickItem)
        rclFollowUpList?.adapter = adapter
    }

    private fun initSearcher(){
        this.searchText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // do nothing
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // do nothing
            }

            // Reads the whole field text rather than the changed span in s, so each keystroke
            // searches for the complete current query.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                this@ModalFollowUpListActivity.searchItems(this@ModalFollowUpListActivity.searchText.text.toString())
            }
        })
    }

    private fun initSearchHandler() {
        searchHandler = ClientSearchHandler(object : OnSearchListener {
            override fun onSearching() {
                // Clears any earlier "no results" panel before the loader appears for the new
                // search.
                hideError()
                showLoader("Searching clients")
            }

            override fun onSearched(newList: ArrayList<Any>) {
                hideLoader()
                // Replaces the shown rows with the filtered list; an empty result also shows the
                // error panel, which the next search hides again.
                adapter!!.submitList(newList)
                if (newList.isEmpty()){
                    showError("0 results found", "No results found")
                }
            }

            override fun onCancel() {
                // A cancelled search only removes the loader and leaves the previous rows in
                // place.
                hideLoader()
            }
        })
    }

    private fun searchItems(query: String){
        // Always filters the full searchContents, so deleting characters can widen the results
        // again.
        this.searchHandler?.search(this.searchContents, query)
    }

    /**
     * Shows the loader overlay with the given text; callers here pass "Searching clients".
     */
    private fun showLoader(loadingText: String = "Loading...") {
        val loaderContainer: RelativeLayout = findViewById(R.id.rll_ModalLoaderContainer) as RelativeLayout
        loaderContainer.visibility = View.VISIBLE

        val loadingTextContainer: SabianCondensedText = findViewById(R.id.sct_ModalLoaderText) as SabianCondensedText
        loadingTextContainer.text = loadingText
    }

    private fun hideLoader() {
        val loaderContainer: RelativeLayout = findViewById(R.id.rll_ModalLoaderContainer) as RelativeLayout
        loaderContainer.visibility = View.GONE
    }

    /**
     * Replaces the loader with the failure panel, showing the title and message on separate lines.
     */
    private fun showError(titleError: String, messageError: String, buttonText: String? = null, buttonAction: (() -> Unit)? = null) {
        hideLoader()
        val loaderContainer: RelativeLayout = findViewById(R.id.ll_ModalFailedContainer) as RelativeLayout
        loaderContainer.visibility = View.VISIBLE
        val imgViewError: ImageView = findViewById(R.id.img_ModalFailed) as ImageView
        // The icon and its tint are set only the first time; later calls reuse the existing
        // drawable.
        if (imgViewError.drawable == null) {
            val errorDrawable = VectorDrawableCompat.create(imgViewError.getContext().getResources(),
                    R.drawable.vc_error_outline_24dp, null)
            imgViewError.setColorFilter(ContextCompat.getColor(imgViewError.context, R.color.outlet_list_title_color))
            imgViewError.setImageDrawable(errorDrawable)
        }
        val loadingTextContainer: SabianCondensedText = findViewById(R.id.sct_ModalFailedText) as SabianCondensedText
        loadingTextContainer.text = titleError + " \n " + messageError
        val errorButtonRetry: ButtonFlat = findViewById(R.id.btn_ModalErrorButtonRetry) as ButtonFlat
        // The retry button appears only when a label or an action is given; the search path passes
        // neither, so it stays hidden there.
        errorButtonRetry.visibility = if(buttonText != null || buttonAction != null) View.VISIBLE else View.GONE
        if (buttonText != null) errorButtonRetry.text = buttonText
        if (buttonAction != null) errorButtonRetry.setOnClickListener{ buttonAction() }
    }

    private fun hideError() {
        val loaderContainer: RelativeLayout = findViewById(R.id.ll_ModalFailedContainer) as RelativeLayout
        loaderContainer.visibility = View.GONE
    }

    override fun onDestroy() {
        // Stops any running search before the activity is torn down.
        if (searchHandler != null) searchHandler!!.cancel()
        super.onDestroy()
    }
}
