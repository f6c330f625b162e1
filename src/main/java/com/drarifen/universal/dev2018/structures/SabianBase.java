package com.drarifen.universal.dev2018.structures;

/**
 * Root of the models kept in the local tables and in the offline queue. DBID is the local row id
 * (the _id column); a model not stored yet holds 0 or a negative timestamp.
 */
public class SabianBase {

    public long DBID;

    /**
     * The no-argument constructor lets subclasses and parsers build empty models.
     */
    public SabianBase() {
    }
}
