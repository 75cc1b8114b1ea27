// Stand-in for the InMobi SDK (com.inmobi.monetization:inmobi-ads-kotlin, not served): the init callback.
package com.inmobi.sdk;

public interface SdkInitializationListener {
    void onInitializationComplete(Error error);
}
