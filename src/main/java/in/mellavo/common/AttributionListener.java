/*
 * Receives Adjust attribution updates through the attribution-changed listener set in the Adjust
 * config, and hands each attribution object straight to AppInfo to record the installer network.
 */
package in.mellavo.common;

import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.OnAttributionChangedListener;

import app.bridge.AppInfo;

public class AttributionListener
implements OnAttributionChangedListener {
    private final GameApplication application;

    public AttributionListener(GameApplication application) {
        this.application = application;
    }

    @Override
    public void onAttributionChanged(AdjustAttribution attribution) {
    	AppInfo.setInstallerNetworkFromAdjust(attribution);
    }
}
