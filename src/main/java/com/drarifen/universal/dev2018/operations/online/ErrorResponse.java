/*
 * Plain data object that Gson fills from a JSON error body returned by the server.
 */
package com.drarifen.universal.dev2018.operations.online;

public class ErrorResponse {
    public boolean success;
    public String message;
    public String inner_message;
    public String stack_trace;
    public ResponseAction[] actions;
}
