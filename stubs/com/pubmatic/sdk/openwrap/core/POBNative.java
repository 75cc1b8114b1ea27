// Stand-in for the PubMatic OpenWrap SDK (not served): the native part of an impression.
package com.pubmatic.sdk.openwrap.core;

import org.json.JSONObject;

public interface POBNative {
    JSONObject getRTBJson();
}
