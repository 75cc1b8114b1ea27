// Stand-in for Mintegral SDK (com.mbridge.msdk, not served on Maven Central): the creative of a native ad; the stand-in's has no assets.
package com.mbridge.msdk.out;

import android.graphics.drawable.Drawable;

public class Campaign {
    private final String id;

    public Campaign(String id) {
        this.id = id;
    }

    public String getId() { return id; }
    public String getAppName() { return ""; }
    public String getAppDesc() { return ""; }
    public String getAdCall() { return ""; }
    public double getRating() { return 0.0; }
    public String getIconUrl() { return ""; }
    public String getImageUrl() { return ""; }
    public Drawable getIconDrawable() { return null; }
    public Drawable getBigDrawable() { return null; }
    public int getVideoLength() { return 0; }
}
