/*
 * Keeps reminder clients in a process-wide, insertion-ordered map keyed by string, which the
 * reminder service reads on every tick. init creates the map once, or again when refresh is true.
 * registerClient, getClient and deleteClient call init first, so the map exists before they
 * dereference it. The map is held only in memory.
 */
package com.drarifen.universal.dev2018.services.reminders

import android.content.Context

/**
 * A general helper for Drarifen Reminder Helper functions
 */
class ReminderHelper {

    companion object {
        @JvmStatic
        private var context: Context? = null
        @JvmStatic
        private var clients: LinkedHashMap<String, ReminderClient>? = null

        @JvmStatic
        fun init(context: Context, refresh: Boolean = false) {
            // A refresh discards every registered client before the map is recreated.
            if (refresh) {
                clients = null
            }
            if (clients != null) return

            this.clients = linkedMapOf()
        }

        @JvmStatic
        fun getClients(refresh: Boolean = false): LinkedHashMap<String, ReminderClient>? {
            return clients
        }

        @JvmStatic
        fun registerClient(context: Context, key: String, client: ReminderClient,
                           updateIfFound: Boolean = true): Boolean {
            ReminderHelper.init(context)
            // With updateIfFound false, an existing key keeps its client; the method returns true
            // either way.
            if (!clients!!.containsKey(key) || updateIfFound) {
                /* Replace the client if it exists */
                clients!![key] = client
            }

            return true
        }

        @JvmStatic
        fun getClient(context: Context, key: String): ReminderClient? {
            ReminderHelper.init(context)
            if (!clients!!.containsKey(key)) {
                return null
            }

            return clients!![key]
        }

        @JvmStatic
        fun deleteClient(context: Context, key: String): Boolean {
            ReminderHelper.init(context)
            clients!!.remove(key)
            return true
        }
    }
}
