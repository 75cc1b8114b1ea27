// Stand-in for the IAB Open Measurement SDK in the partner namespace (not served): the Owner values.
package com.iab.omid.library.crackletech.adsession;

public enum Owner {
    NATIVE, JAVASCRIPT, NONE
}
