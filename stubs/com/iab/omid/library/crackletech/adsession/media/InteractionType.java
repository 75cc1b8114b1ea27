// Stand-in for the IAB Open Measurement SDK in the partner namespace (not served): the user interaction kinds.
package com.iab.omid.library.crackletech.adsession.media;

public enum InteractionType {
    CLICK, INVITATION_ACCEPTED
}
