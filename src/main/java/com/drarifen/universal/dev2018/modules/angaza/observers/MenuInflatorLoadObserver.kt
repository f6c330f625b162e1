/*
 * Adds an "Overdue Customers" entry to an options menu and opens CustomersActivity when that entry
 * is chosen. The actionType of each menu broadcast decides which happens. One payload type carries
 * both the creation event, which holds the menu, and the selection event, which holds the chosen
 * item.
 */
package com.drarifen.universal.dev2018.modules.angaza.observers

import android.content.Intent
import android.view.MenuItem
import com.drarifen.universal.R
import com.drarifen.universal.dev2018.broadcasters.ActionInflaterMenuLoad
import com.drarifen.universal.dev2018.broadcasters.structures.SabianObserver
import com.drarifen.universal.dev2018.modules.angaza.activities.customers.CustomersActivity
import java.util.Observable

class MenuInflatorLoadObserver : SabianObserver() {

    private var payload: ActionInflaterMenuLoad.Payload? = null

    override fun update(o: Observable?, arg: Any?) {

        // showMenu is set to true and never changed in this class, so this early return does not
        // happen here.
        if (!showMenu) return

        this.payload = arg as ActionInflaterMenuLoad.Payload

        // 101: options menu is being created
        if (payload?.actionType == 101) {

            // The item goes in group 0 with id MENU_ID_CUSTOMERS and order 4. It is never shown as
            // an action, so it appears only in the overflow menu.
            customersMenu = payload?.menu?.add(0, MENU_ID_CUSTOMERS, 4, "Overdue Customers")



            customersMenu?.setIcon(R.drawable.ic_access_time_black_24dp)
            customersMenu?.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER)
        }

        // 102: an options item was selected
        if (this.payload?.actionType == 102) {

            // Selections with any other item id are ignored here.
            if (this.payload?.menuItem?.itemId == MENU_ID_CUSTOMERS) {
                this.payload?.activity?.startActivity(
                    Intent(
                        this.payload?.activity,
                        CustomersActivity::class.java
                    )
                )
            }

        }

    }

    override fun getID(): String = "ANG_MENU_INFLATOR_OBSERVER"

    private var customersMenu: MenuItem? = null
    private var showMenu: Boolean = true

    companion object {
        const val MENU_ID_CUSTOMERS = 5000
    }
}
