package com.drarifen.universal.dev2018.services;

/**
 * Posted on the EventBus when a push message arrives, with the count of messages not seen yet.
 */
public class DrarifenNotEvent {

    /**
     * Fixed when the event is built.
     */
    public final int unseenMessages;

    public DrarifenNotEvent(int unseenMessages) {
        this.unseenMessages = unseenMessages;
    }
}
