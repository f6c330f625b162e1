/*
 * Adds a Resources entry to a host menu and opens FilesActivity when that entry is chosen. Both
 * steps are driven by one broadcaster payload: actionType 101 adds the item and actionType 102
 * handles a click.
 */
package com.drarifen.universal.dev2018.modules.resources.observers

import android.content.Intent
import android.view.MenuItem
import com.drarifen.universal.R
import com.drarifen.universal.dev2018.broadcasters.ActionInflaterMenuLoad
import com.drarifen.universal.dev2018.broadcasters.structures.SabianObserver
import com.drarifen.universal.dev2018.modules.resources.activities.FilesActivity
import java.util.Observable

class MenuInflaterLoadObserver: SabianObserver() {

    companion object {
        /**
         * Item id used both when adding the entry and when matching the clicked item, so both
         * branches must agree on it.
         */
        const val MENU_ID_FILES = 800001
    }

    private var payload: ActionInflaterMenuLoad.Payload? = null
    private var filesMenu: MenuItem? = null

    override fun update(o: Observable?, arg: Any?) {
        payload = (o as ActionInflaterMenuLoad).payload
        if (payload != null && payload?.actionType == 101) {
            // Group 0, order 6; the returned item is kept only to set its icon and to keep it out
            // of the action bar.
            filesMenu = payload?.menu?.add(0, MENU_ID_FILES, 6, "Resources")
            filesMenu?.setIcon(R.drawable.vc_document)
            filesMenu?.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER)
        }
        if (payload != null && payload?.actionType == 102) {
            val clickedMenu = payload?.menuItem
            if (clickedMenu != null && clickedMenu.itemId == MENU_ID_FILES) {
                payload?.activity?.startActivity(Intent(payload?.activity, FilesActivity::class.java))
            }
        }
    }

    override fun getID(): String {
        return "RES_MENU_INFLATER_OBSERVER"
    }
}
