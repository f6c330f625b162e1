/*
 * Loads and replaces customer rows in the customers table, keeping them in a process-wide cached
 * list. getCustomers reads every row into the cache unless a cached list exists and no refresh is
 * asked for. getCustomersAsync forces that reload on the IO dispatcher and reports to a listener
 * on the main thread. createCustomers wipes the table, inserts the given customers and rebuilds
 * the cache from them. init supplies the context that getCustomers passes to NortatraSystem.init.
 */
package com.drarifen.universal.dev2018.modules.mtn.helpers

import android.content.Context

import com.drarifen.universal.dev2018.modules.mtn.database.MTNDatabaseHelper
import com.drarifen.universal.dev2018.modules.mtn.structures.MTNCustomer
import com.drarifen.universal.dev2018.operations.NortatraSystem

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class MTNHelper {

    companion object {
        /**
         * Null means not loaded. The same list object is returned to every caller until a refresh
         * or createCustomers replaces it.
         */
        private var customers : ArrayList<MTNCustomer>? = null
        private var context: Context? = null

        @JvmStatic
        fun init(context: Context) {
            this.context = context
        }

        @JvmStatic
        fun getCustomers(refresh: Boolean = false) : ArrayList<MTNCustomer> {
            if (refresh) customers = null
            if (customers !== null) return customers!!

            customers = ArrayList()

            NortatraSystem.init(this.context)
            val sdb = NortatraSystem.getSdb()
            val database = sdb.writableDatabase


            // Descending _id puts the most recently inserted rows first.
            val query = "select * from ${MTNDatabaseHelper.TB_CUSTOMERS} order by _id desc"
            val cursor = database.rawQuery(query, null)

            while (cursor.moveToNext()) {
                val customer = MTNCustomer(cursor)
                customers?.add(customer)
            }
            cursor.close()

            return customers!!
        }

        @JvmStatic
        fun getCustomersAsync(surveyID: Long? = null, listener: CustomersLoadListener) {
            listener.onBeforeLoad()
            var error:Throwable? = null
            var once = false
            var customersResult : ArrayList<MTNCustomer>? = null

            // The IO job stores either the result or the exception. The main-thread coroutine
            // joins it and then uses once to pick which listener callback runs.
            val job = GlobalScope.launch(Dispatchers.IO) {
                try {
                    val customers = getCustomers(true)
                    // Filtering builds a new list, so the cache is left whole. For example, survey
                    // IDs 3, 5, 3 with surveyID 3 give two customers.
                    customersResult = if (surveyID !== null) {
                        ArrayList(customers.filter { it.surveyID == surveyID })
                    }else customers
                    once = true
                }catch (e: Exception){
                    once = false
                    error = e
                }
            }

            GlobalScope.launch(Dispatchers.Main) {
                job.join()
                when(once){
                    true -> listener.onSuccess(customersResult!!)
                    else -> listener.onError(error!!)
                }
            }
        }

        @JvmStatic
        fun createCustomers(customers: ArrayList<MTNCustomer>?) {
            //Replace the stored customers with the given ones
            val sdb = NortatraSystem.getSdb()
            val database = sdb.writableDatabase

            // A null where clause deletes every row before the inserts.
            database.delete(MTNDatabaseHelper.TB_CUSTOMERS, null, null)

            this.customers = ArrayList()

            customers?.forEach { customer ->
                customer.DBID = database.insert(MTNDatabaseHelper.TB_CUSTOMERS, null, customer.getInsertUpdateParams())
                this.customers?.add(customer)
            }

        }

    }

    interface CustomersLoadListener {
        fun onBeforeLoad()
        fun onSuccess(customers: ArrayList<MTNCustomer>)
        fun onError(throwable: Throwable)
    }

}
