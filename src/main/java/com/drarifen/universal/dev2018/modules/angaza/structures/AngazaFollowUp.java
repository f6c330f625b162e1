package com.drarifen.universal.dev2018.modules.angaza.structures;

import com.drarifen.universal.dev2018.structures.SabianBase;

/**
 * A follow-up of an Angaza client (type "followUp", "call" or "text"), posted as a form or queued
 * as the offline action AngazaFollowUpAction.
 */
public class AngazaFollowUp extends SabianBase {
    public AngazaClient client;
    public String remarks;
    /**
     * This default holds only for the no-argument constructor. The other constructor sets type
     * even when it is null.
     */
    public String type = "followUp";
    public String dateCreated;
    public double latitude;
    public double longitude;
    public long userID;

    public AngazaFollowUp() {
    }

    public AngazaFollowUp(AngazaClient client, String remarks, String type) {
        this.client = client;
        this.remarks = remarks;
        this.type = type;
    }
}
