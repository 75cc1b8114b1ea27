// Stand-in for Mintegral SDK (com.mbridge.msdk, not served on Maven Central): the base of the native media view.
package com.mbridge.msdk.nativex.view;

import android.content.Context;
import android.widget.RelativeLayout;

public class BaseMBMediaView extends RelativeLayout {
    private com.mbridge.msdk.out.Campaign campaign;

    public BaseMBMediaView(Context context) {
        super(context);
    }

    public void setNativeAd(com.mbridge.msdk.out.Campaign campaign) {
        this.campaign = campaign;
    }
}
