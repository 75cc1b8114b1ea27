// Stand-in for the Adjust SDK (com.adjust.sdk:adjust-android, an AAR): the attribution of the install.
package com.adjust.sdk;

public class AdjustAttribution {
    public String network;
}
