package com.drarifen.universal.dev2018.modules.angaza.structures;

import java.util.ArrayList;

/**
 * A client as the Angaza data API returns it, with all of its accounts.
 */
public class AngazaClientData extends AngazaClient {
    /**
     * Starts empty, not null.
     */
    public ArrayList<AngazaAccount> accounts = new ArrayList<>();
}
