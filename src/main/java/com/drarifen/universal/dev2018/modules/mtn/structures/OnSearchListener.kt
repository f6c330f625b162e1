package com.drarifen.universal.dev2018.modules.mtn.structures

/**
 * Told by a search handler when a search starts, ends with the matching items, or is cancelled.
 * The supervisor and toyota modules use the same listener.
 */
interface OnSearchListener {
    fun onSearching()
    /**
     * newList holds the matching items and may be empty.
     */
    fun onSearched(newList: ArrayList<Any>)
    fun onCancel()
}
