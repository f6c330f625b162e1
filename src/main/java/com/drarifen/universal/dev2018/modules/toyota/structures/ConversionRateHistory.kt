package com.drarifen.universal.dev2018.modules.toyota.structures

import com.google.gson.annotations.SerializedName
import org.joda.time.LocalDate

/**
 * The conversion ratio report of a year: showroom visits, quotations and orders, each a list of
 * dated totals with their ratio.
 */
class ConversionRateHistory {
    /**
     * The lists start empty, so a key missing from the reply leaves an empty list rather than
     * null.
     */
    var orders: ArrayList<ConversionRate> = arrayListOf()
    var quotation: ArrayList<ConversionRate> = arrayListOf()
    var showRoom: ArrayList<ConversionRate> = arrayListOf()

    class ConversionRate {
        // The date as sent ("yyyy-MM-dd", optionally followed by a time).
        @SerializedName("time") var date: String? = null
        var total: Int = 0
        var ratio: Double = 0.0

        // Derived on every read. Only the first 10 characters are parsed, which drops any time
        // part. An unparsable or too-short date gives null instead of throwing.
        val time: LocalDate?
            get() = try {
                date?.let { LocalDate.parse(it.take(10)) }
            } catch (e: IllegalArgumentException) {
                null
            }
    }
}
