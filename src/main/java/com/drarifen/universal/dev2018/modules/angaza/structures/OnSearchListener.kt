/*
 * Callbacks for a client search run: start, results and cancel.
 */
package com.drarifen.universal.dev2018.modules.angaza.structures

interface OnSearchListener {
    fun onSearching()
    fun onSearched(list: ArrayList<AngazaClient>)
    fun onSearchCancel()
}
