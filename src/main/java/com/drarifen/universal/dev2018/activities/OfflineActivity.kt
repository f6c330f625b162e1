/*
 * Shows how many actions of each kind (check ins, check outs, reports, messages) are waiting
 * offline and lets the user push them to the server through DrarifenSyncService. The list is
 * rebuilt from stored counts on every start, and the sync button appears only when some count is
 * above zero. A press starts the service with an upload action, and the activity binds to the same
 * service while it is visible. A listener set on the bound service drives the button text and
 * enabled state and resets the counters when the upload succeeds. onStop clears that listener and
 * unbinds.
 */
package com.drarifen.universal.dev2018.activities

import com.drarifen.universal.dev2018.DrarifenConfig

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.database.DatabaseUtils
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.view.Menu
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.drarifen.universal.R
import com.drarifen.universal.dev2018.adapters.offline.OfflineAdapter
import com.drarifen.universal.dev2018.adapters.offline.models.OfflineItem
import com.drarifen.universal.dev2018.broadcasters.ActionHelpers
import com.drarifen.universal.dev2018.broadcasters.ActionOfflineDataListLoad
import com.drarifen.universal.dev2018.controls.recyclerview.DrawerMarginDividerDecorator
import com.drarifen.universal.dev2018.controls.recyclerview.SabianFlexibleScrollLayoutManager
import com.drarifen.universal.dev2018.database.DrarifenDatabase
import com.drarifen.universal.dev2018.helpers.DrarifenHelper
import com.drarifen.universal.dev2018.helpers.DrarifenMenuHelper
import com.drarifen.universal.dev2018.helpers.DrarifenOfflineHelper
import com.drarifen.universal.dev2018.operations.NortatraOptions
import com.drarifen.universal.dev2018.services.DrarifenServices
import com.drarifen.universal.dev2018.services.DrarifenSyncService
import com.drarifen.universal.dev2018.structures.SabianUser
import com.drarifen.universal.dev2018.utilities.DrarifenUtility
import com.drarifen.universal.dev2018.utilities.SabianUtilities


import java.util.Collections

class OfflineActivity : AppCompatActivity() {

    //region Initialization variables

    private var pageHasStarted = false
    /**
     * Loaded in onCreate only after the login check passes. It stays null if the user is not
     * logged in, but then the activity finishes at once.
     */
    private var currentUser: SabianUser? = null

    //region Online sync engine

    private var syncService: DrarifenSyncService? = null
    /**
     * Set true in onServiceConnected and false again on disconnect or in onStop.
     */
    private var syncServiceBound = false
    /**
     * Built in initElements during onStart, before the bind call in the same onStart, and later
     * passed to unbindService in onStop.
     */
    private var syncServiceConnection: ServiceConnection? = null

    //endregion

    //endregion

    //region Adapter elements

    private var offlineItems: ArrayList<OfflineItem> = ArrayList()
    /**
     * Wraps the same offlineItems list. Changes made through updateOfflineItem show only after
     * notifyDataSetChanged is called.
     */
    private var offlineAdapter : OfflineAdapter? = null

    /**
     * Row IDs, one per offline category. updateOfflineItem uses them to find a row after a sync,
     * so each must stay distinct.
     */
    private val OFFLINE_CHECK_IN_ID = 1000L
    private val OFFLINE_CHECK_OUT_ID = 2000L
    private val OFFLINE_SURVEYS_ID = 3000L
    private val OFFLINE_MESSAGES_ID = 4000L

    //endregion

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The helpers are set up before the login check because that check and the counts read
        // later go through them.
        DrarifenHelper.initPreferences(this.applicationContext)
        DrarifenOfflineHelper.init(this.applicationContext)
        DrarifenUtility.init(this)

        // A user who is not logged in gets a toast and the activity closes before any layout is
        // set. The return keeps the view lookups below from running against an empty content view.
        if(!DrarifenHelper.userIsLoggedIn()) {
            Toast.makeText(this, "Please log in to continue", Toast.LENGTH_LONG).show()
            this.finish()
            return
        } else {
            currentUser = DrarifenHelper.getCurrentUser()
        }

        setContentView(R.layout.activity_offline_activity)

        // Vertical scrolling is turned off on the list, so it shows its fixed four rows in place.
        val layoutManager = SabianFlexibleScrollLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        layoutManager.setCanScrollVertically(false)


        rcl_OfflineItems.layoutManager = layoutManager
        rcl_OfflineItems.addItemDecoration(DrawerMarginDividerDecorator(this, R.drawable.messages_divider))
    }

    /**
     * Initializes the default state for essential variables for the app.
     */
    private fun dev2018Init() {
        // Marks the notifications menu entry as current and prepares the option helpers. It runs
        // on each onStart, before the elements are built.
        DrarifenMenuHelper.init(this)
        DrarifenMenuHelper.initMenu()
        DrarifenMenuHelper.setCurrentMenuID("menu_notifs")
        DrarifenUtility.init(this)
        NortatraOptions.init(this.applicationContext)
    }

    /**
     * This will initalize the UI elements on the page.
     */
    private fun initElements() {

        sct_Dev2018NotificationsSupport.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // Opens the contacts URL from DrarifenConfig in whatever app handles ACTION_VIEW
                // for it.
                val openSupportPageIntent = Intent(Intent.ACTION_VIEW, Uri.parse(DrarifenConfig.URL_CONTACTS))
                startActivity(openSupportPageIntent)
            }
        })
        // The order matters: the sync button reads the counts from the list built here, and the
        // connection must exist before onStart binds with it.
        initOfflineItems()

        initSyncButton()

        initSyncServiceConnection()
    }

    /**
     * Initializes the offline items list
     */
    private fun initOfflineItems() {

        // A fresh list on each start, so counts reflect whatever was queued or synced while the
        // activity was stopped.
        offlineItems = ArrayList()

        val checkInNumber = DrarifenOfflineHelper.getOfflineActionCount("CheckIn")
        val checkOutNumber = DrarifenOfflineHelper.getOfflineActionCount("CheckOut")
        val messagesNumber = DrarifenOfflineHelper.getOfflineActionCount("Message")
        val drarifenDatabase = DrarifenDatabase.getInstance(this.applicationContext)
        // Survey replies are counted straight from the queued questions table, while the other
        // three counts come from DrarifenOfflineHelper.
        val surveysNumber = DatabaseUtils.queryNumEntries(drarifenDatabase.writableDatabase, "Dev2018_QueuedQuestions", null, null)


        // Any category with a pending count above zero is marked DANGER, otherwise NORMAL. For
        // example, 2 queued check ins give a DANGER row showing 2, and 0 messages give a NORMAL
        // row.
        val checkInItem = OfflineItem()
                .setCounter(checkInNumber)
                .setOfflineType(if (checkInNumber > 0L) OfflineItem.OFFLINE_TYPE.DANGER else OfflineItem.OFFLINE_TYPE.NORMAL)
                .setIcon(R.drawable.vc_check_in_24dp)
                .setText("Check Ins")
                .setID(OFFLINE_CHECK_IN_ID)

        val checkOutItem = OfflineItem()
                .setCounter(checkOutNumber)
                .setOfflineType(if (checkOutNumber > 0L) OfflineItem.OFFLINE_TYPE.DANGER else OfflineItem.OFFLINE_TYPE.NORMAL)
                .setIcon(R.drawable.vc_check_in_24dp)
                .setText("Check Outs")
                .setID(OFFLINE_CHECK_OUT_ID)

        val surveysItem = OfflineItem()
                .setCounter(surveysNumber)
                .setOfflineType(if (surveysNumber > 0L) OfflineItem.OFFLINE_TYPE.DANGER else OfflineItem.OFFLINE_TYPE.NORMAL)
                .setIcon(R.drawable.vc_edit_white)
                .setText("Reports")
                .setID(OFFLINE_SURVEYS_ID)

        val messagesItem = OfflineItem()
                .setCounter(messagesNumber)
                .setOfflineType(if (messagesNumber > 0L) OfflineItem.OFFLINE_TYPE.DANGER else OfflineItem.OFFLINE_TYPE.NORMAL)
                .setIcon(R.drawable.vc_message_24dp)
                .setText("Messages")
                .setID(OFFLINE_MESSAGES_ID)

        offlineItems.add(checkInItem)
        offlineItems.add(checkOutItem)
        offlineItems.add(surveysItem)
        offlineItems.add(messagesItem)

        ActionHelpers.init()
        // Sends the freshly built list to the offline data list action with the OFFLINE_LOAD_LIST
        // type before the adapter is attached.
        ActionHelpers.getActionOfflineDataListLoad().trigger(ActionOfflineDataListLoad.buildPayload().setLoadType(ActionOfflineDataListLoad.OFFLINE_LOAD_LIST).setOfflineItems(offlineItems).setActivity(this))

        offlineAdapter = OfflineAdapter(offlineItems)
        rcl_OfflineItems.adapter = offlineAdapter
    }

    /**
     * Sets a new counter on one row and recomputes its DANGER or NORMAL state the same way
     * initOfflineItems does. The row is found by indexOf with a probe item built from the ID, so
     * the match depends on how OfflineItem defines equality. An unknown ID changes nothing. The
     * adapter is not notified here.
     */
    fun updateOfflineItem(itemId: Long, counter: Long) {
        val itemIndex = offlineItems.indexOf(OfflineItem(itemId))
        if(itemIndex > -1) {
            val item = offlineItems[itemIndex]
            item.setCounter(counter).setOfflineType(if (counter > 0L) OfflineItem.OFFLINE_TYPE.DANGER else OfflineItem.OFFLINE_TYPE.NORMAL)
            offlineItems[itemIndex] = item
        }
    }

    private fun initSyncButton() {

        // Picks the row with the largest counter by comparing the counters' difference. Counts of
        // 0, 3, 0 and 1 give the row with 3, so the button shows. If all four are 0, the button is
        // gone. The list always holds the four rows built above.
        val maxLoad: OfflineItem? = Collections.max(offlineItems) { item, item1 -> item.getCounter().toInt() - item1.getCounter().toInt() }
        if(maxLoad != null && maxLoad.getCounter() > 0L) {
            // there is stuff to process
            btn_OfflineSync.visibility = View.VISIBLE
        } else {
            // nothing to process
            btn_OfflineSync.visibility = View.GONE
        }

        btn_OfflineSync.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Without a network, only an alert is shown and no service is started.
                if(!SabianUtilities.IsNetworkOn(this@OfflineActivity)) {
                    SabianUtilities.showAlert(this@OfflineActivity, "No internet connectivity", "Please check your internet connection and try again", "Close", null, null, null)
                    return
                }

                val intent = Intent(this@OfflineActivity, DrarifenSyncService::class.java)
                // This action string tells DrarifenSyncService to run the online upload. The
                // upload keeps running in the service after the activity closes.
                intent.action = "OnlineUploadSync"
                DrarifenServices.startService(applicationContext, intent)
                SabianUtilities.showAlert(this@OfflineActivity, getString(R.string.offline_data_bg_alert_title), getString(R.string.offline_data_bg_alert_message), "Close", object: View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Closing the alert sends the user to HomeActivity and ends this screen.
                        // Any result then reaches this screen only if it is bound again.
                        this@OfflineActivity.startActivity(Intent(this@OfflineActivity, HomeActivity::class.java))
                        this@OfflineActivity.finish()
                    }
                }, null, null)
            }
        })

    }

    //region Online sync service connector utilites

    /**
     * Initialize online sync service connecetion to this activity
     */
    private fun initSyncServiceConnection() {
        // init the syncServiceConnection first and then start the service to sync. Followed up by binding to it so that when the sync is running we can track it and show it's progress on the page.
        syncServiceConnection = object: ServiceConnection {
            override fun onServiceConnected(name: ComponentName, service: IBinder) {
                // The cast assumes DrarifenSyncService returns its own SyncBinder from onBind; any
                // other binder throws ClassCastException here.
                val binder = service as DrarifenSyncService.SyncBinder
                syncService = binder.getService()
                syncServiceBound = true
                SabianUtilities.WriteLog("Online sync service connected")

                // When the connection arrives, the button is synced with the service's current
                // state. If an upload is already running, for example one started before the user
                // left and came back, it stays disabled with the progress text.
                if(syncServiceBound) {
                    if(syncService != null) {
                        if(DrarifenSyncService.isSyncingToOnline()) {
                            btn_OfflineSync.isEnabled = false
                            btn_OfflineSync.setText(getString(R.string.offline_sync_button_progress))
                        } else {
                            btn_OfflineSync.setText(getString(R.string.offline_sync_button))
                            btn_OfflineSync.isEnabled = true
                        }
                    }

                    // The service calls these hooks during an upload. The listener touches this
                    // activity's views, so onStop removes it again.
                    syncService?.setOnSyncOnlineListener(object: DrarifenSyncService.OnSyncOnlineListener {
                        override fun OnBeforeLoad() {
                            btn_OfflineSync.setText(getString(R.string.offline_sync_button_progress))
                            btn_OfflineSync.isEnabled = false
                        }

                        override fun OnSuccess(onlineSyncData: DrarifenSyncService.SyncedData?) {
                            // A successful sync treats every queue as emptied: all four counters
                            // drop to 0 and every row goes back to NORMAL.
                            updateOfflineItem(OFFLINE_CHECK_IN_ID, 0L)
                            updateOfflineItem(OFFLINE_CHECK_OUT_ID, 0L)
                            updateOfflineItem(OFFLINE_MESSAGES_ID, 0L)
                            updateOfflineItem(OFFLINE_SURVEYS_ID, 0L)

                            ActionHelpers.init()
                            // Sends the updated list with the OFFLINE_UPDATE_LIST type, then
                            // redraws the list, because updateOfflineItem does not notify the
                            // adapter itself.
                            ActionHelpers.getActionOfflineDataListLoad().trigger(ActionOfflineDataListLoad.buildPayload().setLoadType(
                                    ActionOfflineDataListLoad.OFFLINE_UPDATE_LIST).setOfflineItems(offlineItems).setActivity(this@OfflineActivity))
                            offlineAdapter?.notifyDataSetChanged()

                            btn_OfflineSync.setText(getString(R.string.offline_sync_button_success))
                            // After success the button stays disabled in its success style until
                            // the list is rebuilt on the next start.
                            btn_OfflineSync.isEnabled = false
                            btn_OfflineSync.setBootstrapType("themed_success")
                            btn_OfflineSync.setLeftIcon("fa-check")
                        }

                        override fun OnError(error: String?, statusCode: Int) {
                            btn_OfflineSync.setText(getString(R.string.offline_sync_button))
                            btn_OfflineSync.isEnabled = true
                            // The error text from the service is shown as is. The button returns
                            // to its normal label so the user can retry.
                            Toast.makeText(this@OfflineActivity, error, Toast.LENGTH_LONG).show()
                        }
                    })
                }

                if(!pageHasStarted) {
                    pageHasStarted = true
                }
            }

            override fun onServiceDisconnected(name: ComponentName) {
                // This is called when the service connection is lost unexpectedly. It is not
                // called for a normal unbind, which onStop handles.
                syncServiceBound = false
                SabianUtilities.WriteLog("Online sync service disconnected")
            }
        }
    }

    //endregion

    override fun onStart() {
        super.onStart()

        dev2018Init()
        initElements()

        // The connection was just created by initElements, so binding happens on every start.
        // BIND_AUTO_CREATE creates the service if it is not already running.
        if(syncServiceConnection != null) {
            val serviceIntent = Intent(this, DrarifenSyncService::class.java)
            bindService(serviceIntent, syncServiceConnection!!, Context.BIND_AUTO_CREATE)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)

        // The action bar is assumed to exist. Home and up navigation are hidden, so this screen
        // offers no back arrow.
        this.supportActionBar!!.setDisplayHomeAsUpEnabled(false)
        this.supportActionBar!!.setHomeButtonEnabled(false)
        this.supportActionBar!!.setDisplayShowHomeEnabled(false)

        return true
    }

    override fun onStop() {
        // The listener is cleared before unbinding, so a running sync stops calling into this
        // stopped activity's views.
        syncService?.setOnSyncOnlineListener(null)
        unbindService(syncServiceConnection!!)
        syncServiceBound = false
        SabianUtilities.WriteLog("The sync service has been disconnected from the host")
        super.onStop()
    }
}

// The views of the layout, looked up by id
private val OfflineActivity.rcl_OfflineItems: androidx.recyclerview.widget.RecyclerView get() = findViewById(R.id.rcl_OfflineItems)
/**
 * Each access calls findViewById again rather than caching the view.
 */
private val OfflineActivity.sct_Dev2018NotificationsSupport: View get() = findViewById(R.id.sct_Dev2018NotificationsSupport)
private val OfflineActivity.btn_OfflineSync: com.beardedhen.androidbootstrap.BootstrapButton get() = findViewById(R.id.btn_OfflineSync)
