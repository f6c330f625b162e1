/*
 * Adds three items to an options menu and starts the matching screen when one is clicked. Both
 * steps reach the same update call: action type 101 carries the menu to fill and 102 the clicked
 * item, and the companion ids are what link an added item to its click.
 */
package com.drarifen.universal.dev2018.modules.toyota.observers

import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import com.drarifen.universal.R
import com.drarifen.universal.dev2018.broadcasters.ActionInflaterMenuLoad
import com.drarifen.universal.dev2018.broadcasters.structures.SabianObserver
import com.drarifen.universal.dev2018.modules.toyota.activities.FollowUpActivity
import com.drarifen.universal.dev2018.modules.toyota.activities.customers.StatusCustomersActivity
import com.drarifen.universal.dev2018.modules.toyota.activities.reports.ReportActivity
import java.util.Observable

class MenuInflaterLoadObserver : SabianObserver() {

    private var payload: ActionInflaterMenuLoad.Payload? = null

    override fun getID(): String {
        return "TY_MENU_INFLATER_OBSERVER"
    }

    private var remindersMenu: MenuItem? = null
    private var filesMenu: MenuItem? = null
    private var customersMenu: MenuItem? = null

    private var reportsMenu: MenuItem? = null
    private var showMenu = true

    /**
     * Clicks are matched by these ids alone, so each must stay distinct from the other ids in the
     * menu; changing one changes both the added item and its click handling.
     */
    companion object {
        const val MENU_ID_REMINDERS = 40001
        const val MENU_ID_CUSTOMERS = 50001
        const val MENU_ID_REPORT = 80001
    }

    // Adds the Toyota items to the options menu and opens their screens when they are clicked
    override fun update(o: Observable?, arg: Any?) {
        // With showMenu false, both adding items and handling clicks are skipped.
        if (!showMenu) return

        val inflaterMenuLoad = o as ActionInflaterMenuLoad
        payload = inflaterMenuLoad.payload

        val actionType = payload?.actionType
        if (actionType == 101) {
            val menu = payload?.menu
            // The items take orders 4, 5 and 5, so the customers and reports entries share an
            // order value; all three stay in the overflow menu.
            remindersMenu = menu?.add(Menu.NONE, MENU_ID_REMINDERS, 4, "Follow Ups")
            remindersMenu?.setIcon(R.drawable.ic_access_time_black_24dp)
            remindersMenu?.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER)


            customersMenu = menu?.add(Menu.NONE, MENU_ID_CUSTOMERS, 5, "Customers By Status")
            customersMenu?.setIcon(R.drawable.ic_person_add_black_24dp)
            customersMenu?.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER)

            reportsMenu = menu?.add(Menu.NONE, MENU_ID_REPORT, 5, "Conversion Ratio")
            reportsMenu?.setIcon(R.drawable.ic_person_add_black_24dp)
            reportsMenu?.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER)

        }

        // Only the three companion ids are handled; clicks on other items, or a payload with no
        // activity, start nothing.
        if (payload?.actionType == 102) {
            val menuItem = payload?.menuItem
            if (menuItem?.itemId == MENU_ID_REMINDERS) {
                payload?.activity?.startActivity(Intent(payload?.activity, FollowUpActivity::class.java))

            }
            if (menuItem?.itemId == MENU_ID_CUSTOMERS) {
                payload?.activity?.startActivity(Intent(payload?.activity, StatusCustomersActivity::class.java))
            }

            if (menuItem?.itemId == MENU_ID_REPORT) {
                       payload?.activity?.startActivity(Intent(payload?.activity, ReportActivity::class.java))
            }

        }

    }

}
