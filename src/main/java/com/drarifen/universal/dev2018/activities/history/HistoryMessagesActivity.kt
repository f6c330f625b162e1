/*
 * Shows a read-only list of messages for a date range, and only to a logged-in user. onCreate
 * checks the login first, then reads the from/to date extras, sets up the shared helpers and the
 * error view, and finally fills the RecyclerView from the companion's messagesList. That list must
 * already hold the messages when the activity starts. Its items are copied into a local list that
 * is handed to HistoryAdapter, and an empty result is shown through the error view instead of a
 * blank screen.
 */
package com.drarifen.universal.dev2018.activities.history

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drarifen.universal.R
import com.drarifen.universal.dev2018.adapters.history.HistoryAdapter
import com.drarifen.universal.dev2018.controls.SabianErrorView
import com.drarifen.universal.dev2018.controls.recyclerview.DrawerMarginDividerDecorator
import com.drarifen.universal.dev2018.controls.texts.SabianCondensedText
import com.drarifen.universal.dev2018.helpers.DrarifenHelper
import com.drarifen.universal.dev2018.operations.NortatraOptions
import com.drarifen.universal.dev2018.structures.SabianMessage
import com.drarifen.universal.dev2018.structures.SabianUser
import com.drarifen.universal.dev2018.utilities.DrarifenUtility
import com.drarifen.universal.dev2018.utilities.SabianUtilities

import org.joda.time.LocalDate

class HistoryMessagesActivity : AppCompatActivity() {
    companion object {
        /**
         * Lives in the companion, so it outlives any one activity instance. initElements copies it
         * once, so later changes to it do not reach the adapter's list.
         */
        var messagesList = ArrayList<SabianMessage>()

        const val PARAM_FROM_DATE = "FromDate"
        const val PARAM_TO_DATE = "ToDate"
    }

    private var currentUser: SabianUser? = null
    private var errorView: SabianErrorView? = null
    private var parameterFromDate: String? = null
    private var parameterToDate: String? = null

    private var adapter: HistoryAdapter? = null

    private var rclMessages: RecyclerView? = null

    /**
     * Holds a copy of messagesList's items, and this list, not messagesList, is what the adapter
     * displays.
     */
    private val messageItems: ArrayList<Any> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        DrarifenHelper.initPreferences(applicationContext)

        // Finishing and returning here skips setContentView, so no view lookups run for a
        // logged-out user.
        if (!DrarifenHelper.userIsLoggedIn()) {
            Toast.makeText(this, "Please log in to continue", Toast.LENGTH_LONG).show()
            finish()
            return
        }

        currentUser = DrarifenHelper.getCurrentUser()

        setContentView(R.layout.activity_history_messages)

        // Order matters here: the dates must be read before initElements parses them, and the
        // error view must exist before initElements can call showErrorMessage for an empty list.
        initArgs()
        dev2018Init()
        initErrorView()
        initElements()
    }

    private fun initArgs() {
        // If the extras or either key are missing, the matching date field stays null.
        val parameters = intent.extras
        if (parameters != null) {
            var value = parameters.getString(PARAM_FROM_DATE)
            if (value != null) {
                parameterFromDate = value
            }
            value = parameters.getString(PARAM_TO_DATE)
            if (value != null) {
                parameterToDate = value
            }
        }
    }

    private fun initErrorView() {
        errorView = SabianErrorView(this)
        errorView?.showRetryButton = false
        errorView?.parentContainer = findViewById<LinearLayout>(R.id.ll_HistoryActivityMessagesContainer)
    }

    private fun dev2018Init() {

        DrarifenHelper.initPreferences(applicationContext)

        DrarifenUtility.init(this)
        NortatraOptions.init(applicationContext)
    }

    private fun initElements() {
        supportActionBar?.title = String.format("History : %s", "Messages")

        // The extras are expected as text that the Joda LocalDate parser accepts, such as ISO
        // year-month-day, and the title then shows them as day, short month name and year.
        val fromDate = LocalDate.parse(parameterFromDate)
        val toDate = LocalDate.parse(parameterToDate)
        val fromToDate = findViewById<SabianCondensedText>(R.id.sct_HistoryMessagesTitle)
        fromToDate.text = String.format("From %s to %s", fromDate.toString("dd MMM YYYY"), toDate.toString("dd MMM YYYY"))

        messageItems.addAll(messagesList)

        adapter = HistoryAdapter(messageItems)

        rclMessages = findViewById(R.id.rcl_HistoryMessagesList)
        rclMessages?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rclMessages?.addItemDecoration(DrawerMarginDividerDecorator(this, R.drawable.messages_divider))
        rclMessages?.adapter = adapter

        // An empty copy shows a "0 records found" error over the messages container instead of an
        // empty list.
        if (messageItems.isEmpty()) {
            showErrorMessage("0 records found", "No records found that match your search criteria")
            SabianUtilities.WriteLog("Message list size is empty. Showing empty error message")
        }
        else {
            SabianUtilities.WriteLog("Message list size is not empty")
        }
    }

    private fun showErrorMessage(title : String, message : String) {
        // If errorView is null, the safe calls do nothing. If showing the error throws, the same
        // title and message are shown through DisplayMessage and the exception is logged.
        try {
            errorView?.errorTitle = title
            errorView?.errorSubTitle = message
            errorView?.showError()
        }
        catch (ex : Exception) {
            SabianUtilities.DisplayMessage(this, title + " : " + message)
            SabianUtilities.WriteLog("Could not display error as requested " + ex.message)
            ex.printStackTrace()
        }
    }

    private fun hideErrorMessage() {
        // Hides the error only when the view reports that it is open.
        if (errorView?.isOpen!!) {
            errorView?.hideError()
        }
    }

}
