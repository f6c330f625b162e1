package com.drarifen.universal.dev2018.modules.mtn.helpers

import android.content.Context
import com.drarifen.universal.dev2018.modules.mtn.structures.MTNCustomer

/**
 * Holds, in memory, the retailer that the current retail survey registers or updates, from the
 * survey list through every submission pass.
 */
class CustomerSessionHelper {
    companion object {
        /**
         * Keeps the application context, so this static field never holds an activity.
         */
        private var context: Context? = null
        /**
         * Held in memory only. It is null before newCustomer() or setCurrentCustomer() and after
         * reset().
         */
        private var currentCustomer: MTNCustomer? = null

        @JvmStatic
        fun init(context: Context) {
            // applicationContext can be null early in startup, so the context as given is kept
            // then.
            this.context = context.applicationContext ?: context
        }

        @JvmStatic
        fun getCurrentCustomer(): MTNCustomer? = currentCustomer

        @JvmStatic
        fun newCustomer(): MTNCustomer = MTNCustomer().also { currentCustomer = it }

        @JvmStatic
        fun setCurrentCustomer(customer: MTNCustomer) {
            currentCustomer = customer
        }

        @JvmStatic
        fun reset() {
            currentCustomer = null
        }
    }
}
