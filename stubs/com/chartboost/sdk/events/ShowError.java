// Stand-in for the Chartboost SDK (com.chartboost:chartboost-sdk, not served): a failure with its code.
package com.chartboost.sdk.events;

public class ShowError {
    public enum Code {
        INTERNAL(0),
        SESSION_NOT_STARTED(1),
        AD_ALREADY_VISIBLE(2),
        INTERNET_UNAVAILABLE(3),
        PRESENTATION_FAILURE(4),
        NO_CACHED_AD(5),
        BANNER_DISABLED(6),
        BANNER_VIEW_IS_DETACHED(7);

        private final int errorCode;

        Code(int errorCode) {
            this.errorCode = errorCode;
        }

        public int getErrorCode() { return errorCode; }
    }

    private final Code code;

    public ShowError(Code code) {
        this.code = code;
    }

    public Code getCode() { return code; }

    @Override
    public String toString() {
        return "ShowError: " + code.name();
    }
}
