/*
 * Drives the Angaza module through the app under Robolectric. Each flow starts from a HomeActivity
 * built with StandIn.logIn() and reaches CustomersActivity through the customers menu item
 * (openCustomers). It then uses StandIn.waitFor to block until the asynchronous loads show up in
 * the RecyclerView. Rows are read by binding fresh view holders straight from the adapter (rows,
 * names, texts), so assertions see every adapter item whether or not it is laid out. The offline
 * flow cuts the network only after the accounts table has been filled, then checks that a
 * follow-up is queued and counted on OfflineActivity. The last two tests check AngazaAccount's
 * possession status and risk bands on a bare instance.
 */
package com.drarifen.universal.dev2018.modules.angaza

import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.database.DatabaseUtils
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drarifen.universal.R
import com.drarifen.universal.dev2018.StandIn
import com.drarifen.universal.dev2018.activities.HomeActivity
import com.drarifen.universal.dev2018.activities.OfflineActivity
import com.drarifen.universal.dev2018.controls.SabianButtonText
import com.drarifen.universal.dev2018.database.DrarifenDatabase
import com.drarifen.universal.dev2018.helpers.DrarifenOfflineHelper
import com.drarifen.universal.dev2018.helpers.UserFeatureHelper
import com.drarifen.universal.dev2018.services.DrarifenSyncService
import com.drarifen.universal.dev2018.modules.angaza.activities.customers.CustomersActivity
import com.drarifen.universal.dev2018.modules.angaza.activities.customers.CustomersDueActivity
import com.drarifen.universal.dev2018.modules.angaza.modals.ClientModal
import com.drarifen.universal.dev2018.modules.angaza.modals.FiltersModal
import com.drarifen.universal.dev2018.modules.angaza.observers.MenuInflatorLoadObserver
import com.drarifen.universal.dev2018.modules.angaza.service.AngazaReminderClient
import com.drarifen.universal.dev2018.modules.angaza.structures.AngazaAccount
import com.drarifen.universal.dev2018.structures.SabianException
import org.joda.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog

/**
 * The Angaza module as the agent (who has it among the user's modules) reaches it: home's
 * "Overdue Customers" item, the customers paged from the stand-in, filters, "view more" and a
 * follow-up, online and offline, and the repossession reminder.
 */
@RunWith(RobolectricTestRunner::class)
class AngazaTest {

    @Test
    fun theModuleIsSwitchedOnByTheUsersFeaturesAndOffAgain() {
        val home = Robolectric.buildActivity(HomeActivity::class.java, StandIn.logIn()).setup().get()
        // A new RoboMenu is built and inflated by home on every call, so the result reflects the
        // feature state at that moment; findItem returns null when no item has that id.
        fun customersItem() = RoboMenu(home).also { home.onCreateOptionsMenu(it) }.findItem(MenuInflatorLoadObserver.MENU_ID_CUSTOMERS)
        assertNotNull(customersItem())
        // After UserFeatureHelper.deInit the same menu build must leave the customers item out.
        UserFeatureHelper.deInit(StandIn.app())
        assertNull(customersItem())
    }

    @Test
    fun overdueCustomersArePagedFromTheStandInAndFiltered() {
        val customers = openCustomers()
        val list = customers.findViewById<RecyclerView>(R.id.rcl_AngazaCustomers)
        // The first page must be bound before the list is laid out, or the layout below would have
        // no last row to reach.
        StandIn.waitFor("the first page") { "Peter Mwangi" in names(list) }
        // Exact specs give the list a fixed 480 by 1600 size; without a measure pass, layout would
        // attach no rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 1600) // the list is laid out and its last row shows: the next page is asked for
        // Equality with exactly two names in this order shows the second page was appended after
        // the first, with no row repeated.
        StandIn.waitFor("the second page") { names(list) == listOf("Peter Mwangi", "Esther Chebet") }

        // A RoboMenuItem carrying only the filter id is enough, because onOptionsItemSelected is
        // called directly; the dialog it shows is then the latest one ShadowDialog knows.
        customers.onOptionsItemSelected(RoboMenuItem(CustomersActivity.MENU_ID_FILTER))
        val filters = ShadowDialog.getLatestDialog() as FiltersModal
        // Clicking the first filter row opens a popup window, and the county list is looked up in
        // the application's latest popup.
        rows(filters.findViewById(R.id.rcl_FiltersList))[0].findViewById<View>(R.id.ll_HolderFilterItemContainer).performClick()
        val counties = shadowOf(StandIn.app()).latestPopupWindow.contentView.findViewById<ListView>(R.id.spn_Counties)
        // The county's position is searched by its text rather than fixed, so the county order can
        // change; first throws if the county is absent.
        counties.performItemClick(null, (0 until counties.count).first { counties.getItemAtPosition(it) == "Nakuru" }, 0)
        filters.btnFilter.performClick()
        // After the filter is applied, only the customer in the chosen county may remain.
        StandIn.waitFor("the filtered list") { names(list) == listOf("Esther Chebet") }
    }

    @Test
    fun viewMoreRefreshesTheClientAndAFollowUpReachesTheStandIn() {
        val customers = openCustomers()
        val list = customers.findViewById<RecyclerView>(R.id.rcl_AngazaCustomers)
        StandIn.waitFor("the first page") { "Peter Mwangi" in names(list) }
        val modal = viewMore(list)
        // The county shown by the modal comes from the refreshed client, not from the list row.
        assertEquals("Kiambu", modal.findViewById<SabianButtonText>(R.id.edCounty).text.toString())
        modal.findViewById<SabianButtonText>(R.id.edRemarks).setText("Promised to pay on Friday")
        modal.findViewById<View>(R.id.btnSubmit).performClick()
        // Success is judged by what the server recorded, matched on both the client id and the
        // remarks typed above.
        StandIn.waitFor("the follow up") {
            StandIn.server.angazaFollowUps().any { it["Client_ID"] == "CL-100" && it["Remarks"] == "Promised to pay on Friday" }
        }
    }

    @Test
    fun offlineTheCustomersComeFromTheStoreAndAFollowUpIsQueued() {
        val customers = openCustomers()
        val list = customers.findViewById<RecyclerView>(R.id.rcl_AngazaCustomers)
        // Waits for both the list and the accounts table, so the customers are stored before the
        // network is cut; otherwise the offline screen would have nothing to read.
        StandIn.waitFor("the stored customers") { names(list).isNotEmpty() && storedAccounts(customers) > 0 }
        // A null active network makes ConnectivityManager report no connection for the rest of the
        // test.
        shadowOf(customers.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)

        // A second CustomersActivity is built after the network is cut, so its rows must come from
        // the store.
        val offline = Robolectric.buildActivity(CustomersActivity::class.java).setup().get()
        val offlineList = offline.findViewById<RecyclerView>(R.id.rcl_AngazaCustomers)
        StandIn.waitFor("the customers from the store") { names(offlineList).firstOrNull() == "Peter Mwangi" }
        DrarifenOfflineHelper.init(offline.applicationContext)
        // The expected count is the current count plus one, so actions already queued in the same
        // store do not break the check.
        val queued = DrarifenOfflineHelper.getOfflineActionCount("AngazaFollowUpAction") + 1
        val modal = viewMore(offlineList)
        modal.findViewById<SabianButtonText>(R.id.edRemarks).setText("Not at home")
        modal.findViewById<View>(R.id.btnSubmit).performClick()
        StandIn.waitFor("the queued follow up") { DrarifenOfflineHelper.getOfflineActionCount("AngazaFollowUpAction") == queued }

        val app = StandIn.app()
        val sync = Robolectric.buildService(DrarifenSyncService::class.java).create().get()
        // Robolectric answers a bindService for this component with this service's binder, so the
        // offline screen below talks to this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, DrarifenSyncService::class.java), sync.onBind(null))
        val screen = Robolectric.buildActivity(OfflineActivity::class.java).setup().get()
        // Each row is flattened to the texts of all its TextViews, and the Angaza follow-up row is
        // picked by its label.
        val row = rows(screen.findViewById(R.id.rcl_OfflineItems)).map { texts(it) }.first { "Client Follow Ups (Angaza)" in it }
        // The queued count must appear as text in that row; the row's texts are the failure
        // message.
        assertTrue(row.toString(), "$queued" in row)
    }

    @Test
    fun theRepossessionReminderOpensTheCustomersDue() {
        val customers = openCustomers()
        // Waits until at least one account is stored before the reminder is asked to notify.
        StandIn.waitFor("the stored customers") { storedAccounts(customers) >= 1 }
        AngazaReminderClient().notify(customers.applicationContext)
        val manager = customers.getSystemService(NotificationManager::class.java)
        // The reminder notification is picked by title among everything posted; first throws if it
        // was not posted.
        val notification = shadowOf(manager).allNotifications.first { shadowOf(it).contentTitle == "Due For Repossession" }
        // The saved intent of the content PendingIntent is what a tap on the notification would
        // start.
        val intent = shadowOf(notification.contentIntent).savedIntent
        assertEquals(CustomersDueActivity::class.java.name, intent.component?.className)

        // Building the activity from that same intent stands in for the tap.
        val due = Robolectric.buildActivity(CustomersDueActivity::class.java, intent).setup().get()
        StandIn.waitFor("the customers due") { "Peter Mwangi" in names(due.findViewById(R.id.rcl_AngazaCustomers)) }
    }

    @Test
    fun aDisabledAccountIsDueForRepossessionThirtyDaysPastItsDueDate() {
        val account = AngazaAccount()
        account.status = "DISABLED"
        account.payment_due_date = LocalDate.now().minusDays(30).toString()
        // A DISABLED account whose due date was 30 days ago reports "Due Repossession".
        assertEquals("Due Repossession", account.possessionStatus)
        account.payment_due_date = LocalDate.now().minusDays(29).toString()
        // At 29 days it still reports its status, so 30 days is the first day that counts.
        assertEquals("DISABLED", account.possessionStatus)
        account.status = "ENABLED"
        account.payment_due_date = "2020-01-01"
        // An ENABLED account reports its status even with a long-past due date, so the date
        // matters only for a disabled account.
        assertEquals("ENABLED", account.possessionStatus)
    }

    @Test
    fun theRepaymentRiskFallsInThreeBands() {
        val account = AngazaAccount()
        // One account is reused, and each value is set before risk is read. The pairs fix the band
        // edges: 0 to 33 is LOW, 34 to 66 is MEDIUM, and 67 to 100 is HIGH.
        val bands = listOf(0, 33, 34, 66, 67, 100).map { account.repayment_risk = it; account.risk }
        assertEquals(listOf(AngazaAccount.RISK.LOW, AngazaAccount.RISK.LOW, AngazaAccount.RISK.MEDIUM, AngazaAccount.RISK.MEDIUM, AngazaAccount.RISK.HIGH, AngazaAccount.RISK.HIGH), bands)
        // A value above 100 fits no band, and reading risk then throws SabianException.
        account.repayment_risk = 101
        assertThrows(SabianException::class.java) { account.risk }
    }

    private fun openCustomers(): CustomersActivity {
        val home = Robolectric.buildActivity(HomeActivity::class.java, StandIn.logIn()).setup().get()
        val menu = RoboMenu(home)
        home.onCreateOptionsMenu(menu)
        home.onOptionsItemSelected(menu.findItem(MenuInflatorLoadObserver.MENU_ID_CUSTOMERS))
        // Intents from StandIn.nextStarted are skipped until one targets CustomersActivity, so any
        // other activity home starts first is passed over.
        var intent = StandIn.nextStarted()
        while (intent.component?.className != CustomersActivity::class.java.name) intent = StandIn.nextStarted()
        return Robolectric.buildActivity(CustomersActivity::class.java, intent).setup().get()
    }

    /** "View more" on the first customer: the refreshed client's modal. */
    private fun viewMore(list: RecyclerView): ClientModal {
        rows(list)[0].findViewById<View>(R.id.btn_AngazaCustomerViewMore).performClick()
        // The client is refreshed before its modal appears, so the wait holds until the latest
        // dialog is a ClientModal that is showing.
        StandIn.waitFor("the client") { ShadowDialog.getLatestDialog() is ClientModal && ShadowDialog.getLatestDialog().isShowing }
        return ShadowDialog.getLatestDialog() as ClientModal
    }

    /**
     * Counts the rows of the accounts table in the app's database.
     */
    private fun storedAccounts(context: Context) =
            DatabaseUtils.queryNumEntries(DrarifenDatabase.getInstance(context).readableDatabase, AngazaDBHelper.TB_ACCOUNTS)

    /**
     * Reads each bound row's name field, in adapter order.
     */
    private fun names(list: RecyclerView) = rows(list).map { it.findViewById<TextView>(R.id.ed_name).text.toString() }

    /** Each row of the list as its adapter binds it. */
    @Suppress("UNCHECKED_CAST")
    private fun rows(list: RecyclerView): List<View> {
        // The unchecked cast lets createViewHolder and bindViewHolder be called with a plain
        // ViewHolder.
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Each item gets a new, detached holder, so every item is returned even if the list never
        // laid it out.
        return (0 until adapter.itemCount).map { i ->
            adapter.createViewHolder(list, adapter.getItemViewType(i)).also { adapter.bindViewHolder(it, i) }.itemView
        }
    }

    /**
     * Collects TextView texts depth first; a view that is neither a TextView nor a ViewGroup adds
     * nothing.
     */
    private fun texts(v: View): List<String> =
            if (v is TextView) listOf(v.text.toString()) else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { texts(g.getChildAt(it)) } } ?: listOf()
}
