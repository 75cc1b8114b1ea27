// Stand-in for Google Mobile Ads SDK (com.google.android.gms:play-services-ads, an AAR): the custom events of the mediation groups, whose adapters are loaded by class name.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The mediation groups' custom events come from the AdMob console in the real SDK; here from the
 * system property "gma.mediation.customevents": entries "adUnitId=adapterClass,label,parameter"
 * joined by ";". The adapter gets "label" and "parameter" as its server parameters, as a custom
 * event does.
 */
public final class MediationCustomEvents {
    public static final class Event {
        public final Adapter adapter;
        public final Bundle serverParameters;

        Event(Adapter adapter, Bundle serverParameters) {
            this.adapter = adapter;
            this.serverParameters = serverParameters;
        }
    }

    private static final Map<String, Adapter> adapters = new HashMap<>();

    private MediationCustomEvents() {}

    /** The custom event of this ad unit, or null when its group has none. */
    public static Event find(Context context, String adUnitId) {
        String config = System.getProperty("gma.mediation.customevents", "");
        for (String entry : config.split(";")) {
            int eq = entry.indexOf('=');
            if (eq <= 0 || !entry.substring(0, eq).trim().equals(adUnitId)) continue;
            String[] parts = entry.substring(eq + 1).split(",", -1);
            if (parts.length < 3) continue;
            Bundle serverParameters = new Bundle();
            serverParameters.putString("label", parts[1].trim());
            serverParameters.putString("parameter", parts[2].trim());
            Adapter adapter = adapter(context, parts[0].trim(), serverParameters);
            if (adapter != null) return new Event(adapter, serverParameters);
        }
        return null;
    }

    /** One adapter per class, built with its no-argument constructor and started once. */
    private static synchronized Adapter adapter(Context context, String className, Bundle serverParameters) {
        Adapter adapter = adapters.get(className);
        if (adapter != null) return adapter;
        try {
            adapter = (Adapter) Class.forName(className).getConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            return null;
        }
        adapters.put(className, adapter);
        adapter.initialize(context, new InitializationCompleteCallback() {
            @Override public void onInitializationSucceeded() { }
            @Override public void onInitializationFailed(String errorMessage) { }
        }, Collections.singletonList(new MediationConfiguration(serverParameters)));
        return adapter;
    }
}
