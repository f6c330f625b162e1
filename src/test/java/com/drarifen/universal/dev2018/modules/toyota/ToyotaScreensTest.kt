/*
 * Tests the Toyota screens an agent reaches from home's menu, over the clients StandIn.app()
 * provides, and leads registered and followed up through surveys 102 and 103. Screens are opened
 * with open, which builds each screen's menu, selects an item by title and builds the activity
 * from the intent that was started. Lists are read from their ListAdapter with items, and the
 * surveys are driven through ModuleFlow. registerLead writes a lead with a fresh phone number and
 * waits until the server holds it, and the later tests take that phone as the lead's key. Dates go
 * through pickDate; the Joda clock is changed in one test and set back to the system clock in a
 * finally block.
 */
package com.drarifen.universal.dev2018.modules.toyota

import android.app.Activity
import android.app.NotificationManager
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.drarifen.universal.R
import com.drarifen.universal.dev2018.StandIn
import com.drarifen.universal.dev2018.activities.HomeActivity
import com.drarifen.universal.dev2018.activities.SurveysActivity
import com.drarifen.universal.dev2018.helpers.DrarifenHelper
import com.drarifen.universal.dev2018.helpers.DrarifenOfflineHelper
import com.drarifen.universal.dev2018.modules.ModuleFlow
import com.drarifen.universal.dev2018.modules.toyota.activities.FollowUpActivity
import com.drarifen.universal.dev2018.modules.toyota.activities.FollowUpCalendarActivity
import com.drarifen.universal.dev2018.modules.toyota.activities.calendar.CalendarFragment
import com.drarifen.universal.dev2018.modules.toyota.activities.customers.StatusCustomersActivity
import com.drarifen.universal.dev2018.modules.toyota.activities.reports.ReportActivity
import com.drarifen.universal.dev2018.modules.toyota.adapter.calendar.CalendarAdapter
import com.drarifen.universal.dev2018.modules.toyota.adapter.reminders.models.ToyotaReminderGroupItem
import com.drarifen.universal.dev2018.modules.toyota.adapter.reminders.models.ToyotaReminderItem
import com.drarifen.universal.dev2018.modules.toyota.helpers.ClientsHelper
import com.drarifen.universal.dev2018.modules.toyota.helpers.RemindersHelper
import com.drarifen.universal.dev2018.modules.toyota.structures.SabianQuestionDueDate
import com.drarifen.universal.dev2018.modules.toyota.modals.ModalFollowUpListActivity
import com.drarifen.universal.dev2018.services.reminders.DrarifenReminderService
import com.drarifen.universal.dev2018.services.reminders.ReminderHelper
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import org.joda.time.DateTimeUtils
import org.joda.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu
import java.util.concurrent.TimeUnit

/** Toyota as the agent reaches it from home: the menu screens over the clients of the data download, and leads registered and followed up through surveys 102 and 103. */
@RunWith(RobolectricTestRunner::class)
class ToyotaScreensTest {

    /**
     * Waits until at least two clients are held for the current user, because the tests read John
     * Kamau and Mary Achieng by name.
     */
    private fun home(): HomeActivity = ModuleFlow.home { ClientsHelper.getClients(StandIn.app(), DrarifenHelper.getCurrentUser()).size >= 2 }

    /** Taps the menu item [title] of [screen] (home's, or a module screen's) and opens the screen it starts. */
    private fun <T : Activity> open(screen: Activity, title: String, type: Class<T>): T {
        // RoboMenu lets the options menu be built and used without an action bar. first throws
        // when no item has the title, so a renamed entry fails here.
        val menu = RoboMenu(screen)
        screen.onCreateOptionsMenu(menu)
        screen.onOptionsItemSelected((0 until menu.size()).map { menu.getItem(it) }.first { it.title == title })
        val intent = StandIn.nextStarted()
        // Checking the started intent's target first means a menu entry that opens the wrong
        // screen fails here, not at a later lookup.
        assertEquals(type.name, intent.component?.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * Reads the adapter's current list, dropping null entries; the adapter must be a ListAdapter
     * or the cast throws.
     */
    private fun items(list: RecyclerView): List<Any> = (list.adapter as ListAdapter<*, *>).currentList.filterNotNull()

    @Test
    fun followUpsListTheClientsByReminderDate() {
        val home = home()
        // a lead held here for another user (one assigned away), due the same day as John Kamau
        SabianQuestionDueDate(home).setRespondentName("Assigned Away").setReminderDate("2024-03-05").setUserID(2).create(false, false)
        val screen = open(home, "Follow Ups", FollowUpActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.rcl_ToyotaFollowUpList)
        StandIn.waitFor("the follow ups") { items(list).isNotEmpty() }
        // The list holds groups, so their items are flattened before the names are read.
        val names = items(list).flatMap { (it as ToyotaReminderGroupItem).groupItems!! }.map { it.dueDate!!.respondentName }
        assertTrue(names.containsAll(listOf("John Kamau", "Mary Achieng")))
        assertFalse(names.contains("Assigned Away"))
    }

    @Test
    fun customersByStatusShowEachClientUnderItsDealStatus() {
        // A second screen is built from the intent of the one the menu opened, and its controller
        // is kept so that recreate can be called below.
        val screen = Robolectric.buildActivity(StatusCustomersActivity::class.java, open(home(), "Customers By Status", StatusCustomersActivity::class.java).intent).setup()
        // byStatus gives null for a tab whose list is empty, so this waits until the Hot tab has
        // loaded at least one client.
        StandIn.waitFor("the status tabs") { byStatus(screen.get())["Hot"] != null }
        assertEquals(listOf("John Kamau"), byStatus(screen.get())["Hot"])
        assertEquals(listOf("Mary Achieng"), byStatus(screen.get())["Won"])
        // turned, the screen loads the clients again, and its pages show them
        screen.recreate()
        StandIn.waitFor("the clients after a turn") { byStatus(screen.get())["Won"] == listOf("Mary Achieng") }
    }

    /**
     * Maps each page's ToyotaStatusCategory argument to the respondent names in its list. A page
     * with no view yet, or an empty list, maps to null; if two pages share a category, the last
     * one wins.
     */
    private fun byStatus(screen: StatusCustomersActivity) = screen.supportFragmentManager.fragments.associate { f ->
        f.requireArguments().getString("ToyotaStatusCategory") to f.view?.let { v ->
            items(v.findViewById(R.id.rcl_StatusCustomerList)).map { (it as ToyotaReminderItem).dueDate!!.respondentName }.ifEmpty { null } }
    }

    @Test
    fun callingACustomerLogsAFollowUpThatTheStandInHolds() {
        val screen = open(home(), "Customers By Status", StatusCustomersActivity::class.java)
        StandIn.waitFor("the status tabs") { screen.supportFragmentManager.fragments.size >= 2 }
        val hot = screen.supportFragmentManager.fragments.first { it.requireArguments().getString("ToyotaStatusCategory") == "Hot" }
        val john = items(hot.requireView().findViewById(R.id.rcl_StatusCustomerList)).first() as ToyotaReminderItem
        // Runs the Contact action's handler directly, passing the action itself, as a tap on it
        // would.
        john.actions.first { it.title == "Contact" }.let { it.onActionItem!!(it) }
        ModuleFlow.tap("Call")
        StandIn.waitFor("the follow up") {
            StandIn.server.toyotaFollowUps().any { it["type"] == "call" && (it["client"] as Map<*, *>)["Telephone"] == "0722000001" }
        }
    }

    @Test
    fun theConversionReportOfAYearShowsItsMonths() {
        val screen = open(home(), "Conversion Ratio", ReportActivity::class.java)
        val options = screen.findViewById<RecyclerView>(R.id.rcl_HistorySelectOptions)
        // Without a measure and a layout the list creates no view holders, and the lookup below
        // would return null.
        options.measure(0, 0); options.layout(0, 0, 1000, 200)
        options.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        StandIn.waitFor("the years") { ModuleFlow.dialog("2024") != null }
        // The list of years is found as the parent of the "2024" text view in the dialog.
        val years = ModuleFlow.find(ModuleFlow.dialog("2024")!!.window!!.decorView, "2024")!!.parent as ListView
        val year = (0 until years.childCount).first { ModuleFlow.find(years.getChildAt(it), "2024") != null }
        // The child index is passed as the adapter position, which holds only while the first row
        // shown is row 0.
        years.performItemClick(years.getChildAt(year), year, 0)
        val grid = screen.findViewById<RecyclerView>(R.id.rcl_HistoryList)
        // Feb 2024: two clients registered (showroom), both Hot or Won (quotation), one Won (order); CR 0.5.
        StandIn.waitFor("the 2024 report") { cells(grid).windowed(6, 6).any { it == listOf("Feb", "2", "2", "1", "0.5", "0.5") } }
    }

    /** As agent, registers the lead [name] with a new phone and [status] through "Customer Registration" (102), due [due]. */
    private fun registerLead(home: HomeActivity, name: String, status: String, due: LocalDate = LocalDate(2025, 6, 9)): Pair<SurveysActivity, String> {
        // The number is 07 plus the last eight digits of nanoTime, padded with zeros; for example,
        // nanoTime 5123456789 gives "0723456789". This keeps each registered lead's phone apart
        // from the others.
        val phone = "07" + (System.nanoTime() % 100000000).toString().padStart(8, '0')
        val surveys = ModuleFlow.openSurvey(home, "Customer Registration")
        // Picks the employee the survey is run for before the survey opens.
        ModuleFlow.tap("agent@demo.example")
        val survey = ModuleFlow.survey()
        ModuleFlow.answer(survey, "Respondent Name", name)
        ModuleFlow.answer(survey, "Customer name", name)
        ModuleFlow.answer(survey, "Telephone", phone)
        ModuleFlow.answer(survey, "Deal status", status)
        // The picker counts months from zero, so 9 June 2025 is passed as month 5.
        pickDate(survey, due.year, due.monthOfYear - 1, due.dayOfMonth)
        ModuleFlow.submit(survey)
        // The lead only counts as registered once the server holds a client with the new phone.
        StandIn.waitFor("the lead") { StandIn.server.toyotaClients().any { it["Telephone"] == phone } }
        return surveys to phone
    }

    private fun pickDate(survey: Activity, year: Int, month: Int, day: Int) {
        // The date button adds the picker as a fragment, and executePendingTransactions makes sure
        // it is added before the lookup.
        ModuleFlow.question(survey, "Next follow up date").findViewById<View>(R.id.btn_HolderQuestionDateButton).performClick()
        survey.fragmentManager.executePendingTransactions()
        // The last DatePickerDialog is taken, so a picker left over from an earlier pick is
        // skipped.
        val picker = survey.fragmentManager.fragments.filterIsInstance<DatePickerDialog>().last()
        picker.onDayOfMonthSelected(year, month, day)
        // Selecting a day alone does not notify the question, so the listener is called before the
        // picker is dismissed.
        picker.notifyOnDateListener()
        picker.dismiss()
    }

    @Test
    fun aLeadRegisteredThroughItsSurveyIsHeldAndListedInFollowUpsAndByStatus() {
        val (surveys, phone) = registerLead(home(), "Peter Otieno", "Warm")
        val lead = StandIn.server.toyotaClients().first { it["Telephone"] == phone }
        // The due days are read as a Number, so the check holds whatever numeric type the server
        // map uses.
        assertEquals(listOf("Peter Otieno", "2025-06-09", 3), listOf(lead["RespondentName"], lead["ReminderDate"], (lead["ReminderDueDays"] as Number).toInt()))

        // Goes back to home through the surveys screen's bottom menu, and the started intent is
        // built into HomeActivity.
        ModuleFlow.click(surveys.findViewById(R.id.rcl_HorizontalLayout), "Location")
        val home = Robolectric.buildActivity(HomeActivity::class.java, StandIn.nextStarted()).setup().get()
        val screen = open(home, "Customers By Status", StatusCustomersActivity::class.java)
        StandIn.waitFor("the status tabs") { screen.supportFragmentManager.fragments.size >= 2 }
        // The lead was registered as Warm, so it is looked for in that tab only.
        val warm = screen.supportFragmentManager.fragments.first { it.requireArguments().getString("ToyotaStatusCategory") == "Warm" }
        StandIn.waitFor("the lead under Warm") {
            items(warm.requireView().findViewById(R.id.rcl_StatusCustomerList)).any { (it as ToyotaReminderItem).dueDate!!.telephone == phone }
        }
        val followUps = open(home, "Follow Ups", FollowUpActivity::class.java).findViewById<RecyclerView>(R.id.rcl_ToyotaFollowUpList)
        StandIn.waitFor("the lead in follow ups") {
            items(followUps).flatMap { (it as ToyotaReminderGroupItem).groupItems!! }.any { it.dueDate!!.telephone == phone }
        }
    }

    @Test
    fun aFollowUpSurveyOnALeadUpdatesItsStatusAndTimeline() {
        val (surveys, phone) = registerLead(home(), "Ruth Wairimu", "Cold")
        ModuleFlow.click(surveys.findViewById(R.id.lst_Surveys), "Customer Follow Up")
        // the supervisor module may ask for the employee first; Toyota's client pick opens the survey
        StandIn.waitFor("a choice") { ModuleFlow.dialog("Select Employee") != null || ModuleFlow.dialog("Select Client") != null }
        if (ModuleFlow.dialog("Select Employee") != null) ModuleFlow.tap("agent@demo.example")
        // leads of other tests may come first: search the list for hers
        StandIn.waitFor("the clients") { ModuleFlow.dialog("Select Client") != null && ModuleFlow.dialog("View Progress") != null }
        // Typing the name filters the list, so the tap below finds her even when other leads come
        // first.
        ModuleFlow.dialog("Select Client")!!.findViewById<EditText>(R.id.edt_ToyotaFollowUpSearch).setText("Ruth Wairimu")
        ModuleFlow.tap("Ruth Wairimu")
        val survey = ModuleFlow.survey()
        // The survey opens filled from the chosen lead, so its telephone must match the registered
        // one.
        assertEquals(phone, ModuleFlow.question(survey, "Telephone").findViewById<EditText>(R.id.edt_HolderQuestionTextbox).text.toString())
        ModuleFlow.answer(survey, "Deal status", "Warm")
        ModuleFlow.answer(survey, "Remarks", "Asked for a test drive")
        // Month 6 counts from zero, so this picks 1 July 2025, which is the ReminderDate checked
        // below.
        pickDate(survey, 2025, 6, 1)
        ModuleFlow.submit(survey)

        StandIn.waitFor("the follow up") { StandIn.server.toyotaFollowUps().any { it["remarks"] == "Asked for a test drive" } }
        val lead = StandIn.server.toyotaClients().first { it["Telephone"] == phone }
        assertEquals(listOf("Ruth Wairimu", "Warm", "2025-07-01"), listOf(lead["RespondentName"], lead["DealStatus"], lead["ReminderDate"]))
        // The lead must record that the follow-up survey, 103, was done.
        assertTrue(lead["DoneQuestionIDs"].toString().contains("103"))
    }

    @Test
    fun theHourlyReminderNamesALeadDueSoonAndContactingItLogsOrQueuesAFollowUp() {
        // Due two days from now, the lead falls inside the reminder window that the next checks
        // read.
        val (surveys, phone) = registerLead(home(), "Grace Njeri", "Warm", LocalDate.now().plusDays(2))
        // the reminder service registers the modules' reminder clients; its timer is stopped so that only the hourly notify below runs
        val service = Robolectric.buildService(DrarifenReminderService::class.java).create().startCommand(0, 1)
        // The scheduler is read before the service is destroyed, and the wait lets any run of the
        // timer that has already started finish first.
        val timer = DrarifenReminderService.reminderScheduler
        service.destroy()
        timer?.awaitTermination(10, TimeUnit.SECONDS)
        // Calls the Toyota reminder client's notify directly, in place of the hourly timer.
        ReminderHelper.getClient(surveys, "TOYOTA_REMINDER_CLIENT")!!.notify(surveys.applicationContext)
        val notification = shadowOf(surveys.getSystemService(NotificationManager::class.java)).allNotifications
                .map { shadowOf(it) }.first { it.contentTitle == "Reminder for follow up" }
        assertTrue("${notification.bigText}", "${notification.bigText}".contains("Grace Njeri is to be visited on"))
        // due in two days, the lead is reminded of tomorrow too
        DateTimeUtils.setCurrentMillisFixed(LocalDate.now().plusDays(1).toDateTimeAtStartOfDay().millis)
        try {
            assertTrue(RemindersHelper.getTodaysScheduledReminders(surveys, DrarifenHelper.getCurrentUser()).any { it.dueDate!!.telephone == phone })
        } finally {
            DateTimeUtils.setCurrentMillisSystem()
        }

        // The intent started after the reminder is built as the follow-up list, to contact the
        // lead from it.
        val modal = Robolectric.buildActivity(ModalFollowUpListActivity::class.java, StandIn.nextStarted()).setup().get()
        // The same call is made twice: once with the network up and once without it.
        fun call() {
            val lead = items(modal.findViewById(R.id.rcl_ToyotaFollowUp)).first { (it as ToyotaReminderItem).dueDate!!.telephone == phone } as ToyotaReminderItem
            lead.actions.first { it.title == "Contact" }.let { it.onActionItem!!(it) }
            ModuleFlow.tap("Call")
        }
        call()
        StandIn.waitFor("the follow up") {
            StandIn.server.toyotaFollowUps().any { it["type"] == "call" && (it["client"] as Map<*, *>)["Telephone"] == phone }
        }
        // With no network, the second call has to be kept in the offline queue.
        shadowOf(modal.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        DrarifenOfflineHelper.init(modal.applicationContext)
        // The current count plus one is what the queue should hold after the second call.
        val queued = DrarifenOfflineHelper.getOfflineActionCount("ToyotaFollowUpAction") + 1
        call()
        StandIn.waitFor("the queued follow up") { DrarifenOfflineHelper.getOfflineActionCount("ToyotaFollowUpAction") == queued }
    }

    @Test
    fun theFollowUpCalendarCountsTheLeadsDueOnADayAndListsThemOnATap() {
        val today = LocalDate.now()
        val home = home()
        registerLead(home, "Esther Wanjiru", "Hot", today)
        val screen = open(open(home, "Follow Ups", FollowUpActivity::class.java), "Calendar", FollowUpCalendarActivity::class.java)
        val root = screen.window.decorView
        // An exact size of 1080 by 1920 is measured and laid out, so the calendar's grid creates
        // its cells.
        root.measure(1080 or View.MeasureSpec.EXACTLY, 1920 or View.MeasureSpec.EXACTLY); root.layout(0, 0, 1080, 1920)
        // Runs the work posted to the main thread, such as loading the leads due, before the cells
        // are read.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ModuleFlow.find(root, today.toString("MMMM yyyy").uppercase()) != null)
        val calendar = screen.supportFragmentManager.fragments.filterIsInstance<CalendarFragment>().single()
        // The pager's current item is wrapped by the number of fragments, so the page on show maps
        // onto the fragment list.
        val grid = calendar.fragments[calendar.dateViewPager.currentItem % calendar.fragments.size].gridView
        // The cell's date is formatted the same way as LocalDate's ISO text, so the two strings
        // can be compared.
        val day = (grid.adapter as CalendarAdapter).datetimeList.indexOfFirst { it.format("YYYY-MM-DD") == "$today" }
        // Grid children hold only the visible cells, so the position is turned into a child index.
        val cell = grid.getChildAt(day - grid.firstVisiblePosition)
        // The day's count must be 1, which is the lead registered for today above.
        assertEquals(listOf("${today.dayOfMonth}", "1"), listOf(R.id.sct_CalendarDayText, R.id.sct_CalendarDaySubText).map { cell.findViewById<TextView>(it).text.toString() })
        grid.performItemClick(cell, day, 0)
        StandIn.waitFor("the lead in the clients due") {
            ModuleFlow.dialog("Clients Due On ${today.toString("dd MMMM yyyy")}")?.let { ModuleFlow.find(it.window!!.decorView, "Esther Wanjiru") } != null
        }
    }

    /**
     * The very tall layout makes every row a child, so no cell of the report is left out.
     */
    private fun cells(grid: RecyclerView): List<String> {
        grid.measure(0, 0); grid.layout(0, 0, 1000, 20000)
        return (0 until grid.childCount).map { texts(grid.getChildAt(it)).joinToString("") }
    }

    /**
     * Collects the text of every TextView under the view, in child order, by recursing through
     * ViewGroups; any other view adds nothing.
     */
    private fun texts(v: View): List<String> = if (v is TextView) listOf(v.text.toString())
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { texts(g.getChildAt(it)) } } ?: emptyList()
}
