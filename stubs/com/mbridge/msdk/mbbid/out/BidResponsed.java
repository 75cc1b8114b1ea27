// Stand-in for Mintegral SDK (com.mbridge.msdk, not served on Maven Central): a bid: its price and the token that loads it.
package com.mbridge.msdk.mbbid.out;

import android.content.Context;

public class BidResponsed {
    private final String price;
    private final String bidToken;
    private BidLossCode lossCode;

    public BidResponsed(String price, String bidToken) {
        this.price = price;
        this.bidToken = bidToken;
    }

    public String getPrice() {
        return price;
    }

    public String getBidToken() {
        return bidToken;
    }

    public void sendLossNotice(Context context, BidLossCode code) {
        this.lossCode = code;
    }

    public void sendWinNotice(Context context) {
    }
}
