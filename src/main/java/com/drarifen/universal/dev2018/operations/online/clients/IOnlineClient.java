package com.drarifen.universal.dev2018.operations.online.clients;

import com.drarifen.universal.dev2018.operations.online.SabianOnlineHandler;

/**
 * The interface for any apis we might use
 */
public interface IOnlineClient {
    /**
     * Implementations read the URL, method, params and listener from the handler and report back
     * through its listener.
     */
    public void load(SabianOnlineHandler handler);
}
