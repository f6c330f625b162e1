package com.drarifen.universal.dev2018.features.workScheduler;

import org.joda.time.DateTime;

/**
 * The record of the last automatic check-out: when it happened, and the working day it closed
 * (its start and length in hours). Kept as JSON among the options.
 */
public class AutoCheckOut {

    private String lastCheckoutTime;
    private int workingHours;
    private String startWorkingTime;

    public AutoCheckOut(String lastCheckoutTime, int workingHours) {
        this.lastCheckoutTime = lastCheckoutTime;
        this.workingHours = workingHours;
    }

    public AutoCheckOut setStartWorkingTime(String startWorkingTime) {
        this.startWorkingTime = startWorkingTime;
        return this;
    }

    public DateTime getLastCheckoutTime() {
        // Parsed on every call; a stored time Joda cannot read throws IllegalArgumentException
        // here.
        return DateTime.parse(lastCheckoutTime);
    }

    /**
     * The start of the working day plus its working hours; without a start, the check-out time.
     */
    public DateTime getEndWorkingTime() {
        if (startWorkingTime == null) {
            return getLastCheckoutTime();
        }
        // E.g. a start of 08:00 with workingHours 9 gives an end of 17:00 the same day.
        return DateTime.parse(startWorkingTime).plusHours(workingHours);
    }
}
