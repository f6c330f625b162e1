package com.drarifen.universal.dev2018.services.reminders

/**
 * The reminder times already run for one client, keyed by day (yyyy-MM-dd), so each time fires
 * once a day. Stored as JSON among the options; a log is the same log as another with its ID.
 */
class ReminderLogModel(var ID: String = "") {

    var intervals: LinkedHashMap<String, Array<Array<Int>>> = LinkedHashMap()

    /**
     * Equality and hash use only ID, so intervals are ignored. ID must not change while a log sits
     * in a hashed collection.
     */
    override fun equals(other: Any?): Boolean = other is ReminderLogModel && other.ID == ID

    override fun hashCode(): Int = ID.hashCode()
}
