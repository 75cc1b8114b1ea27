// Stand-in for the Chartboost SDK (com.chartboost:chartboost-sdk, not served): a failure with its code.
package com.chartboost.sdk.events;

public class CacheError {
    public enum Code {
        INTERNAL(0),
        INTERNET_UNAVAILABLE(1),
        NETWORK_FAILURE(2),
        NO_AD_FOUND(3),
        SESSION_NOT_STARTED(4),
        SERVER_ERROR(5),
        ASSET_DOWNLOAD_FAILURE(6),
        BANNER_DISABLED(7),
        BANNER_VIEW_IS_DETACHED(8);

        private final int errorCode;

        Code(int errorCode) {
            this.errorCode = errorCode;
        }

        public int getErrorCode() { return errorCode; }
    }

    private final Code code;

    public CacheError(Code code) {
        this.code = code;
    }

    public Code getCode() { return code; }

    @Override
    public String toString() {
        return "CacheError: " + code.name();
    }
}
