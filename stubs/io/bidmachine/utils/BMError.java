// Stand-in for the BidMachine SDK (io.bidmachine:ads, not served): an error with its code and message.
package io.bidmachine.utils;

public class BMError {
    public static final int CONNECTION = 100;
    public static final int INTERNAL = 101;
    public static final int TIMEOUT = 102;
    public static final int NO_CONTENT = 103;
    public static final int NOT_LOADED = 106;
    public static final int EXPIRED = 107;
    public static final int NOT_INITIALIZED = 108;

    private final int code;
    private final String message;

    public BMError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() { return code; }

    public String getMessage() { return message; }

    @Override
    public String toString() { return code + ": " + message; }
}
