// Stand-in for Amazon Publisher Services (com.amazon.android:aps-sdk, not served): the mediation networks a bid is made for.
package com.amazon.device.ads;

public enum DTBAdNetwork { GOOGLE_AD_MANAGER, ADMOB, MAX, IRON_SOURCE, OTHER }
