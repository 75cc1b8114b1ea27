// Stand-in for DT Exchange / Fyber Marketplace (com.fyber:marketplace-sdk, served only as an AAR): the video content of a full-screen unit.
package com.fyber.inneractive.sdk.external;

public class InneractiveFullscreenVideoContentController {
    public InneractiveFullscreenVideoContentController() {}
}
