// Stand-in for the ironSource SDK (com.unity3d.ads-mediation:mediation-sdk, served only as an AAR): the demand-only banner view, nothing drawn.
package com.ironsource.mediationsdk.demandOnly;

import android.app.Activity;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.ISBannerSize;

public class ISDemandOnlyBannerLayout extends FrameLayout {
    private final ISBannerSize size;
    private ISDemandOnlyBannerListener listener;
    private String placementName;

    public ISDemandOnlyBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        this.size = size;
    }

    public ISBannerSize getSize() { return size; }

    public void setBannerDemandOnlyListener(ISDemandOnlyBannerListener listener) { this.listener = listener; }

    public ISDemandOnlyBannerListener getBannerDemandOnlyListener() { return listener; }

    public String getPlacementName() { return placementName; }

    public void setPlacementName(String placementName) { this.placementName = placementName; }
}
