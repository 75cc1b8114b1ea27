// Stand-in for Firebase Performance (com.google.firebase:firebase-perf, not served): the remote settings of Performance; there is no config server, so it holds none.
package com.google.firebase.perf.config;

public class RemoteConfigManager {
    private static final RemoteConfigManager INSTANCE = new RemoteConfigManager();

    public static RemoteConfigManager getInstance() {
        return INSTANCE;
    }
}
