/*
 * Gives the module tests a scripted user. home() logs in and serves home's binding from a started
 * DrarifenDataDownloadService. openSurvey and survey move to a survey screen through
 * StandIn.nextStarted, and answer, submit and tap act on what is shown. The view helpers search by
 * visible text: find returns the first shown TextView containing a text, click climbs to a
 * clickable ancestor or list item, and dialog searches the shown dialogs. Waits go through
 * StandIn.waitFor, and submit and tap rethrow its IllegalStateException with the on-screen texts
 * added.
 */
package com.drarifen.universal.dev2018.modules

import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.AdapterView
import android.widget.Spinner
import android.widget.TextView
import com.drarifen.universal.R
import com.drarifen.universal.dev2018.StandIn
import com.drarifen.universal.dev2018.activities.HomeActivity
import com.drarifen.universal.dev2018.activities.SingleSurveyActivity
import com.drarifen.universal.dev2018.activities.SurveysActivity
import com.drarifen.universal.dev2018.services.DrarifenDataDownloadService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** What a module user does in the tests of modules/: log in, let home download the data, open screens, click texts. */
object ModuleFlow {

    /** Logs in as agent and opens home, whose data download (the module data) runs through the bound service until [ready]. */
    fun home(ready: () -> Boolean): HomeActivity {
        val app = StandIn.app()
        val login = StandIn.logIn()
        // The service is created and started here, and its binder is registered with the shadow
        // application, so home's bindService to this component receives this instance.
        val service = Robolectric.buildService(DrarifenDataDownloadService::class.java).create().startCommand(0, 1).get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, DrarifenDataDownloadService::class.java), service.onBind(null))
        val home = Robolectric.buildActivity(HomeActivity::class.java, login).setup().get()
        // ready is polled until the caller's own condition for the downloaded module data holds.
        StandIn.waitFor("the data download") { ready() }
        return home
    }

    /** Opens home's reports (the surveys screen) and taps the survey named [name]. */
    fun openSurvey(home: Activity, name: String): SurveysActivity {
        click(home.findViewById(R.id.rcl_HorizontalLayout), "Reports")
        val surveys = Robolectric.buildActivity(SurveysActivity::class.java, StandIn.nextStarted()).setup().get()
        // The survey list fills asynchronously, so the click waits until the name is shown.
        StandIn.waitFor("the survey $name") { find(surveys.window.decorView, name) != null }
        click(surveys.findViewById(R.id.lst_Surveys), name)
        return surveys
    }

    /** The survey screen the app starts, with its questions loaded. */
    fun survey(): SingleSurveyActivity {
        val intent: Intent = StandIn.nextStarted()
        val survey = Robolectric.buildActivity(SingleSurveyActivity::class.java, intent).setup().get()
        // Questions are the children of rcl_Questions, and zero children means they have not
        // loaded yet.
        StandIn.waitFor("the questions") { survey.findViewById<ViewGroup>(R.id.rcl_Questions).childCount > 0 }
        return survey
    }

    /** The view of the question titled [title] in [survey]. */
    fun question(survey: Activity, title: String): View {
        val list = survey.findViewById<ViewGroup>(R.id.rcl_Questions)
        // Takes the first question whose title contains title, ignoring case. Throws
        // NoSuchElementException if no question matches.
        return (0 until list.childCount).map { list.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.txt_HolderQuestionTitle)?.text?.toString()?.contains(title, true) == true }
    }

    /**
     * Types value into the question's text box when it has one. Otherwise it selects the first
     * spinner item whose text contains value, and throws if no item matches.
     */
    fun answer(survey: Activity, title: String, value: String) {
        val q = question(survey, title)
        q.findViewById<EditText>(R.id.edt_HolderQuestionTextbox)?.let { it.setText(value); return }
        val spinner = q.findViewById<Spinner>(R.id.spn_HolderQuestionChoices)
        spinner.setSelection((0 until spinner.adapter.count).first { spinner.adapter.getItem(it).toString().contains(value) })
    }

    /** Submits [survey] and confirms its preview. */
    fun submit(survey: Activity) {
        survey.findViewById<View>(R.id.btn_SubmitSurvey).performClick()
        try {
            // Clicking submit must raise a preview dialog holding "Submit", whose Submit is then
            // pressed through tap.
            StandIn.waitFor("the preview") { dialog("Submit") != null }
        } catch (e: IllegalStateException) {
            throw IllegalStateException(e.message + " on " + texts(survey.window.decorView))
        }
        tap("Submit")
    }

    /** The newest shown dialog holding [text]. */
    fun dialog(text: String): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && find(it.window!!.decorView, text) != null }

    /** Waits for a shown dialog holding [text], and taps it. */
    fun tap(text: String) {
        try {
            StandIn.waitFor("\"$text\"") { dialog(text) != null }
        } catch (e: IllegalStateException) {
            throw IllegalStateException(e.message + " in " + ShadowDialog.getShownDialogs().filter { it.isShowing }.map { texts(it.window!!.decorView) })
        }
        click(dialog(text)!!.window!!.decorView, text)
    }

    /**
     * Collects the texts of shown TextViews depth-first, including button labels. A hidden view
     * gives nothing, children included, and any other non-group view gives an empty list.
     */
    fun texts(v: View): List<String> = if (!v.isShown) emptyList() else if (v is TextView) listOf(v.text.toString())
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { texts(g.getChildAt(it)) } } ?: emptyList()

    /**
     * Starts at the first shown TextView containing text and climbs its parents until one has a
     * click listener. If a parent is an AdapterView, the child is clicked as a list item at its
     * position instead. With no clickable ancestor, the found view itself gets performClick. A
     * missing text throws.
     */
    fun click(root: View, text: String) {
        var v: View? = find(root, text)
        while (v != null && !v.hasOnClickListeners()) {
            val list = v.parent as? AdapterView<*>
            if (list != null) return list.performItemClick(v, list.getPositionForView(v), 0).let { }
            v = v.parent as? View
        }
        (v ?: find(root, text))!!.performClick()
    }

    /** Presses the button labelled [text] under [root]. */
    fun press(root: View, text: String) {
        // Unlike find, this needs a shown Button whose text equals text exactly. It throws if
        // there is none.
        fun button(v: View): View? = if (v.isShown && v is android.widget.Button && v.text.toString() == text) v
                else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { button(g.getChildAt(it)) } }
        button(root)!!.performClick()
    }

    /**
     * Returns the first shown TextView, depth-first, whose text contains text, or null. The match
     * is by substring, so a search for "Check" also hits "Check In".
     */
    fun find(v: View, text: String): View? = if (v.isShown && v is TextView && v.text.toString().contains(text)) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), text) } }
}
