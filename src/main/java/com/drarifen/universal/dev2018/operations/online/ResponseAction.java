/*
 * Server-suggested action; Gson skips the transient handler, which getLoadedActions attaches.
 */
package com.drarifen.universal.dev2018.operations.online;

public class ResponseAction {
    public String title;
    public String action;

    public transient IResponseAction responseAction;
}
