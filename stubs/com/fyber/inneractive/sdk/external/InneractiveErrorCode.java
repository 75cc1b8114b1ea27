// Stand-in for DT Exchange / Fyber Marketplace (com.fyber:marketplace-sdk, served only as an AAR): the request failures.
package com.fyber.inneractive.sdk.external;

public enum InneractiveErrorCode {
    NO_FILL, SERVER_INTERNAL_ERROR, SERVER_INVALID_RESPONSE, CONNECTION_TIMEOUT, LOAD_TIMEOUT, IN_FLIGHT_TIMEOUT,
    CONNECTION_ERROR, SDK_NOT_INITIALIZED, SDK_NOT_INITIALIZED_OR_CONFIG_ERROR, SPOT_DISABLED, UNSPECIFIED
}
