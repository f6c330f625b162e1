/*
 * Shows the logged-in user's activity history for a date range: a header with the user's name and
 * photo, a horizontal row of From/To date options, and a two-column grid of four tiles for
 * check-ins, check-outs, reports and messages. Picking either date re-validates the range and
 * requests the history from the server; a successful reply is parsed into a SabianHistory, and
 * each tile's title is set to a count from it. Tapping a tile opens a detail screen, passing the
 * dates as intent extras and the matching list through a static field on that screen's class.
 */
package com.drarifen.universal.dev2018.activities.history

import com.drarifen.universal.dev2018.DrarifenConfig

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drarifen.universal.R
import com.drarifen.universal.dev2018.adapters.history.HistoryItemRecyclerAdapter
import com.drarifen.universal.dev2018.adapters.history.models.HistoryItem
import com.drarifen.universal.dev2018.adapters.history.models.HistoryOptionItem
import com.drarifen.universal.dev2018.controls.SpannedLayoutManager
import com.drarifen.universal.dev2018.controls.picasso.CircleImageTransform
import com.drarifen.universal.dev2018.controls.recyclerview.GridMarginDecorator
import com.drarifen.universal.dev2018.helpers.DrarifenHelper.getCurrentUser
import com.drarifen.universal.dev2018.helpers.DrarifenHelper.userIsLoggedIn
import com.drarifen.universal.dev2018.operations.online.SabianOnlineHandler
import com.drarifen.universal.dev2018.structures.SabianHistory
import com.drarifen.universal.dev2018.structures.SabianUser
import com.drarifen.universal.dev2018.utilities.SabianUtilities
import com.drarifen.universal.dev2018.utilities.SabianUtilities.IsNetworkOn
import com.drarifen.universal.dev2018.utilities.SabianUtilities.WriteLog
import com.drarifen.universal.dev2018.utilities.SabianUtilities.hideLoadingDialog
import com.drarifen.universal.dev2018.utilities.SabianUtilities.showLoadingDialog
import com.google.gson.JsonSyntaxException
import com.squareup.picasso.Picasso
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import java.util.Calendar
import org.joda.time.DateTime
import org.joda.time.LocalDate

class HistoryActivity : AppCompatActivity() {
    /**
     * Backing list for the tile grid; the tiles are added in the order check-ins, check-outs,
     * reports, messages, which is their order in the grid.
     */
    private val content: ArrayList<Any> = ArrayList()
    private var historyAdapter: HistoryItemRecyclerAdapter?=null

    private val fromDateLabel:String="From Date"
    private val toDateLabel:String="To Date"

    /**
     * Kept so the date picker callbacks can change this option's subtitle in place and then
     * refresh filterOptionsAdapter.
     */
    var toDateHistoryOptionItem:HistoryOptionItem?=null
    var fromDateHistoryOptionItem: HistoryOptionItem?=null

    private var rclOptions: RecyclerView? = null
    var filterOptionsAdapter: HistoryItemRecyclerAdapter?=null

    /**
     * The tiles are kept after being added to content so that setUpHistory can retitle them once a
     * response arrives.
     */
    private var checkInHistoryItem: HistoryItem?=null
    private var checkOutHistoryItem: HistoryItem?=null
    private var reportsHistoryItem: HistoryItem?=null
    private var messagesHistoryItem: HistoryItem?=null

    private var filterOptions: ArrayList<Any>?=null

    private var currentUser:SabianUser?=null

    /**
     * Latest parsed server response; it stays null until the first successful load and is replaced
     * on each later success.
     */
    var history:SabianHistory?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SabianUtilities.setActivity(this)
        // The login check runs before setContentView, so the early return leaves the activity
        // without a layout and no view is touched.
        if(!userIsLoggedIn()){
            Toast.makeText(this,"Please log in to continue",Toast.LENGTH_SHORT).show()
            this.finish()
            return
        }
        setContentView(R.layout.activity_reports_history)

        currentUser=getCurrentUser()

        // initHistoryFilters sets the default dates and starts the first load, and only afterwards
        // does initHistoryItems create the tiles; setUpHistory's safe calls skip any tile that
        // does not exist yet.
        initToolbar()
        initHeader()
        initHistoryFilters()
        initHistoryItems()
    }

    private fun initToolbar(){
        setSupportActionBar(this.tlb_SabianToolBar)
        tlb_SabianToolBar.setNavigationIcon(R.drawable.ic_arrow_back_white_18dp)
        tlb_SabianToolBar.setNavigationOnClickListener {
            onBackPressed()
        }
    }

    private fun initHeader(){
        // If there is no current user, a null name is assigned, and the photo block below is
        // skipped entirely.
        sct_HistoryProfileText.text=currentUser?.names

        // Runs only when the photo URL is non-null. Picasso crops and fits the image to the view's
        // size, then makes it circular.
        currentUser?.photoUrl?.apply {
            Picasso.get()
                    .load(this)
                    .centerCrop()
                    .fit()
                    .transform(CircleImageTransform())
                    .into(sfi_HistoryProfileImage)
        }
    }

    private fun initHistoryItems(){
        // Two columns, so the four tiles form a two-by-two grid.
        rcl_HistoryList.layoutManager=GridLayoutManager(this,2)

        // getDimensionPixelSize rounds the dimension to whole pixels, while
        // getDimensionPixelOffset truncates it, so the two margins can differ by a pixel.
        val rightMargin=resources.getDimensionPixelSize(R.dimen.history_item_right_margin)
        val bottomMargin=resources.getDimensionPixelOffset(R.dimen.history_item_bottom_margin)
        rcl_HistoryList.addItemDecoration(
                GridMarginDecorator(-1,-1,rightMargin,bottomMargin))

        // The title starts as "0" and becomes the check-in count in setUpHistory.
        checkInHistoryItem=HistoryItem("0","Check Ins",
                R.drawable.vc_check_in_24dp)
                .setID(HISTORY_ITEM_CHECKINS)
                .setOnItemSelectedListener {
                    // With no network, the tap only shows a toast and does not open the detail
                    // screen.
                    if(!IsNetworkOn(this)){
                        Toast.makeText(this,R.string.no_response_error_message,
                                Toast.LENGTH_LONG).show()
                        return@setOnItemSelectedListener
                    }
                    val intent=Intent(this, HistoryAttendanceActivity::class.java)
                    // LocalDate.toString gives an ISO year-month-day string; the extra is null if
                    // no date has been selected.
                    intent.putExtra("ToDate",selectedToDate?.toString())
                    intent.putExtra("FromDate",selectedFromDate?.toString())
                    intent.putExtra("AttendanceType","Check In")

                    // The list is handed over through a static field rather than the intent. If
                    // history or the list is null, the field keeps whatever value it already had.
                    history?.checkInList?.apply {
                        HistoryAttendanceActivity.attendanceHistoryList = this
                    }

                    startActivity(intent)
                }
        content.add(checkInHistoryItem!!)


        // Uses the same icon and target screen as the check-in tile; only the "AttendanceType"
        // extra and the handed-over list differ.
        checkOutHistoryItem=HistoryItem("0","Check Outs",
                R.drawable.vc_check_in_24dp)
                .setID(HISTORY_ITEM_CHECKOUT)
                .setOnItemSelectedListener {
                    if(!IsNetworkOn(this)){
                        Toast.makeText(this,R.string.no_response_error_message,
                                Toast.LENGTH_LONG).show()
                        return@setOnItemSelectedListener
                    }
                    val intent=Intent(this, HistoryAttendanceActivity::class.java)
                    intent.putExtra("ToDate",selectedToDate?.toString())
                    intent.putExtra("FromDate",selectedFromDate?.toString())
                    intent.putExtra("AttendanceType","Check Out")

                    history?.checkOutList?.apply {
                        HistoryAttendanceActivity.attendanceHistoryList = this
                    }

                    startActivity(intent)
                }
        content.add(checkOutHistoryItem!!)


        // The Reports tile carries the surveys ID and hands over history.surveysList.
        reportsHistoryItem=HistoryItem("0","Reports",
                R.drawable.vc_edit_white)
                .setID(HISTORY_ITEM_SURVEYS)
                .setOnItemSelectedListener {
                    if(!IsNetworkOn(this)){
                        Toast.makeText(this,R.string.no_response_error_message,
                                Toast.LENGTH_LONG).show()
                        return@setOnItemSelectedListener
                    }
                    val intent=Intent(this, HistorySurveysActivity::class.java)
                    intent.putExtra("ToDate",selectedToDate?.toString())
                    intent.putExtra("FromDate",selectedFromDate?.toString())

                    history?.surveysList?.apply {
                        HistorySurveysActivity.surveysList = this
                    }

                    startActivity(intent)
                }
        content.add(reportsHistoryItem!!)

        messagesHistoryItem=HistoryItem("0","Messages",
                R.drawable.vc_message_24dp)
                .setID(HISTORY_ITEM_MESSAGES)
                .setOnItemSelectedListener {
                    if(!IsNetworkOn(this)){
                        Toast.makeText(this,R.string.no_response_error_message,
                                Toast.LENGTH_LONG).show()
                        return@setOnItemSelectedListener
                    }
                    val intent=Intent(this, HistoryMessagesActivity::class.java)
                    intent.putExtra("ToDate",selectedToDate?.toString())
                    intent.putExtra("FromDate",selectedFromDate?.toString())

                    history?.messagesList?.apply {
                        HistoryMessagesActivity.messagesList = this
                    }

                    startActivity(intent)
                }
        content.add(messagesHistoryItem!!)

        historyAdapter= HistoryItemRecyclerAdapter(this.content)
        rcl_HistoryList.adapter=historyAdapter
    }

    /**
     * The selected range. Both picker callbacks and validate read these fields, and load sends
     * them to the server.
     */
    var selectedFromDate:LocalDate?=null
    var selectedToDate:LocalDate?=null
    private fun initHistoryFilters(){
        // Both dates default to today, so the first request covers only today.
        selectedFromDate= LocalDate.now()
        selectedToDate= LocalDate.now()

        rclOptions=findViewById<RecyclerView>(R.id.rcl_HistorySelectOptions)
        val manager=SpannedLayoutManager(this,androidx.recyclerview.widget.LinearLayoutManager.HORIZONTAL,
                false)
        rclOptions?.layoutManager=manager

        filterOptions= ArrayList<Any>()

        // The From option is added before the To option, so it shows first in the horizontal row.
        initFromDateFilter()
        initToDateFilter()

        filterOptionsAdapter = HistoryItemRecyclerAdapter(filterOptions!!)
        rclOptions?.adapter = filterOptionsAdapter

        // Starts the first request as soon as the filters are built, without waiting for user
        // input.
        loadReportsOnline()
    }

    private fun initFromDateFilter(){
        // Picks the subtitle: today shows "Today", the day before shows "Yesterday", and any other
        // date shows as day, short month name and four-digit year. The same logic is repeated
        // inside the picker callback below.
        var subTitle:String?="Today"

        if(selectedFromDate!=null){
            subTitle=selectedFromDate?.toString("dd MMM yyyy")
        }


        if(selectedFromDate==LocalDate.now())
            subTitle="Today"

        if(selectedFromDate==LocalDate.now().minusDays(1))
            subTitle="Yesterday"

        this.fromDateHistoryOptionItem= HistoryOptionItem(fromDateLabel,subTitle, R.drawable.vc_access_time_24dp)
                .setID(HISTORY_OPTION_ITEM_FROM_DATE)
                .setOnOptionSelectedListener {
                    // calStart begins at today. It serves as the picker's latest allowed date and
                    // also receives the picked date in the callback.
                    val calStart = Calendar.getInstance()
                    calStart.time = LocalDate.now().toDate()

                    val calStartDate = Calendar.getInstance()
                    // calStartDate holds the currently selected From date, so the dialog opens on
                    // it.
                    selectedFromDate?.apply { calStartDate.time=this.toDate() }

                    val dpdStart = DatePickerDialog()
                    // The picker reports a zero-based month, matching Calendar.MONTH, so the value
                    // is set directly with no offset.
                    dpdStart.initialize({ _, year, monthOfYear, dayOfMonth ->
                        calStart.set(Calendar.YEAR, year)
                        calStart.set(Calendar.MONTH, monthOfYear)
                        calStart.set(Calendar.DATE, dayOfMonth)

                        // Converts the updated Calendar back to a LocalDate, dropping the time of
                        // day.
                        selectedFromDate=LocalDate.fromDateFields(calStart.time)

                        var subTitle:String?="Today"
                        if(selectedFromDate!=null){
                            subTitle=selectedFromDate?.toString("dd MMM yyyy")
                        }

                        if(selectedFromDate==LocalDate.now())
                            subTitle="Today"

                        if(selectedFromDate==LocalDate.now().minusDays(1))
                            subTitle="Yesterday"

                        fromDateHistoryOptionItem?.setSubTitle(subTitle)

                        // The option's subtitle was changed on the object itself, so the whole
                        // options list is redrawn to show it.
                        filterOptionsAdapter?.notifyDataSetChanged()

                        // Every date pick triggers a new request, which validate may reject.
                        loadReportsOnline()
                    }, calStartDate.get(Calendar.YEAR), calStartDate.get(Calendar.MONTH), calStartDate.get(Calendar.DAY_OF_MONTH))
                    // Prevents picking a From date later than today.
                    dpdStart.maxDate = calStart
                    dpdStart.accentColor=resources.getColor(R.color.uwanjani_theme_color)
                    // The tag is the current timestamp string, so each time the dialog is shown it
                    // gets a different tag.
                    dpdStart.show(fragmentManager, DateTime.now().toString())
                }
        filterOptions?.add(this.fromDateHistoryOptionItem as HistoryOptionItem)
    }

    private fun initToDateFilter(){
        var subTitle:String?="Today"

        if(selectedToDate!=null){
            subTitle=selectedToDate?.toString("dd MMM yyyy")
        }

        if(selectedToDate==LocalDate.now())
            subTitle="Today"

        if(selectedToDate==LocalDate.now().minusDays(1))
            subTitle="Yesterday"



        this.toDateHistoryOptionItem= HistoryOptionItem(toDateLabel,subTitle, R.drawable.vc_access_time_24dp)
                .setID(HISTORY_OPTION_ITEM_TO_DATE)
                .setOnOptionSelectedListener {
                    // The to date is limited to the range between the from date and today
                    val calEnd = Calendar.getInstance()
                    // calEnd begins at today but is moved to the From date on the next line when
                    // one is set; it then serves as the picker's earliest allowed date and
                    // receives the picked date.
                    calEnd.time = LocalDate.now().toDate()

                    selectedFromDate?.apply { calEnd.time=this.toDate() }

                    val calFrom = Calendar.getInstance()
                    // calFrom stays at today and is used as the picker's latest allowed date.
                    calFrom.time = LocalDate.now().toDate()

                    val calTo = Calendar.getInstance()
                    // The dialog opens on the current To date.
                    selectedToDate?.apply { calTo.time=this.toDate() }

                    val dpdEnd = DatePickerDialog()
                    dpdEnd.initialize({ _, year, monthOfYear, dayOfMonth ->
                        calEnd.set(Calendar.YEAR, year)
                        calEnd.set(Calendar.MONTH, monthOfYear)
                        calEnd.set(Calendar.DATE, dayOfMonth)

                        selectedToDate=LocalDate.fromDateFields(calEnd.time)

                        var subTitle:String?="Today"
                        if(selectedToDate!=null){
                            subTitle=selectedToDate?.toString("dd MMM yyyy")
                        }
                        if(selectedToDate==LocalDate.now())
                            subTitle="Today"

                        if(selectedToDate==LocalDate.now().minusDays(1))
                            subTitle="Yesterday"

                        toDateHistoryOptionItem?.setSubTitle(subTitle)

                        filterOptionsAdapter?.notifyDataSetChanged()

                        loadReportsOnline()
                    }, calTo.get(Calendar.YEAR), calTo.get(Calendar.MONTH), calTo.get(Calendar.DAY_OF_MONTH))
                    // The bounds are read when the dialog opens. If the From date is later moved
                    // past the To date, validate rejects the range instead.
                    dpdEnd.minDate = calEnd
                    dpdEnd.maxDate = calFrom
                    dpdEnd.accentColor=resources.getColor(R.color.uwanjani_theme_color)
                    dpdEnd.show(fragmentManager, DateTime.now().toString())
                }
        filterOptions?.add(this.toDateHistoryOptionItem as HistoryOptionItem)
    }

    /**
     * Registers this activity with SabianUtilities again before each load; the loading dialog
     * helpers used during the request take no activity argument.
     */
    fun loadReportsOnline(){
        SabianUtilities.setActivity(this)
        HistoryOnlineHandler().load()
    }
    /**
     * An inner class, so it reads and writes the activity's dates, user, tiles and history
     * directly.
     */
    inner class HistoryOnlineHandler{

        /**
         * Checks that both dates are set and that From is not later than To. The first failing
         * check shows a toast and stops the load.
         */
        private fun validate():Boolean{
            if(selectedFromDate==null){
                showMessage("Please select from date")
                return false
            }

            if(selectedToDate==null){
                showMessage("Please select to date")
                return false
            }

            // Both dates are known to be non-null here. For example, From set to today and To set
            // to yesterday gives compareTo 1, which is greater than 0, so the load is refused;
            // equal dates give 0 and pass.
            if(selectedFromDate?.compareTo(selectedToDate)!!>0){
                showMessage("From date must be earlier than the to date")
                return false
            }
            return true
        }

        /**
         * The request is only built and sent when validate returns true; otherwise nothing is sent
         * and the previous history is kept.
         */
        fun load(){
            val isFormValid=validate()
            if(!isFormValid)
                return
            // The listener shows a loading dialog before the request and hides it on both success
            // and error.
            val historyOnlineHandler=SabianOnlineHandler(this@HistoryActivity,DrarifenConfig.URL_HISTORY,object : SabianOnlineHandler.OnRequestListener{
                override fun onBeforeLoad() {
                    showLoadingDialog("Loading history. Please wait")
                }

                override fun onSuccessLoad(response: String) {
                    hideLoadingDialog()
                    try{
                        // Gson maps the response body onto SabianHistory; only JsonSyntaxException
                        // is caught below.
                        history=SabianUtilities.GetStandardGson().fromJson(response, SabianHistory::class.java)
                        setUpHistory()
                    }catch (failure:JsonSyntaxException){
                        WriteLog("Could not load history bro "+failure.message+" Response : "+response)
                        // On a parse failure, the toast shows the raw response text.
                        showMessage("Could not load history $response")
                    }
                }

                override fun onErrorLoad(title: String, errorResponse: String, statusCode: Int) {
                    hideLoadingDialog()
                    // Error toasts combine the title and the response body; the status code only
                    // goes to the log.
                    showMessage("$title : $errorResponse")
                    WriteLog("Could not load history bro $statusCode")
                }
            })

            val historyParams=HashMap<String,String>()
            // The string template turns a missing user or ID into the text "null".
            historyParams["UserID"]="${currentUser?.userID}"
            // validate has already ensured both dates are non-null, so these are ISO date strings.
            historyParams["dateTo"]=selectedToDate?.toString().toString()
            historyParams["dateFrom"]=selectedFromDate?.toString().toString()

            // Sends the user ID and date range as parameters with get.
            historyOnlineHandler.setParams(historyParams).get()
        }

        /**
         * Sets each tile's title to a list size from history: checkIns, checkOuts, surveys and
         * messages. Any missing list shows "0". These count fields are separate from the ...List
         * fields that the tiles hand over to the detail screens.
         */
        fun setUpHistory(){
            this@HistoryActivity.checkInHistoryItem?.setTitle(this@HistoryActivity.history?.checkIns?.size?.toString() ?: "0")
            this@HistoryActivity.checkOutHistoryItem?.setTitle(this@HistoryActivity.history?.checkOuts?.size?.toString() ?: "0")
            this@HistoryActivity.reportsHistoryItem?.setTitle(this@HistoryActivity.history?.surveys?.size?.toString() ?: "0")
            this@HistoryActivity.messagesHistoryItem?.setTitle(this@HistoryActivity.history?.messages?.size?.toString() ?: "0")

            this@HistoryActivity.historyAdapter?.notifyDataSetChanged()
        }

        /**
         * Every message is shown as a long toast.
         */
        private fun showMessage(message:String, isSuccess:Boolean=false){
            Toast.makeText(this@HistoryActivity,message,Toast.LENGTH_LONG).show()
        }
    }

    /**
     * IDs given to the option items and tiles through setID; each one is distinct.
     */
    companion object {
        private const val HISTORY_OPTION_ITEM_FROM_DATE=102
        private const val HISTORY_OPTION_ITEM_TO_DATE=103

        private const val HISTORY_ITEM_CHECKINS=201
        private const val HISTORY_ITEM_CHECKOUT=202
        private const val HISTORY_ITEM_SURVEYS=203
        private const val HISTORY_ITEM_MESSAGES=204
    }
}

// The views of the layout, looked up by id
private val HistoryActivity.tlb_SabianToolBar: androidx.appcompat.widget.Toolbar get() = findViewById(R.id.tlb_SabianToolBar)
/**
 * Each read calls findViewById again, so these lookups only work after setContentView has run in
 * onCreate.
 */
private val HistoryActivity.sct_HistoryProfileText: android.widget.TextView get() = findViewById(R.id.sct_HistoryProfileText)
private val HistoryActivity.sfi_HistoryProfileImage: android.widget.ImageView get() = findViewById(R.id.sfi_HistoryProfileImage)
private val HistoryActivity.rcl_HistoryList: RecyclerView get() = findViewById(R.id.rcl_HistoryList)
