// Stand-in for the Chartboost SDK (com.chartboost:chartboost-sdk, not served): a failure with its code.
package com.chartboost.sdk.events;

public class StartError {
    public enum Code {
        INTERNAL(0),
        INVALID_CREDENTIALS(1),
        NETWORK_FAILURE(2),
        SERVER_ERROR(3);

        private final int errorCode;

        Code(int errorCode) {
            this.errorCode = errorCode;
        }

        public int getErrorCode() { return errorCode; }
    }

    private final Code code;

    public StartError(Code code) {
        this.code = code;
    }

    public Code getCode() { return code; }

    @Override
    public String toString() {
        return "StartError: " + code.name();
    }
}
