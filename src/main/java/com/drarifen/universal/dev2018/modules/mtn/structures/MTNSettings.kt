package com.drarifen.universal.dev2018.modules.mtn.structures

import com.drarifen.universal.dev2018.utilities.SabianUtilities

/**
 * The MTN module settings sent by the server. maxDistance is the distance, in kilometres, within
 * which a user may open an existing retailer; 0 or less sets no limit.
 */
class MTNSettings {
    /**
     * Kilometres, compared with getUserDistanceFrom. The default of 0.0 sets no limit.
     */
    var maxDistance: Double = 0.0

    fun toJson(): String = SabianUtilities.GetStandardGson().toJson(this)
}
