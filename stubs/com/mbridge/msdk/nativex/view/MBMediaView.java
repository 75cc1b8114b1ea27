// Stand-in for Mintegral SDK (com.mbridge.msdk, not served on Maven Central): the view a native campaign's media plays in.
package com.mbridge.msdk.nativex.view;

import android.content.Context;

public class MBMediaView extends BaseMBMediaView {
    public MBMediaView(Context context) {
        super(context);
    }

    public void setVideoSoundOnOff(boolean on) {
    }
}
