/*
 * Fetches the Play install referrer once per install and turns it into analytics and tracking
 * counters. startConnection skips the fetch when the install_referrer flag in prefs_misc is set;
 * otherwise it opens an InstallReferrerClient with this object as listener, and a successful setup
 * hands the details to handleReferrer and closes the connection. handleReferrer splits the decoded
 * referrer into utm parameters, may schedule a referral code check, reads extra fields from
 * utm_content when it is JSON and reports the install. After 30 seconds it sends two tracking
 * counters and sets the flag, so a failure anywhere earlier makes the next startConnection try
 * again.
 */
package app.bridge;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import app.notif.GameData;

public class InstallReferrerHandler implements InstallReferrerStateListener {
    /**
     * Set in startConnection and read in onInstallReferrerSetupFinished, which the client calls
     * only after startConnection has passed this listener.
     */
    public InstallReferrerClient referrerClient;
    /**
     * Static so the timer tasks in handleReferrer read the context and session as they are when
     * the tasks run, not when they are scheduled.
     */
    public static Context context;
    public static GameData session;

    public static Context getContext() {
        return context;
    }

    public static GameData getSession() {
        return session;
    }

    public static void setSession(GameData newSession) {
        InstallReferrerHandler.session = newSession;
    }

    /**
     * True only when this package's installer is one of the two listed names; a null installer or
     * any exception gives false.
     */
    public static boolean verifyInstallerId(Context context) {
        boolean res = false;

        try {
            List<String> validInstallers = new ArrayList<>(Arrays.asList("com.android.vending", "com.google.android.feedback"));
            final String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());

            if (installer != null && validInstallers.contains(installer)) {

                res = true;
            } else {

                res = false;
            }
        } catch (Exception e) {
            AnalyticsTracker.logException(e);
        }
        return res;
    }

    public final void validateReferralCode(String callerSyncId, String refCode) {
        // An empty callerSyncId is recorded as a missing code and stops here; otherwise the
        // attempt is recorded as validating and logged.
        if (callerSyncId.equals("")) {
            TrackingManager.trackCounter("install", "code", "missing", "refid", refCode, "", "", "0", "");
            return;
        }
        TrackingManager.trackCounter("install", "code", "validating", "server", refCode, "auto", "", "0", "");
        Log.i("Crossword GO!", "Trying refcode:"+refCode);
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        switch (responseCode) {
            case InstallReferrerClient.InstallReferrerResponse.OK:
                // Connection established
                try {
                    Log.v("Crossword GO!", "InstallReferrer connected");

                    handleReferrer(referrerClient.getInstallReferrer());
                } catch (RemoteException e) {
                    AnalyticsTracker.logException(e);
                } finally {
                    // endConnection sits in finally so the client is closed whether handleReferrer
                    // returns or throws.
                    referrerClient.endConnection();
                }
                break;
            case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                // API not available on the current Play Store app.
                Log.w("Crossword GO!", "InstallReferrer not supported");
                break;
            case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                // Connection could not be established.
                Log.w("Crossword GO!", "Unable to connect to the service");
                break;
            default:
                Log.w("Crossword GO!", "responseCode not found.");
        }
    }
    @Override
    public void onInstallReferrerServiceDisconnected() {
    }

    public void startConnection(Context ctx) {
        InstallReferrerHandler.context = ctx;
        SharedPreferences sp = ctx.getSharedPreferences("prefs_misc", Context.MODE_PRIVATE);
        // The flag is only set by the tracking task in handleReferrer, after its counters are
        // sent.
        boolean alreadyFetched = sp.getBoolean("install_referrer", false);
        if (alreadyFetched) {
            Log.d("Crossword GO!", "install referrer data: details already fetched");
            return;
        }
        try {
            referrerClient = InstallReferrerClient.newBuilder(ctx).build();
            referrerClient.startConnection(this);
        } catch (RuntimeException e) {
            AnalyticsTracker.logException(e);
        }
    }

    public void handleReferrer(ReferrerDetails installReferrer) {
        // Defaults for parameters the referrer lacks: the source falls back to unknown and the
        // rest to empty.
        String utmSource = "unknown", utmMedium = "", utmTerm = "", utmCampaign = "", utmContent = "";
        String payload = "";
        String nonce = "";
        String installTs, clickTs;
        clickTs = String.valueOf(installReferrer.getReferrerClickTimestampSeconds());
        installTs = String.valueOf(installReferrer.getInstallBeginTimestampSeconds());
        String installSource;

        // Joins the click and install-begin times in seconds; 100 and 160 give "100_160".
        final String timestamps = clickTs + "_" + installTs;

        installSource = "install";

        try {
            ServerController.setContext(context);
            GameData.setContext(context);
            TrackingManager.setContext(context);
            InstallReferrerHandler.session = GameData.get();
            TrackingManager.get();

            // An existing sync id marks the source as react; if loading the session throws, the
            // source stays install.
            if (!InstallReferrerHandler.session.getSyncId().equals("")) {
                installSource = "react";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String referrerUrl = installReferrer.getInstallReferrer();
            if (referrerUrl != null) {
                String referrer;
                try {
                    // A malformed percent escape makes decode throw IllegalArgumentException, and
                    // the raw string is used instead.
                    referrer = URLDecoder.decode(referrerUrl, "UTF-8");
                } catch (IllegalArgumentException ie) {
                    AnalyticsTracker.logException(ie);
                    referrer = referrerUrl;
                }

                Log.d("Crossword GO!", "install referrer data: referrer decoded: " + referrer);

                HashMap<String, String> kv = new HashMap<>();
                // Pairs are split on & and then on =, and only the first two pieces count: a=b=c
                // stores b under a, a pair without = is skipped through the caught exception, and
                // a repeated key keeps its last value. For
                // utm_source=x&utm_term=ref&utm_content=ABC the map gets three entries.
                String[] pairs = referrer.split("&");
                for (int i = 0; i < pairs.length; i++) {
                    String[] pair = pairs[i].split("=");
                    try {
                        kv.put(pair[0], pair[1]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (kv.containsKey("utm_source")) {
                    utmSource = kv.get("utm_source");
                } else {
                    utmSource = "unknown";
                }
                if (kv.containsKey("utm_medium")) {
                    utmMedium = kv.get("utm_medium");
                } else {
                    utmMedium = "";
                }
                if (kv.containsKey("utm_term")) {
                    utmTerm = kv.get("utm_term");
                } else {
                    utmTerm = "";
                }
                if (kv.containsKey("utm_content")) {
                    utmContent = kv.get("utm_content");
                } else {
                    utmContent = "";
                }
                if (kv.containsKey("utm_campaign")) {
                    utmCampaign = kv.get("utm_campaign");
                } else {
                    utmCampaign = "";
                }

                // A referral install has utm_term ref and a non-empty utm_content, which is taken
                // as the code. The check runs on a one-shot timer after 30 seconds when no sync id
                // exists yet and after 10 seconds otherwise.
                if (utmTerm != null && utmTerm.equals("ref") && (utmContent != null) && !(utmContent.equals(""))) {
                    final String refCode = utmContent;
                    final Timer validationTimer = new Timer();
                    int delayMillis = (InstallReferrerHandler.session.getSyncId().equals("")) ? (30 * 1000) : (10 * 1000);
                    validationTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            try {
                                // Reads the session again at run time, so a sync id obtained
                                // during the delay is used.
                                InstallReferrerHandler.this.validateReferralCode(InstallReferrerHandler.getSession().getSyncId(), refCode);
                            } finally {
                                // Cancelling in finally ends the timer's thread after its single
                                // run.
                                validationTimer.cancel();
                            }
                        }
                    }, delayMillis);


                }
            }

            // utm_content may hold JSON with app, t and a nested source object
            String packageNameF="", mobileSiteIdF="";
            try {
                // A utm_content that isn't JSON, such as a plain referral code, throws here and
                // leaves app, t, payload and nonce empty.
                JSONObject tempJsonObj = new JSONObject(utmContent);
                if (tempJsonObj.has("app")) {
                    packageNameF = tempJsonObj.optString("app");
                } else {
                    packageNameF = "";
                }
                if (tempJsonObj.has("t")) {
                    mobileSiteIdF = tempJsonObj.optString("t");
                } else {
                    mobileSiteIdF = "";
                }

                if (tempJsonObj.has("source")) {
                    // source is itself a JSON string and is parsed a second time; if that fails,
                    // the app and t values already read are kept.
                    String adSource = tempJsonObj.optString("source");
                    try {
                        JSONObject tempAdSourceJsonObj = new JSONObject(adSource);
                        if (tempAdSourceJsonObj.has("data")) {
                            payload = tempAdSourceJsonObj.optString("data");
                        } else {
                            payload = "";
                        }

                        if (tempAdSourceJsonObj.has("nonce")) {
                            nonce = tempAdSourceJsonObj.optString("nonce");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The install is reported at once; the tracking counters below wait for the timer.
            AnalyticsTracker.install(installSource, utmSource, utmMedium, utmTerm, utmContent, utmCampaign);
            Log.i("Crossword GO!", "Install info:"+installSource+";"+utmSource+";"+utmMedium+";"+utmTerm+";"+utmContent+";"+utmCampaign);

            AppInfo.setInstallerNetwork(utmSource);
            // Final copies so the anonymous TimerTask can capture these values.
            final Context contextF = context;
            final String installSourceF = installSource;
            final String utmSourceF = utmSource;
            final String utmMediumF = utmMedium;
            final String utmContentF = utmContent;
            final String utmCampaignF = utmCampaign;
            final String packageNameFF = packageNameF;
            final String mobileSiteIdFF = mobileSiteIdF;
            final String payloadF = payload;
            final String nonceF = nonce;
            final Timer trackingTimer = new Timer();
            trackingTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        // Session and TrackingManager are fetched again after the 30 second delay,
                        // so state created in the meantime is seen.
                        InstallReferrerHandler.setSession(GameData.get());
                        TrackingManager.setContext(contextF);
                        TrackingManager.get();
                        String tmpInstallSource = "unknown_dl";
                        // playstore_dl only when verifyInstallerId accepts the installer.
                        if (InstallReferrerHandler.verifyInstallerId(InstallReferrerHandler.getContext())) {
                            tmpInstallSource = "playstore_dl";
                        }
                        // With no sync id yet the counters go through trackCounter, otherwise
                        // through trackCounterImmediate; each branch sends the install counter
                        // first, then the fb_amm counter carrying payload, nonce, t and app.
                        if (InstallReferrerHandler.getSession().getSyncId().equals("")) {
                            TrackingManager.trackCounter(installSourceF, utmSourceF, utmMediumF, "" + tmpInstallSource, utmContentF, utmCampaignF, timestamps, "0", "");
                            TrackingManager.trackCounter("fb_amm", utmSourceF, utmCampaignF, payloadF, nonceF, mobileSiteIdFF, packageNameFF, "0", "");
                        } else {
                            TrackingManager.trackCounterImmediate(installSourceF, utmSourceF, utmMediumF, "" + tmpInstallSource, utmContentF, utmCampaignF, timestamps, "0", "");
                            TrackingManager.trackCounterImmediate("fb_amm", utmSourceF, utmCampaignF, payloadF, nonceF, mobileSiteIdFF, packageNameFF, "0", "");
                        }
                        Log.i("Crossword GO!", "Install - Attempting pending tracking sync:"+InstallReferrerHandler.getSession().getSyncId());
                        SharedPreferences prefs = InstallReferrerHandler.getContext().getSharedPreferences("prefs_misc", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        // Set after both counters; an exception before this point leaves it unset,
                        // so a later startConnection fetches the referrer again.
                        editor.putBoolean("install_referrer", true).apply();

                    } catch (Exception e) {
                        AnalyticsTracker.logException(e);
                    } finally {
                        trackingTimer.cancel();
                    }
                }
            }, 30 * 1000);
        } catch (UnsupportedEncodingException ue) {
            AnalyticsTracker.logException(ue);
            ue.printStackTrace();
        }
    }
}
