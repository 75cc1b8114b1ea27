// Stand-in for the Ignite services app (another program, not served): its receiver of the SDK's analytics events.
package com.welsavel.ignite.cl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives "com.welsavel.ignite.service.action.CLIENT_DATA" and logs the event JSON it carries.
 */
public class ClientDataReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("[IgniteRemoteService]", "client data: " + intent.getStringExtra("com.dt.ignite.service.extras.ANALYTICS_EVENT"));
    }
}
