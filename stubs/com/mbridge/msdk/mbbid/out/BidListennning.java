// Stand-in for Mintegral SDK (com.mbridge.msdk, not served on Maven Central): the result of a bid request.
package com.mbridge.msdk.mbbid.out;

public interface BidListennning {
    void onFailed(String message);

    void onSuccessed(BidResponsed bidResponsed);
}
