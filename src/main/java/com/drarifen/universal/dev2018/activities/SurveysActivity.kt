/*
 * Shows the logged-in user's assigned surveys, labelled "reports" in the UI, as a list that can be
 * filtered by name from the action bar. SurveysLoader loads the surveys from the server when the
 * network is up, or from the local Dev2018_Surveys table when it is not. It refills allSurveys and
 * surveysList, then initSurveysList binds the adapter and runs the follow-up steps. isRefresh is
 * set by a swipe or an EventBus event and cleared when a load ends. It decides whether loading
 * shows a dialog or the swipe spinner, and whether errors show as a toast or a full error panel.
 * Tapping a row passes through the before-load survey action before SingleSurveyActivity is
 * started for a result.
 */
package com.drarifen.universal.dev2018.activities

import com.drarifen.universal.dev2018.operations.NortatraSystem
import com.drarifen.universal.dev2018.DrarifenConfig

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.Toast

import androidx.appcompat.widget.SearchView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.drarifen.universal.R
import com.drarifen.universal.dev2018.DatabaseManager
import com.drarifen.universal.dev2018.adapters.surveys.SurveysListAdapter
import com.drarifen.universal.dev2018.broadcasters.ActionHelpers
import com.drarifen.universal.dev2018.broadcasters.ActionQuestionnairesLoad
import com.drarifen.universal.dev2018.broadcasters.ActionSurveyLoad
import com.drarifen.universal.dev2018.database.DrarifenDatabase
import com.drarifen.universal.dev2018.helpers.DrarifenHelper
import com.drarifen.universal.dev2018.helpers.DrarifenMenuHelper
import com.drarifen.universal.dev2018.operations.online.SabianOnlineHandler
import com.drarifen.universal.dev2018.services.events.SurveyEventItem
import com.drarifen.universal.dev2018.structures.SabianSurvey
import com.drarifen.universal.dev2018.structures.SabianUser
import com.drarifen.universal.dev2018.utilities.SabianUtilities

import com.google.gson.JsonSyntaxException

import java.util.regex.Pattern

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.apache.commons.lang3.ArrayUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SurveysActivity : DrarifenActivity(), SearchView.OnQueryTextListener {
    /**
     * Created once by initSurveysList around the surveysList object itself, so the list must be
     * changed in place and never reassigned, or the adapter would keep showing the old list.
     */
    private var adapter: SurveysListAdapter? = null
    private var searchView: SearchView? = null

    /**
     * The rows currently shown, either all surveys or the subset matching the search text; the
     * adapter and the row click handler both index into this list.
     */
    internal var surveysList: ArrayList<SabianSurvey>
    /**
     * The full result of the last load, which is the source every search filters from.
     */
    internal var allSurveys: ArrayList<SabianSurvey>

    /**
     * True during a swipe- or event-triggered reload; showLoader, hideLoader and showErrorMessage
     * read it, and each online or offline load resets it to false when it finishes.
     */
    private var isRefresh = false

    init {
        surveysList = ArrayList()
        allSurveys = ArrayList()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DrarifenHelper.initPreferences(this.applicationContext)

        // The check runs before setContentView, and the return keeps initElements from running on
        // a layout that was never set.
        if (!DrarifenHelper.userIsLoggedIn()) {
            Toast.makeText(this, "Please log in to continue", Toast.LENGTH_LONG).show()
            this.finish()
            return
        }

        setContentView(R.layout.activity_surveys)

        initElements()
    }

    override fun onStart() {
        super.onStart()
        // DrarifenNotificationService posts survey (un)assignments here while the list is shown
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        // The first start always loads; onActivityResult clears the flag after the survey screen
        // returns, so that one start skips the reload, and resetting it here makes every later
        // start reload again.
        if (refreshOnStart) {
            load()
        }
        refreshOnStart = true
    }

    override fun onStop() {
        // Unregistering here pairs with the register in onStart, so survey events are only handled
        // while the activity is started.
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSurveyEvent(item: SurveyEventItem) {
        // Event-driven reloads use refresh mode, so no blocking dialog appears over a list the
        // user is looking at.
        isRefresh = true
        loadSurveys()
    }

    private fun load() {
        // The menu helper is set up on every load, before the surveys are fetched.
        dev2018Init()
        loadSurveys()
    }

    private fun initElements() {
        // The inherited mainContainer field is pointed at the surveys container.
        mainContainer = findViewById<LinearLayout>(R.id.ll_SurveysContainer)
        findViewById<SwipeRefreshLayout>(R.id.swrl_Surveys).setOnRefreshListener {
            // The flag must be set before loading so that hideLoader stops the swipe spinner
            // instead of hiding a dialog.
            isRefresh = true
            loadSurveys()
        }

        findViewById<SwipeRefreshLayout>(R.id.swrl_Surveys).setColorSchemeColors(resources.getColor(R.color.uwanjani_theme_color))


    }

    private fun loadSurveys() {
        SurveysLoader().load()
    }

    private fun dev2018Init() {
        DrarifenMenuHelper.init(this)
        DrarifenMenuHelper.initMenu()
        DrarifenMenuHelper.setCurrentMenuID("menu_surveys")
    }

    private fun clearDrafts() {
        // After the user confirms, this deletes every row of the questions and drafts tables, but
        // only the media rows marked IsDraft = 1.
        val dbHelper = DrarifenDatabase.getInstance(this)
        val db = dbHelper.writableDatabase

        db.delete("Dev2018_Questions", null, null)
        db.delete("Dev2018_Drafts", null, null)
        db.delete("Dev2018_Media", "IsDraft=?", arrayOf("1"))

        Toast.makeText(applicationContext, resources.getString(R.string.all_drafts), Toast.LENGTH_LONG).show()
    }

    private fun searchItems(search: String) {

        surveysList.clear()

        for (item in allSurveys) {
            // Pattern.quote makes the search text literal, so "a.b" matches only names containing
            // "a.b", ignoring case; an empty search matches every name, which restores the full
            // list.
            val pattern = Pattern.compile(".*${Pattern.quote(search)}.*", Pattern.CASE_INSENSITIVE)
            if (pattern.matcher(item.name).matches()) surveysList.add(item)
        }

        if (surveysList.isEmpty()) {
            // The false argument suppresses the Retry button, because retrying a load does not
            // help an empty search result.
            showErrorMessage("0 Reports Found", "No report matches your criteria", false)
        }
        else hideErrorMessage()

        adapter?.notifyDataSetChanged()
    }

    private fun handleSurveyListObservers() {
        // Runs only when a questionnaires-load action exists, passing it the ListView, the full
        // survey list and the adapter.
        ActionHelpers.getActionQuestionnairesLoad()?.also { actionQuestionnairesLoad ->
            val payload = ActionQuestionnairesLoad.payload()
            payload.setActivity(this)
                .setQuestionnaireList(findViewById(R.id.lst_Surveys))
                .setQuestionnaires(allSurveys)
                .also { it.setQuestionnairesAdapter(adapter) }

            actionQuestionnairesLoad.trigger(payload)
        }
    }

    internal fun initSurveysList() {

        // The first call builds the adapter and attaches it to the ListView; later calls only
        // refresh it.
        if (adapter == null) {
            adapter = SurveysListAdapter(this, -1, surveysList).also {
                val list: ListView = findViewById(R.id.lst_Surveys)

                list.adapter = it
            }
        }
        else adapter!!.notifyDataSetChanged()

        if (surveysList.isEmpty())
            showErrorMessage("No reports found", "You have no reports assigned to you at the moment")

        // The position is looked up in surveysList, so a tap opens the row as shown, even while a
        // filter is active.
        findViewById<ListView>(R.id.lst_Surveys).setOnItemClickListener { _, _, position, _ ->
            openSurvey(surveysList[position])
        }

        // Topic subscription runs in a background coroutine, so it does not hold up the list. The
        // IDs of all surveys are unboxed into an int array, the user ID falls back to -1 when
        // there is no current user, and any failure is only logged.
        GlobalScope.launch {
            try {
                val ids = ArrayUtils.toPrimitive(allSurveys.map { it.ID }.toTypedArray())
                SabianUser.subscribeToAssignedSurveys(applicationContext, currentUser?.userID?.toInt() ?: -1, ids)
                SabianUtilities.WriteLog("SRVFB : User has been subscribed to all survey reports for firebase messaging")
            }
            catch (ex: Exception) {
                SabianUtilities.WriteLog("SRVFB : Could not subscribe user to firebase messaging surveys ${ex.message}")
                ex.printStackTrace()
            }
        }

        handleSurveyListObservers()
    }

    private fun openSurvey(survey: SabianSurvey) {
        val intent = Intent(this, SingleSurveyActivity::class.java)

        with(intent) {
            putExtra("QuestionnaireId", survey.ID.toString())
            putExtra("QuestionnaireName", survey.name.toString())
            putExtra("ShowRespondent", (if (survey.showRespondent) 1 else 0).toString())
        }

        // The payload starts with canProceed set to true and carries a proceed callback that calls
        // this method again. An observer of the action can clear canProceed to hold the launch and
        // call the callback later.
        ActionHelpers.getActionSurveyLoad().trigger(
            ActionSurveyLoad.buildPayload()
                .setContext(this)
                .setActivity(this)
                .setLoadType(ActionSurveyLoad.ACTION_BEFORE_LOAD)
                .setStartIntent(intent)
                .setCanProceed(true)
                .setSurvey(survey)
                .setProceedAction { openSurvey(survey) }
        )

        // The payload's flag is read back after the trigger; if no observer cleared it, the survey
        // opens at once, without another validation pass.
        if (ActionHelpers.getActionSurveyLoad().payload.isCanProceed)
            openSurvey(survey, intent, false)
    }

    fun openSurvey(
        survey: SabianSurvey,
        intent: Intent? = null,
        validate: Boolean = false
    ) {
        // Reuses the intent prepared by the caller when one is given, otherwise it builds a new
        // one with the same three extras.
        val openIntent = intent ?: Intent(this, SingleSurveyActivity::class.java)

        with(openIntent) {
            putExtra("QuestionnaireId", survey.ID.toString())
            putExtra("QuestionnaireName", survey.name.toString())
            putExtra("ShowRespondent", (if (survey.showRespondent) 1 else 0).toString())
        }

        // With validate set, the call goes back through the before-load action; otherwise
        // SingleSurveyActivity is started with request code 101, which onActivityResult checks.
        if (validate)
            openSurvey(survey)
        else
            startActivityForResult(openIntent, SINGLE_SURVEY_REQUEST_CODE)

        SabianUtilities.WriteLog("We're good bro")
    }

    internal fun showLoader() {
        if (!isRefresh) {
            SabianUtilities.showLoadingDialog(this, "Loading reports")
        }
    }

    internal fun hideLoader() {
        if (!isRefresh) {
            SabianUtilities.hideLoadingDialog()
        }
        else findViewById<SwipeRefreshLayout>(R.id.swrl_Surveys).isRefreshing = false
    }

    private fun showErrorMessage(title: String, message: String, isDisplayButton: Boolean = true) {
        // When rows are already shown, or during a refresh, a toast keeps the current list
        // visible. Otherwise the full error panel appears with a reload callback, and a null
        // button label hides Retry.
        if (surveysList.size > 0 || isRefresh) Toast.makeText(this, "$title $message", Toast.LENGTH_LONG).show()
        else showError(
            title,
            message,
            { loadSurveys() },
            true,
            if (isDisplayButton) "Retry" else null
        )
    }

    internal fun hideErrorMessage() {
        hideError()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        menuInflater.inflate(R.menu.questionnaires, menu)
        supportActionBar!!.setDisplayHomeAsUpEnabled(false)
        supportActionBar!!.setHomeButtonEnabled(false)
        supportActionBar!!.setDisplayShowHomeEnabled(false)

        // Route search input from the action bar to this activity
        val searchItem = menu.findItem(R.id.action_search)
        searchView = null

        // searchView stays null when the inflated menu has no search item, and then no query
        // listener is attached.
        if (null !== searchItem) {
            searchView = searchItem.actionView as SearchView
            searchView!!.setOnQueryTextListener(this)
        }

        return true
    }

    override fun onOptionsItemSelected(menuitem: MenuItem): Boolean {
        val id = menuitem.itemId

        when (id) {
            R.id.action_search -> {

            }
            R.id.action_signout -> {
                logOutUser()
                overridePendingTransition(0, 0)
            }
            R.id.clear -> {

                // clearDrafts runs only from the alert's Ok button; Cancel passes no handler.
                SabianUtilities.showAlert(this, "Confirm", "Are you sure?", "Ok", View.OnClickListener { clearDrafts() }, "Cancel", null)

                return true
            }
            R.id.db -> {
                val manager = Intent(this, DatabaseManager::class.java)
                startActivity(manager)

                // Opening the database manager still returns the superclass result instead of
                // true.
                return super.onOptionsItemSelected(menuitem)
            }
            else -> return super.onOptionsItemSelected(menuitem)
        }

        return true
    }

    override fun onQueryTextSubmit(query: String): Boolean {
        // Submit and every text change both filter, so the list narrows while the user types.
        searchItems(query)
        return true
    }

    override fun onQueryTextChange(newText: String): Boolean {
        searchItems(newText)
        return true
    }

    companion object {
        const val SINGLE_SURVEY_REQUEST_CODE = 101

        @JvmStatic
        fun openSurvey(context: Context, survey: SabianSurvey, extraParams: (Intent.() -> Unit)? = null) {
            val intent = Intent(context, SingleSurveyActivity::class.java)
            with(intent) {
                putExtra("QuestionnaireId", survey.ID.toString())
                putExtra("QuestionnaireName", survey.name.toString())
                putExtra("ShowRespondent", (if (survey.showRespondent) 1 else 0).toString())
                extraParams?.let { it() }
                context.startActivity(this)
            }
        }
    }

    private var refreshOnStart = true
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == SINGLE_SURVEY_REQUEST_CODE) {
            // Only a return from the survey screen suppresses the next onStart reload.
            refreshOnStart = false
        }
    }

    inner class SurveysLoader {
        var onlineRepo: SabianOnlineHandler? = null

        fun load() {
            // With no network the cached table is used, so the list still fills offline from the
            // last successful online sync.
            if (!SabianUtilities.IsNetworkOn(this@SurveysActivity)) loadOffline()
            else loadOnline()
        }

        private fun loadOnline() {
            onlineRepo = SabianOnlineHandler(this@SurveysActivity, DrarifenConfig.URL_SURVEYS, object : SabianOnlineHandler.OnRequestListener {
                override fun onBeforeLoad() {
                    hideErrorMessage()
                    showLoader()
                }

                override fun onSuccessLoad(response: String?) {
                    hideLoader()
                    try {
                        // A null parse result, which Gson returns for an empty body, is turned
                        // into a JsonSyntaxException, so it shows the same error as malformed
                        // JSON.
                        val surveys = SabianUtilities.GetStandardGson().fromJson(response, Array<SabianSurvey>::class.java)
                            ?: throw JsonSyntaxException("Empty response")
                        crunchSurveys(surveys)
                    }
                    catch (ex: JsonSyntaxException) {
                        showErrorMessage(
                            "Error loading reports",
                            "An internal error has occurred"
                        )
                        SabianUtilities.WriteLog("Surveys Error ${ex.message} res $response")
                        ex.printStackTrace()
                    }
                    isRefresh = false
                }

                override fun onErrorLoad(title: String?, errorResponse: String?, statusCode: Int) {
                    hideLoader()
                    // When the handler loaded action buttons, an alert offers the first action.
                    // Its Close button finishes the activity on a forbidden status code. Without
                    // actions, the plain error message is shown instead.
                    onlineRepo?.loadedActions?.let { actionButtons ->
                        if (actionButtons.isNotEmpty()) {
                            val action = actionButtons.first()
                            SabianUtilities.showAlert(this@SurveysActivity, title, errorResponse, action.title, View.OnClickListener { action.responseAction.handle() }, "Close", View.OnClickListener {
                                if (statusCode == NortatraSystem.STATUS_CODE_FORBIDDEN) this@SurveysActivity.finish()
                            })
                        }
                        else showErrorMessage(title!!, errorResponse!!)
                    } ?: let {
                        showErrorMessage(title!!, errorResponse!!)
                    }
                    isRefresh = false
                }
            }).setParams(hashMapOf(
                    "UserID" to (currentUser?.userID ?: "-1"),
                    "CompanyID" to (currentUser?.companyID ?: "-1")
            ))
            // Online actions are set before get(), so they are in place when the request runs.
            onlineRepo?.setOnlineActions(getOnlineActions())
            onlineRepo?.get()
        }

        internal fun crunchSurveys(surveys: Array<SabianSurvey>) {
            // Both lists are replaced with the same data, which drops any active filter. The list
            // is rebound, and then a background coroutine replaces the Dev2018_Surveys table with
            // these rows, so the next offline load sees the latest server list.
            val sService = surveys.toList()

            surveysList.clear()
            allSurveys.clear()

            allSurveys.addAll(sService)
            surveysList.addAll(sService)

            initSurveysList()

            GlobalScope.launch(Dispatchers.IO) {
                try {
                    DrarifenDatabase.getInstance(this@SurveysActivity).writableDatabase.run {
                        // Every row is deleted before the inserts, so surveys no longer assigned
                        // do not linger in the cache.
                        delete("Dev2018_Surveys", null, null)

                        sService.forEach {
                            insert("Dev2018_Surveys", null, it.insertUpdateParams)
                        }
                    }
                }
                catch (ex: Exception) {
                    SabianUtilities.WriteLog("Could not sync surveys ${ex.message}")
                }
            }
        }

        private fun loadOffline() {
            hideErrorMessage()
            showLoader()

            // Written by the IO coroutine and read by the main coroutine only after join, so the
            // main side sees the final value.
            var isSuccess = true
            var errorMessage = ""

            val loaded = ArrayList<SabianSurvey>()
            // The database is read on an IO thread into a local list; surveysList and allSurveys
            // are refilled on the main thread after the join below, before initSurveysList.
            val loadJob = GlobalScope.launch(Dispatchers.IO) {
                try {
                    DrarifenDatabase.getInstance(this@SurveysActivity).writableDatabase.run {
                        // Rows are read in ascending SurveyID order, and each one is turned into a
                        // SabianSurvey by getDetails.
                        rawQuery("SELECT * FROM Dev2018_Surveys ORDER BY SurveyID ASC", null).also { cursor ->
                            while (cursor.moveToNext()) {
                                val survey = SabianSurvey()
                                survey.getDetails(cursor)

                                loaded.add(survey)
                            }

                            cursor.close()
                        }
                    }
                    isSuccess = true
                }
                catch (ex: Exception) {
                    errorMessage = "An internal error has occurred"

                    SabianUtilities.WriteLog("Surveys Error ${ex.message}")
                    ex.printStackTrace()
                    isSuccess = false
                }
            }

            // Waits for the database read to finish, then swaps the lists on the main thread. It
            // shows the error on failure, or runs initSurveysList on success.
            GlobalScope.launch(Dispatchers.Main) {
                loadJob.join()
                surveysList.clear()
                allSurveys.clear()
                allSurveys.addAll(loaded)
                surveysList.addAll(loaded)
                adapter?.notifyDataSetChanged()
                hideLoader()
                if (!isSuccess) showErrorMessage(
                    "Error loading reports",
                    errorMessage
                )
                else initSurveysList()
                isRefresh = false
            }
        }
    }
}
