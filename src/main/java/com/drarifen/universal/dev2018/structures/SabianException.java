package com.drarifen.universal.dev2018.structures;

/**
 * Represents an exception thrown by any ukallsystem operation
 */

public class SabianException extends Exception {

    /**
     * Codes let callers tell database failures (101) from input problems (102) and everything else
     * (103).
     */
    public static final int DB_ERROR_CODE = 101, USER_ERROR_CODE = 102, SYSTEM_ERROR_CODE = 103;
    /**
     * Constructors that take no code leave the exception classified as a system error.
     */
    private int errorCode = SYSTEM_ERROR_CODE;
    public String title;

    public SabianException(String message) {
        super(message);
    }

    public SabianException(String title, String message){
        super(message);
        this.title = title;
    }

    /**
     * Creates an exception carrying an error code
     * @param message message
     * @param errorCode error code of the exception
     */
    public SabianException(String message, int errorCode){
        // The title stays null on this path; only the (title, message) constructor sets it.
        this(message);
        this.errorCode = errorCode;
    }


    public int getErrorCode() {
        return errorCode;
    }
}
