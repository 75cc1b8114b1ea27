// Stand-in for the IAB Open Measurement SDK in the partner namespace (not served): the CreativeType values.
package com.iab.omid.library.crackletech.adsession;

public enum CreativeType {
    HTML_DISPLAY, NATIVE_DISPLAY, VIDEO, AUDIO, DEFINED_BY_JAVASCRIPT
}
