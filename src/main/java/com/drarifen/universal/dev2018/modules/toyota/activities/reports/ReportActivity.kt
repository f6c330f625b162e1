/*
 * Shows the logged-in user a yearly conversion-rate report as a six-column grid: a header row,
 * then one row per month. onCreate checks the login, then builds the toolbar, the profile header,
 * the year filter and the grid, in that order. Building the filter also starts the first request,
 * which sends UserID, CompanyID and Year. A successful response replaces report and rebuilds the
 * grid through initHistoryItems. Picking a year in the modal updates selectedYear and repeats the
 * request, so report and selectedYear are the state that the filter, the request and the grid
 * share.
 */
package com.drarifen.universal.dev2018.modules.toyota.activities.reports

import com.drarifen.universal.dev2018.modules.toyota.ToyotaConfig

import android.os.Bundle
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drarifen.universal.R
import com.drarifen.universal.dev2018.adapters.history.HistoryItemRecyclerAdapter
import com.drarifen.universal.dev2018.adapters.history.models.HistoryOptionItem
import com.drarifen.universal.dev2018.adapters.history.models.ProductHistoryItem
import com.drarifen.universal.dev2018.controls.SabianToast
import com.drarifen.universal.dev2018.controls.SpannedLayoutManager
import com.drarifen.universal.dev2018.controls.picasso.CircleImageTransform
import com.drarifen.universal.dev2018.controls.recyclerview.DrawerMarginDividerDecorator
import com.drarifen.universal.dev2018.controls.texts.SabianCondensedText
import com.drarifen.universal.dev2018.helpers.DrarifenHelper
import com.drarifen.universal.dev2018.modals.SabianListModal
import com.drarifen.universal.dev2018.modules.toyota.structures.ConversionRateHistory
import com.drarifen.universal.dev2018.operations.online.SabianOnlineHandler
import com.drarifen.universal.dev2018.structures.SabianUser
import com.drarifen.universal.dev2018.utilities.SabianUtilities
import com.google.gson.JsonSyntaxException
import com.squareup.picasso.Picasso

import org.joda.time.LocalDate
import java.util.Locale

/**
 * Until a response arrives, the grid is drawn from an empty report, so every month shows zeros.
 */
class ReportActivity : AppCompatActivity() {
    private var rclOptions: RecyclerView? = null
    private var historyAdapter: HistoryItemRecyclerAdapter? = null
    private var filterOptionsAdapter: HistoryItemRecyclerAdapter? = null
    /**
     * Filled in initHistoryFilters before the adapter wraps it, which is why it can be
     * force-unwrapped there.
     */
    private var filterOptions: ArrayList<Any>? = null
    /**
     * Rebuilt from scratch on each initHistoryItems call; its first six entries are always the
     * header cells.
     */
    private var content: ArrayList<Any> = ArrayList()
    private var currentUser: SabianUser? = null
    private var yearHistoryOptionItem: HistoryOptionItem? = null
    private var yearLabel = "Year"

    private var toDateHistoryOptionItem: HistoryOptionItem? = null

    /**
     * Starts at the current year; it is shown as the filter subtitle and sent as the Year
     * parameter.
     */
    private var selectedYear: Int = LocalDate.now().year
    /**
     * Starts as an empty ConversionRateHistory, and the success handler falls back to another
     * empty one when parsing yields null, so initHistoryItems can dereference it.
     */
    private var report: ConversionRateHistory? = ConversionRateHistory()



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SabianUtilities.setActivity(this)
        // Without a logged-in user the activity finishes before setContentView, so none of the
        // view setup below runs.
        if (!DrarifenHelper.userIsLoggedIn()) {
            Toast.makeText(this, "Please log in to continue", Toast.LENGTH_SHORT).show()
            this.finish()
            return
        }
        setContentView(R.layout.toyota_activity_reports)
        currentUser = DrarifenHelper.getCurrentUser()

        // The header reads currentUser set above, and initHistoryFilters fires the request before
        // initHistoryItems draws the initial empty grid.
        initToolbar()
        initHeader()
        initHistoryFilters()
        initHistoryItems()

    }

    private fun initToolbar(){
        setSupportActionBar(findViewById<Toolbar>(R.id.tlb_SabianToolBar))
        findViewById<Toolbar>(R.id.tlb_SabianToolBar).setNavigationIcon(R.drawable.ic_arrow_back_white_18dp)
        findViewById<Toolbar>(R.id.tlb_SabianToolBar).setNavigationOnClickListener {
            onBackPressed()
        }

        supportActionBar?.title = "Report"
    }

    private fun initHeader(){
        // A null currentUser leaves the name empty; the photo is loaded only when photoUrl is
        // non-null.
        findViewById<SabianCondensedText>(R.id.sct_HistoryProfileText).text = currentUser?.names


        currentUser?.photoUrl?.let {
            Picasso.get()
                .load(it)
                .centerCrop().fit()
                .transform(CircleImageTransform())
                .into(findViewById<ImageView>(R.id.sfi_HistoryProfileImage))
        }
    }

    private fun initHistoryFilters(){
        rclOptions = findViewById(R.id.rcl_HistorySelectOptions)
        val layoutManager = SpannedLayoutManager(this, 0, false)
        rclOptions?.layoutManager = layoutManager

        filterOptions = ArrayList()

        // The year item has to be in filterOptions before the adapter is created below, because
        // nothing notifies the adapter of later additions.
        this.initYearDateFilter()

        filterOptionsAdapter = HistoryItemRecyclerAdapter(filterOptions!!)
        rclOptions?.adapter = filterOptionsAdapter

        // The first load uses selectedYear, which is still the current year at this point.
        loadReportsOnline()
    }

    private fun initYearDateFilter(){

        // The year choices are computed from this date, captured once when the filter is built,
        // not when the modal opens.
        val now = LocalDate.now()
        val year = now.year
        yearHistoryOptionItem = HistoryOptionItem(this.yearLabel, selectedYear.toString(), R.drawable.vc_access_time_24dp)
            .setID(HISTORY_OPTION_ITEM_YEAR)
            .setOnOptionSelectedListener(object: HistoryOptionItem.OnOptionSelectedListener{
                override fun onSelect(item: HistoryOptionItem) {
                    val modal = SabianListModal(this@ReportActivity)
                    modal.setTitle("Select Year").setEnableSearch(false)

                    // Current year followed by the five years before it
                    modal.addListItem(SabianListModal.ListItem(year, year.toString()))
                    // If now is year Y, the modal lists Y, Y-1 … Y-5: six entries in all, newest
                    // first.
                    for(i in 1..5){
                        val year = now.minusYears(i).year
                        modal.addListItem(SabianListModal.ListItem(year, year.toString()))
                    }

                    modal.setOnListItemSelectedListener(object: SabianListModal.OnListItemSelectedListener {
                        override fun onSelect(item: SabianListModal.ListItem, modal: SabianListModal) {
                            // Each list item's id was set to its year, so converting it back gives
                            // the selected year directly.
                            selectedYear = item.id.toInt()
                            yearHistoryOptionItem?.setSubTitle(selectedYear.toString())
                            // Refreshing the filter adapter makes the chip show the new subtitle
                            // before the report for that year is fetched.
                            filterOptionsAdapter?.notifyDataSetChanged()
                            loadReportsOnline()
                        }
                    })
                    modal.show()
                }
            })


        filterOptions?.add(yearHistoryOptionItem!!)
    }

    private fun initHistoryItems(){
        val recyclerView = findViewById<RecyclerView>(R.id.rcl_HistoryList)
        recyclerView.addItemDecoration(
            DrawerMarginDividerDecorator(this, R.drawable.sabian_list_divider))
        // One row per month with six columns, matching the header items below
        val gridLayoutManager = GridLayoutManager(SabianUtilities.getContext(), 6)

        recyclerView.layoutManager = gridLayoutManager

        // A fresh list and, further down, a fresh adapter replace the old ones, so a rebuilt grid
        // never shows rows from a previous year.
        this.content = ArrayList()

        // The true flag marks header cells; six of them fill the first row of the six-column grid.
        content.add(ProductHistoryItem("Month", true))
        content.add(ProductHistoryItem("Showroom", true))
        content.add(ProductHistoryItem("Quotation", true))
        content.add(ProductHistoryItem("Order Intake", true))
        content.add(ProductHistoryItem("CR (Quotation)", true))
        content.add(ProductHistoryItem("CR (Showroom)", true))


        // Entries are grouped by the English short month name of their time, so an entry with a
        // null time matches no month and is left out.
        for(month in arrayOf("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec")){
            val orderList = this.report!!.orders.filter { it.time?.toString("MMM", Locale.ENGLISH) == month }
            val quotationList = this.report!!.quotation.filter { it.time?.toString("MMM", Locale.ENGLISH) == month }
            val showRoomList = this.report!!.showRoom.filter { it.time?.toString("MMM", Locale.ENGLISH) == month }

            // Counts are the sum of total across every entry that falls in the month.
            var orderCount = 0
            for(conversionRate in orderList){
                orderCount += conversionRate.total
            }
            var quotationCount = 0
            for(conversionRate in quotationList){
                quotationCount += conversionRate.total
            }
            var showRoomCount = 0
            for(conversionRate in showRoomList){
                showRoomCount += conversionRate.total
            }

            // The ratio is the mean of the month's ratio values: entries 0.5 and 0.7 give 0.6. An
            // empty month gives the Int 0, which prints as "0" rather than "0.0".
            val quotationRatio = if(quotationList.isEmpty()) 0 else quotationList.sumByDouble { it.ratio.toDouble() }.div(quotationList.size)
            val showRoomRatio = if(showRoomList.isEmpty()) 0 else showRoomList.sumByDouble { it.ratio.toDouble() }.div(showRoomList.size)

            // Each month adds six cells, in the same order as the header row.
            content.add(ProductHistoryItem(month))
            content.add(ProductHistoryItem(showRoomCount.toString()))
            content.add(ProductHistoryItem(quotationCount.toString()))
            content.add(ProductHistoryItem(orderCount.toString()))
            content.add(ProductHistoryItem(quotationRatio.toString()))
            content.add(ProductHistoryItem(showRoomRatio.toString()))
        }


        historyAdapter = HistoryItemRecyclerAdapter(content)
        recyclerView.adapter = historyAdapter




    }

    /**
     * Called on creation and after every year change; each call builds a new handler that reads
     * the current selectedYear.
     */
    fun loadReportsOnline(){
        SabianUtilities.setActivity(this)
        HistoryOnlineHandler().load()
    }


    /**
     * An inner class, so it can read currentUser and selectedYear and write report on the
     * activity.
     */
    inner class HistoryOnlineHandler {

        private fun validate(): Boolean{
            return true
        }




        fun load(){
            if(!validate()) return

            val form = HashMap<String, String>()
            // If currentUser is null, toString sends the literal text "null" for these fields.
            form.put("UserID", currentUser?.userID.toString())
            form.put("CompanyID", currentUser?.companyID.toString())
            form.put("Year", selectedYear.toString())

            SabianOnlineHandler(this@ReportActivity,
                ToyotaConfig.URL_CONVERSION_RATE,
                object : SabianOnlineHandler.OnRequestListener {
                    override fun onBeforeLoad() {
                        // The loading dialog is hidden again in both the success and error
                        // callbacks.
                        SabianUtilities.showLoadingDialog("Loading history. Please wait")
                        SabianUtilities.WriteLog("Params being sent are " + SabianUtilities.GetStandardGson().toJson(form))
                    }

                    override fun onSuccessLoad(response: String) {
                        SabianUtilities.hideLoadingDialog()
                        try {
                            // If parsing throws JsonSyntaxException, report keeps its previous
                            // value and the grid is not rebuilt.
                            report = SabianUtilities.GetStandardGson().fromJson(response, ConversionRateHistory::class.java) ?: ConversionRateHistory()
                            SabianUtilities.WriteLog("The ratio report is $response")
                            setUpHistory()
                        } catch (error: JsonSyntaxException) {
                            SabianUtilities.WriteLog("Could not load history bro ${error.message} Response : $response")
                            showMessage("Could not load history $response")
                        }
                    }

                    override fun onErrorLoad(title: String, errorResponse: String, statusCode: Int) {
                        SabianUtilities.hideLoadingDialog()
                        showMessage("$title : $errorResponse")
                        SabianUtilities.WriteLog("Could not load history bro $statusCode")
                    }
                }).setParams(form).get()
        }


        /**
         * The grid is rebuilt from the report just stored.
         */
        fun setUpHistory(){
            this@ReportActivity.initHistoryItems()
        }

        /**
         * success defaults to false, and every call in this class relies on that default, so
         * messages always use the error style.
         */
        private fun showMessage(message: String, success: Boolean = false){
            SabianUtilities.DisplayMessage(this@ReportActivity, message, if(success) SabianToast.MessageType.SUCCESS else SabianToast.MessageType.ERROR)
        }
    }

    companion object {
        /**
         * Id given to the year filter item.
         */
        private const val HISTORY_OPTION_ITEM_YEAR = 102
    }

}
