// Stand-in for Firebase (com.google.firebase:firebase-components, an AAR): the manifest entry whose meta-data names the component registrars; it is never bound.
package com.google.firebase.components;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ComponentDiscoveryService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
