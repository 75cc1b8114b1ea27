// Stand-in for the PubMatic OpenWrap SDK (not served): the mediation platform a bidding signal is made for.
package com.pubmatic.sdk.openwrap.core.signal;

public enum POBBiddingHost { ALMAX, ADMOB }
