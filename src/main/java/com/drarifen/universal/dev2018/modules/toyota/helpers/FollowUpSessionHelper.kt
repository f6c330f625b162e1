package com.drarifen.universal.dev2018.modules.toyota.helpers

import android.content.Context
import com.drarifen.universal.dev2018.modules.toyota.structures.SabianQuestionDueDate

/**
 * Holds, in memory, the Toyota client that the current survey registers, assigns or follows up,
 * through every submission pass.
 */
class FollowUpSessionHelper {
    companion object {
        private var context: Context? = null
        /**
         * The client persists across submission passes until reset or setCurrentClient.
         */
        private var currentClient: SabianQuestionDueDate? = null

        @JvmStatic
        fun init(context: Context) {
            // Keeps the application context when there is one, so no activity is held.
            this.context = context.applicationContext ?: context
        }

        @JvmStatic
        fun getCurrentClient(): SabianQuestionDueDate? = currentClient

        /**
         * The session client, created on the first call; later submission passes get the same one
         * back, with what earlier passes set on it (such as the assigned user).
         */
        @JvmStatic
        fun newClient(): SabianQuestionDueDate = currentClient ?: SabianQuestionDueDate(context).also { currentClient = it }

        @JvmStatic
        fun setCurrentClient(client: SabianQuestionDueDate) {
            currentClient = client
        }

        @JvmStatic
        fun reset() {
            // The next newClient call then creates a fresh client.
            currentClient = null
        }
    }
}
