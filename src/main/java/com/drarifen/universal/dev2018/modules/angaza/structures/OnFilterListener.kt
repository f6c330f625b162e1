/*
 * Callbacks for a client filter run: start, results and cancel.
 */
package com.drarifen.universal.dev2018.modules.angaza.structures

interface OnFilterListener {
    fun onFiltering()
    fun onFiltered(list: ArrayList<AngazaClient>)
    fun onFilterCancel()
}
