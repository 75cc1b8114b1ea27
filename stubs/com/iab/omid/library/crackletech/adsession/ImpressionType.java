// Stand-in for the IAB Open Measurement SDK in the partner namespace (not served): the ImpressionType values.
package com.iab.omid.library.crackletech.adsession;

public enum ImpressionType {
    DEFINED_BY_JAVASCRIPT, UNSPECIFIED, LOADED, BEGIN_TO_RENDER, ONE_PIXEL, VIEWABLE, AUDIBLE, OTHER
}
