// Stand-in for the Adjust SDK (com.adjust.sdk:adjust-android, an AAR): a Play Store purchase to verify.
package com.adjust.sdk;

public class AdjustPlayStorePurchase {
    final String productId;
    final String purchaseToken;

    public AdjustPlayStorePurchase(String productId, String purchaseToken) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
    }
}
