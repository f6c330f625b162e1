/*
 * Drives the home screen. On create it checks the login, builds a card list with the user card
 * first and the history card second, starts location updates, lets modules show their local data,
 * handles the launching intent and starts a server download. Later redraws go through
 * refreshContent, which reloads the stored user, rebinds the first two cards and adds the upgrade
 * notice once. refreshContent runs on start, after an attendance, on scheduler events and on the
 * download service's callbacks. Notices are appended to the card list and removed again by
 * identity when dismissed.
 */
package com.drarifen.universal.dev2018.activities

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.drarifen.universal.R
import com.drarifen.universal.dev2018.activities.history.HistoryActivity
import com.drarifen.universal.dev2018.activities.maps.LocationMapActivity
import com.drarifen.universal.dev2018.activities.settings.VersionDetailsActivity
import com.drarifen.universal.dev2018.adapters.history.models.HistoryItem
import com.drarifen.universal.dev2018.adapters.home.HomeAdapter
import com.drarifen.universal.dev2018.adapters.home.models.HomeHistoryItem
import com.drarifen.universal.dev2018.adapters.home.models.HomeUserItem
import com.drarifen.universal.dev2018.adapters.notifications.SabianNotification
import com.drarifen.universal.dev2018.broadcasters.ActionHelpers
import com.drarifen.universal.dev2018.broadcasters.ActionInflaterMenuLoad
import com.drarifen.universal.dev2018.broadcasters.ActionUserDataLoad
import com.drarifen.universal.dev2018.helpers.DrarifenHelper
import com.drarifen.universal.dev2018.helpers.DrarifenMenuHelper
import com.drarifen.universal.dev2018.operations.online.ResponseAction
import com.drarifen.universal.dev2018.services.DrarifenDataDownloadService
import com.drarifen.universal.dev2018.services.DrarifenServices
import com.drarifen.universal.dev2018.services.DrarifenWorkSchedulerService
import com.drarifen.universal.dev2018.structures.HomeSummaryData
import com.drarifen.universal.dev2018.structures.SabianAttendance
import com.drarifen.universal.dev2018.utilities.SabianUtilities

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The home screen every other screen returns to: the user card with check-in and check-out, the
 * activity counts, notices, the bottom menu and the options menu that modules fill. It downloads
 * the user's data from the server through DrarifenDataDownloadService.
 */
class HomeActivity : AttendanceActivity(), LocationTrackActivity.OnLocationListener,
        DrarifenDataDownloadService.OnSyncOnlineListener {

    /**
     * The cards shown; modules (the resources files strip) insert their own from index 2.
     */
    var content: ArrayList<Any> = ArrayList()
    /**
     * Set in onCreate only after the login check, so it stays null when the screen finishes early;
     * every use is null-safe.
     */
    var adapter: HomeAdapter? = null

    /**
     * initContent puts userItem at position 0 and historyItem at position 1, the positions that
     * refreshContent and onLocationDecoded notify.
     */
    private var userItem: HomeUserItem? = null
    private var historyItem: HomeHistoryItem? = null
    /**
     * These are kept so that a newer push message replaces the old notice and the upgrade notice
     * is added only once.
     */
    private var messageNotification: SabianNotification? = null
    private var upgradeNotification: SabianNotification? = null

    /**
     * The connection is unbound before each new bind and again on destroy.
     */
    private var dataService: DrarifenDataDownloadService? = null
    private var dataServiceConnection: ServiceConnection? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DrarifenHelper.initPreferences(applicationContext)

        // Without a logged-in user the screen closes before any layout or content is built, so the
        // adapter and cards stay null.
        if (!DrarifenHelper.userIsLoggedIn()) {
            Toast.makeText(this, "Please log in to continue", Toast.LENGTH_LONG).show()
            finish()
            return
        }

        setContentView(R.layout.activity_home)
        mainContainer = findViewById<LinearLayout>(R.id.ll_HomeContainer)

        val list = findViewById<RecyclerView>(R.id.rcl_Home)
        list.layoutManager = LinearLayoutManager(this)
        adapter = HomeAdapter(content)
        list.adapter = adapter

        // The spinner is stopped at once, because the refresh only starts the background download,
        // whose callbacks redraw the cards later.
        findViewById<SwipeRefreshLayout>(R.id.swrl_Home).setOnRefreshListener {
            findViewById<SwipeRefreshLayout>(R.id.swrl_Home).isRefreshing = false
            loadData()
        }

        // Location text decoded for this screen arrives in onLocationDecoded.
        onLocationChangeListener = this
        // initContent must run before handleIntent and loadData, because both add to or redraw the
        // card list.
        initContent()
        initLoadActionTriggers()
        startLocationUpdater()

        // The files strip and other modules first show what they hold locally (no json).
        ActionHelpers.getActionUserDataLoad().trigger(ActionUserDataLoad.payLoad().setActivity(this))
        handleIntent(intent)
        loadData()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent in line with the newest intent, which handleIntent then reads.
        setIntent(intent)
        handleIntent(intent)
    }

    override fun onStart() {
        super.onStart()
        // The screen registers here and unregisters in onStop, so scheduler events reach it only
        // while it is visible. The guard avoids a second registration.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        // Coming back from the camera keeps the screen as it is.
        if (isTakingPicture) return
        DrarifenMenuHelper.init(this)
        DrarifenMenuHelper.initMenu()
        DrarifenMenuHelper.setCurrentMenuID(DrarifenMenuHelper.MENU_CHECKIN_ID)
        // The menu and cards are redrawn on every return to the screen, except a return from the
        // camera.
        refreshContent()
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    override fun onDestroy() {
        dataServiceConnection?.let {
            unbindService(it)
            dataServiceConnection = null
        }
        super.onDestroy()
    }

    /**
     * The extras of the screens and notifications that open home: a check-in to show, or a push
     * message (with its place) to display.
     */
    private fun handleIntent(intent: Intent?) {
        if (intent == null) return
        // showCheckIn does nothing while an attendance modal is already open.
        if (intent.getBooleanExtra("showCheckIn", false)) showCheckIn()

        // A missing message ends handling here. A place, when present, goes on a second line under
        // the message.
        val message = intent.getStringExtra("message") ?: return
        val place = intent.getStringExtra("location")
        // Only one message notice is kept: the earlier one is removed at its current index before
        // the new one is added.
        messageNotification?.let {
            val idx = content.indexOf(it)
            if (idx > -1) {
                content.removeAt(idx)
                adapter?.notifyItemRemoved(idx)
            }
        }
        val notification = SabianNotification("Notification",
                if (place != null) "$message\n$place" else message)
        notification.setID(NOTIFICATION_MESSAGE_ID).setColor(R.color.uwanjani_theme_color)
        notification.setButtonText("Dismiss") {
            // The index is looked up at click time because earlier removals shift positions; -1
            // means the notice is already gone.
            val idx = content.indexOf(notification)
            if (idx > -1) {
                content.removeAt(idx)
                adapter?.notifyItemRemoved(idx)
            }
        }
        messageNotification = notification
        content.add(notification)
        // The notice is appended after the existing cards, so its position is the last index.
        adapter?.notifyItemInserted(content.size - 1)
    }

    private fun initContent() {
        content.clear()
        // The empty name and the placeholder location are filled in later by bindUserItem and
        // onLocationDecoded. The card's buttons drive the check-in and check-out handlers that
        // super.onCreate created.
        userItem = HomeUserItem("", "Getting your location...")
                .setLocationButtonText("View Map")
                .setCheckInButtonText("Check In")
                .setCheckOutButtonText("Check Out")
                .setOnCheckInClickListener(CheckInClickListener(checkInHandler))
                .setOnCheckOutClickListener(CheckOutClickListener(checkOutHandler))
                .setOnLocationButtonClickListener {
                    startActivity(Intent(this, LocationMapActivity::class.java))
                }
        historyItem = HomeHistoryItem("Your Activity").setButtonText("View History") {
            startActivity(Intent(this, HistoryActivity::class.java))
        }
        content.add(userItem!!)
        content.add(historyItem!!)
        bindUserItem()
        bindHistoryItem()
        adapter?.notifyDataSetChanged()
    }

    private fun bindUserItem() {
        val user = currentUser
        // With no stored user the name is blank and the image URL is null; the location is
        // overwritten only when one is known.
        userItem?.setNames(user?.getNames() ?: "")?.setImageUrl(user?.photoUrl)
        currentLocation?.let { userItem?.setLocation(it) }
    }

    /**
     * The user's counts: check-ins, check-outs, reports and messages.
     */
    private fun bindHistoryItem() {
        val user = currentUser
        val item = historyItem ?: return
        // The list is cleared first so each bind rebuilds the four entries instead of appending
        // duplicates; a missing user shows every count as 0.
        item.historyItems.clear()
        item.addHistoryItem(HistoryItem((user?.totalCheckIns ?: 0).toString(), "Check Ins", R.drawable.vc_check_in_24dp))
                .addHistoryItem(HistoryItem((user?.totalCheckOuts ?: 0).toString(), "Check Outs", R.drawable.vc_check_in_24dp))
                .addHistoryItem(HistoryItem((user?.totalReports ?: 0).toString(), "Reports", R.drawable.vc_edit_white))
                .addHistoryItem(HistoryItem((user?.totalMessages ?: 0).toString(), "Messages", R.drawable.vc_message_24dp))
    }

    /**
     * Shows the stored user again: card, counts, the upgrade notice and the menu counters.
     */
    private fun refreshContent() {
        // The user already held is kept when none is stored.
        currentUser = DrarifenHelper.getCurrentUser() ?: currentUser
        bindUserItem()
        bindHistoryItem()
        // Only positions 0 and 1, the user and history cards, are redrawn.
        adapter?.notifyItemRangeChanged(0, 2)

        // upgradeNotification stays set once it is added, so later refreshes do not append the
        // notice again.
        if (DrarifenHelper.needsUpgrade() && upgradeNotification == null) {
            val notification = SabianNotification("Update available",
                    "A newer version of the app is available", "Update")
            notification.setID(NOTIFICATION_UPGRADE_ID).setColor(R.color.color_community)
            notification.setOnClickListener {
                startActivity(Intent(this, VersionDetailsActivity::class.java))
            }
            upgradeNotification = notification
            content.add(notification)
            adapter?.notifyItemInserted(content.size - 1)
        }
        DrarifenMenuHelper.refresh()
    }

    override fun onAttendanceSubmitted(attendance: SabianAttendance) {
        refreshContent()
    }

    //region Location

    override fun onLocationDecoded(location: String) {
        userItem?.setLocation(location)
        // The user card sits at position 0.
        adapter?.notifyItemChanged(0)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWorkScheduleEvent(event: DrarifenWorkSchedulerService.WorkScheduleEvent) {
        // The scheduler checked the user out on its own.
        refreshContent()
    }

    //endregion

    //region Data download

    /**
     * Starts the data download service and binds to it, unless a download is running or there is
     * no network.
     */
    private fun loadData() {
        // Nothing happens while a download runs or when offline, so a swipe-to-refresh then only
        // stops its spinner.
        if (DrarifenDataDownloadService.isSyncing || !SabianUtilities.IsNetworkOn(this)) return
        val intent = Intent(applicationContext, DrarifenDataDownloadService::class.java)
        DrarifenServices.startService(applicationContext, intent)
        val connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
                // A binder of another type leaves dataService unset, and nothing is loaded.
                val service = (binder as? DrarifenDataDownloadService.SyncBinder)?.service ?: return
                dataService = service
                service.setOnSyncOnlineListener(this@HomeActivity)
                // The listener is set before loadData is called, so the callbacks of this load
                // come back to this screen.
                service.loadData(getOnlineActions())
            }

            override fun onServiceDisconnected(name: ComponentName?) {
                dataService = null
            }
        }
        // Any previous binding is released before the new one replaces it, so repeated refreshes
        // do not pile up connections.
        dataServiceConnection?.let { unbindService(it) }
        dataServiceConnection = connection
        bindService(intent, connection, BIND_AUTO_CREATE)
    }

    override fun onBeforeLoad() {
    }

    override fun onSuccess(data: HomeSummaryData) {
        // Each service callback redraws through runOnUiThread, so it works whichever thread calls
        // it.
        runOnUiThread { refreshContent() }
    }

    override fun onUserDataLoad(data: HomeSummaryData?) {
        runOnUiThread { refreshContent() }
        // Modules receive the downloaded data and its JSON here, after the local-only trigger made
        // in onCreate.
        ActionHelpers.getActionUserDataLoad().trigger(ActionUserDataLoad.payLoad()
                .setActivity(this).setHomeSummaryData(data).setJson(data?.jsonData))
    }

    override fun onAttendanceDataLoad(data: HomeSummaryData?) {
        runOnUiThread { refreshContent() }
    }

    override fun onError(error: String, errorSubTitle: String, statusCode: Int,
                         onlineActions: ArrayList<ResponseAction>?) {
        runOnUiThread {
            // Only the first response action is offered as a button; when there is none, a plain
            // message is shown.
            val action = onlineActions?.firstOrNull()
            if (action != null)
                SabianUtilities.showAlert(this, error, errorSubTitle, action.title,
                        View.OnClickListener { action.responseAction.handle() }, "Close", null)
            else
                SabianUtilities.DisplayMessage(this, error, errorSubTitle)
        }
    }

    //endregion

    //region Options menu

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Order 100 and SHOW_AS_ACTION_NEVER keep Log Out in the overflow menu.
        menu.add(0, MENU_ID_LOG_OUT, 100, "Log Out").setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
        // Modules add their own items (follow ups, resources, the local database...).
        ActionHelpers.getActionInflaterMenuLoad().trigger(ActionInflaterMenuLoad.payload()
                .setActionType(101).setMenu(menu).setActivity(this))
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == MENU_ID_LOG_OUT) {
            logOutUser()
            return true
        }
        // Items other than Log Out are passed to the modules before the default handling runs.
        ActionHelpers.getActionInflaterMenuLoad().trigger(ActionInflaterMenuLoad.payload()
                .setActionType(102).setMenuItem(item).setActivity(this))
        return super.onOptionsItemSelected(item)
    }

    //endregion

    companion object {
        const val MENU_ID_LOG_OUT = 1000
        private const val NOTIFICATION_MESSAGE_ID = 1001L
        private const val NOTIFICATION_UPGRADE_ID = 1002L
    }
}
