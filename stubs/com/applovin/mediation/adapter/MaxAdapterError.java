// Stand-in for AppLovin MAX (com.applovin:applovin-sdk, served only as an AAR): an error a mediated network's adapter reports, with its code and message.
package com.applovin.mediation.adapter;

public class MaxAdapterError {
    public static final MaxAdapterError NO_FILL = new MaxAdapterError(204, "No Fill");
    public static final MaxAdapterError UNSPECIFIED = new MaxAdapterError(-5200, "Unspecified Error");

    private final int errorCode;
    private final String errorMessage;

    public MaxAdapterError(int errorCode) {
        this(errorCode, "");
    }

    public MaxAdapterError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getCode() { return errorCode; }

    public int getErrorCode() { return errorCode; }

    public String getMessage() { return errorMessage; }

    public String getErrorMessage() { return errorMessage; }

    @Override
    public String toString() { return "MaxAdapterError(" + errorCode + ": " + errorMessage + ")"; }
}
