/*
 * Bridges the RTB SDK's initialization-complete event to a Function0, invoking it directly on
 * whatever thread the SDK delivers the event.
 */
package ads.crackle;

import kotlin.jvm.functions.Function0;

import tech.jalvalor.cracklertbsdk.listeners.CrackleRtbSdkInitListener;

public final class RtbSdkInitListener implements CrackleRtbSdkInitListener {
    public final Function0 initCallback;

    public RtbSdkInitListener(Function0 initCallback) {
        this.initCallback = initCallback;
    }

    public final void onInitializationComplete() {
        this.initCallback.invoke();
    }
}
