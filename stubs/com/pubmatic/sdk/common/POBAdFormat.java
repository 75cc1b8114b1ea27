// Stand-in for the PubMatic OpenWrap SDK (not served): the ad formats.
package com.pubmatic.sdk.common;

public enum POBAdFormat { BANNER, MREC, INTERSTITIAL, NATIVE, REWARDEDAD }
