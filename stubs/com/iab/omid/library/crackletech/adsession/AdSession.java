// Stand-in for the IAB Open Measurement SDK in the partner namespace (not served): one measured ad: its view, its lifetime and the events it records.
package com.iab.omid.library.crackletech.adsession;

import android.view.View;
import com.iab.omid.library.crackletech.Omid;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class AdSession {
    private final AdSessionConfiguration configuration;
    private final AdSessionContext context;
    private final String adSessionId = UUID.randomUUID().toString();
    private final List<String> events = new ArrayList<>();
    private WeakReference<View> adView = new WeakReference<>(null);
    private boolean started;
    private boolean finished;
    boolean hasAdEvents;
    boolean hasMediaEvents;

    protected AdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        this.configuration = configuration;
        this.context = context;
    }

    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        if (!Omid.isActive()) {
            throw new IllegalStateException("Method called before OM SDK activation");
        }
        if (configuration == null || context == null) {
            throw new IllegalArgumentException("Configuration and context are required");
        }
        return new AdSession(configuration, context);
    }

    public void registerAdView(View view) {
        if (finished) {
            return;
        }
        adView = new WeakReference<>(view);
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        record("sessionStart");
    }

    public void finish() {
        if (finished) {
            return;
        }
        record("sessionFinish");
        adView.clear();
        finished = true;
    }

    public String getAdSessionId() { return adSessionId; }
    public AdSessionConfiguration getConfiguration() { return configuration; }
    public AdSessionContext getContext() { return context; }
    public View getAdView() { return adView.get(); }
    public boolean isStarted() { return started; }
    public boolean isFinished() { return finished; }

    /** The events this session has sent, in order. */
    public List<String> getEvents() {
        synchronized (events) {
            return Collections.unmodifiableList(new ArrayList<>(events));
        }
    }

    /** Records one event; the event classes call it. */
    public void record(String event) {
        synchronized (events) {
            events.add(event);
        }
    }

    /** Throws unless the session has started and not finished. */
    public void checkRunning() {
        if (finished) {
            throw new IllegalStateException("AdSession is finished");
        }
        if (!started) {
            throw new IllegalStateException("AdSession is not started");
        }
    }
}
