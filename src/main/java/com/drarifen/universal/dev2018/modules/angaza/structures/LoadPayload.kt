package com.drarifen.universal.dev2018.modules.angaza.structures

/**
 * A page of Angaza accounts from the server (each account holding its client), or the clients
 * read from local storage.
 */
class LoadPayload {
    var currentPage: Int = 0
    var totalPages: Int = 0
    var nextPage: Int = 0
    var accounts: Array<AngazaAccount> = arrayOf()
    /**
     * Gson skips transient fields, so a server page keeps these defaults: no clients and not
     * offline.
     */
    @Transient var clients: Array<AngazaClient> = arrayOf()
    @Transient var isFromOffline: Boolean = false
}
