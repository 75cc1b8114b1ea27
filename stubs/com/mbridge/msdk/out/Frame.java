// Stand-in for Mintegral SDK (com.mbridge.msdk, not served on Maven Central): a group of native campaigns.
package com.mbridge.msdk.out;

import java.util.List;

public class Frame {
    private final List<Campaign> campaigns;

    public Frame(List<Campaign> campaigns) {
        this.campaigns = campaigns;
    }

    public List<Campaign> getCampaigns() {
        return campaigns;
    }
}
