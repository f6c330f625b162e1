/*
 * Callbacks for a customer row's contact action and a row tap.
 */
package com.drarifen.universal.dev2018.modules.angaza.structures

interface OnClientClickListener {
    fun onClientContact(client: AngazaClient, position: Int)
    fun onClientClick(client: AngazaClient, position: Int)
}
