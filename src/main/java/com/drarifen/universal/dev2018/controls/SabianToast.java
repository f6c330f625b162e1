package com.drarifen.universal.dev2018.controls;

/**
 * The kinds of message a toast can carry (SabianUtilities.DisplayMessage takes one).
 */
public class SabianToast {

    /**
     * Only two kinds exist. A new one needs a case wherever callers switch on it.
     */
    public enum MessageType {
        SUCCESS, ERROR
    }
}
