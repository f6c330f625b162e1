/*
 * Shows a list of attendance records for a date range and attendance type. Closes at once with a
 * toast if no user is logged in. The type and the from and to dates come from intent extras. The
 * records come from the shared companion list attendanceHistoryList, which must be filled before
 * this activity starts and is copied into a local list for the adapter. Tapping a record opens a
 * map of its location and tapping its image opens the photo, both titled from checkType. An empty
 * list shows an error view in place of results. onCreate must read the extras and create the error
 * view before initElements, which parses the dates and may show that error.
 */
package com.drarifen.universal.dev2018.activities.history

import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drarifen.universal.R
import com.drarifen.universal.dev2018.activities.history.modals.HistoryImageModal
import com.drarifen.universal.dev2018.activities.history.modals.HistoryMapModal
import com.drarifen.universal.dev2018.adapters.history.HistoryAdapter
import com.drarifen.universal.dev2018.controls.SabianErrorView
import com.drarifen.universal.dev2018.controls.recyclerview.DrawerMarginDividerDecorator
import com.drarifen.universal.dev2018.helpers.DrarifenHelper
import com.drarifen.universal.dev2018.operations.NortatraOptions
import com.drarifen.universal.dev2018.structures.SabianAttendance
import com.drarifen.universal.dev2018.structures.SabianUser
import com.drarifen.universal.dev2018.utilities.DrarifenUtility
import com.drarifen.universal.dev2018.utilities.SabianUtilities


import org.joda.time.LocalDate

class HistoryAttendanceActivity : AppCompatActivity() {

    /**
     * Pairs each attendance kind with the title shown for it.
     */
    enum class ATTENDANCE(val title: String) {
        CHECKIN("Check In"),
        CHECKOUT("Check Out")
    }

    private var parameterFromDate: String? = null
    private var parameterToDate: String? = null
    private var parameterAttendanceType: String? = null
    /**
     * Filled from attendanceHistoryList and handed to HistoryAdapter; its element type is Any, so
     * the adapter gets an untyped list.
     */
    private val attendanceList = ArrayList<Any>()

    private var currentUser: SabianUser? = null
    private var adapter: HistoryAdapter? = null

    private var savedInstance: Bundle? = null
    private var errorView: SabianErrorView? = null
    private var rclAttendance: RecyclerView? = null

    companion object {
        const val PARAM_FROM_DATE = "FromDate"
        const val PARAM_TO_DATE = "ToDate"
        const val PARAM_ATTENDANCE_TYPE = "AttendanceType"
        /**
         * Shared by every instance through the companion object; whatever it holds when
         * initElements runs is what the screen lists.
         */
        var attendanceHistoryList = ArrayList<SabianAttendance>()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Kept so the map modal can be given this bundle when its map is set up.
        savedInstance = savedInstanceState
        DrarifenHelper.initPreferences(applicationContext)

        // if a user is not logged in, close the page
        if (!DrarifenHelper.userIsLoggedIn()) {
            Toast.makeText(this, "Please log in to continue", Toast.LENGTH_LONG).show()
            // Returning before setContentView skips all the setup below, so nothing else runs for
            // a user who is not logged in.
            finish()
            return
        }

        // get the currently logged in user
        currentUser = DrarifenHelper.getCurrentUser()

        setContentView(R.layout.activity_history_attendance)
        // Order matters: initElements parses the dates read by initArgs and uses the error view
        // made by initErrorView.
        initArgs()
        initErrorView()
        dev2018Init()
        initElements()
    }

    /**
     * Initialize error view used to show error messages to the user on the page
     */
    private fun initErrorView() {
        errorView = SabianErrorView(this)
        errorView?.setShowRetryButton(false)
        // The error view is shown inside this container.
        errorView?.setParentContainer(ll_HistoryActivityAttendanceContainer)
    }

    private fun initArgs() {
        val extras = intent.extras
        if (extras != null) {
            // Each extra is copied only if present, so a missing one leaves its field null.
            val fromDate = extras.getString(PARAM_ATTENDANCE_TYPE)
            if (fromDate != null) {
                parameterAttendanceType = fromDate
            }

            val fd = extras.getString(PARAM_FROM_DATE)
            if (fd != null) {
                parameterFromDate = fd
            }

            val td = extras.getString(PARAM_TO_DATE)
            if (td != null) {
                parameterToDate = td
            }

        }
    }


    /**
     * Prepare 2018 Dev version of the app
     * init utility
     */
    private fun dev2018Init() {
        // Initialize shared preferences
        DrarifenHelper.initPreferences(applicationContext)
        // Initialize utility
        DrarifenUtility.init(this)
        // Init settings
        NortatraOptions.init(applicationContext)
    }

    private fun initElements() {
        val ab = supportActionBar

        if (ab != null) {
            // With no type extra, %s prints null, giving the title "History : null".
            ab.title = String.format("History : %s", parameterAttendanceType)
        }

        // format dates
        val fromDate = LocalDate.parse(parameterFromDate)
        val toDate = LocalDate.parse(parameterToDate)
        sct_HistoryAttendanceTitle.text = String.format("From %s to %s", fromDate.toString("dd MMM YYYY"), toDate.toString("dd MMM YYYY"))

        // Copies the shared list's current contents into the local list; later changes to the
        // shared list are not copied.
        attendanceList.addAll(attendanceHistoryList)

        adapter = HistoryAdapter(attendanceList)

        adapter?.setOnAttendanceClickAction (listener@{
            // The modal is shown first, and only then is its map set up with this activity and the
            // saved bundle.
            val modal = HistoryMapModal(this, it)
            // A checkType of 1 is titled Check In, and any other value is titled Check Out.
            modal.setTitle(String.format("%s Location", if (it.checkType == 1) "Check In" else "Check Out"))
            modal.show()
            modal.initializeMap(this, savedInstance)
        })

        adapter?.setOnAttendanceImageClickAction (listener@{
            val modal = HistoryImageModal(this, it)
            modal.setTitle(String.format("%s Photo", if (it.checkType == 1) "Check In" else "Check Out"))
            modal.show()
        })

        rclAttendance = rcl_HistoryAttendanceList
        val manager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rclAttendance?.layoutManager = manager
        rclAttendance?.addItemDecoration(DrawerMarginDividerDecorator(this, R.drawable.messages_divider))

        rclAttendance?.adapter = adapter

        // The list is still attached when empty; the error view then shows the "0 records found"
        // message.
        if (attendanceList.isEmpty()) {
            showErrorMessage("0 records found", "No records found that match your search criteria")
        }
    }

    /**
     * Display an error message
     */
    private fun showErrorMessage(title: String, message: String) {
        // If the error view cannot show the message, it is shown as a plain message instead and
        // the failure is logged.
        try {
            errorView?.setErrorTitle(title)
            errorView?.setErrorSubTitle(message)
            errorView?.showError()
        } catch (ex: Exception) {
            SabianUtilities.DisplayMessage(this, "$title : $message")
            SabianUtilities.WriteLog("Could not display error as requested ${ex.message}")
            ex.printStackTrace()
        }

    }

    private fun hideErrorMessage() {
        // The !! throws if errorView is null, so this must only run after initErrorView.
        if (errorView?.isOpen()!!) {
            errorView?.hideError()
        }
    }

}

// The views of the layout, looked up by id
private val HistoryAttendanceActivity.ll_HistoryActivityAttendanceContainer: android.view.ViewGroup get() = findViewById(R.id.ll_HistoryActivityAttendanceContainer)
/**
 * Like the getter above, each read calls findViewById again and needs setContentView to have run.
 */
private val HistoryAttendanceActivity.sct_HistoryAttendanceTitle: android.widget.TextView get() = findViewById(R.id.sct_HistoryAttendanceTitle)
private val HistoryAttendanceActivity.rcl_HistoryAttendanceList: RecyclerView get() = findViewById(R.id.rcl_HistoryAttendanceList)
