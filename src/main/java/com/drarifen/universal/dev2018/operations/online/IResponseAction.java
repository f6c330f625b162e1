/*
 * Callback run when the user picks a server-suggested action.
 */
package com.drarifen.universal.dev2018.operations.online;

public interface IResponseAction {
    void handle();
}
