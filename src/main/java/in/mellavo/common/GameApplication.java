package in.mellavo.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustSessionSuccess;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.util.Arrays;

import app.bridge.AppInfo;
import app.bridge.TrackingManager;

/**
 * Android game application class. Sets up Adjust and registers an application wide activity lifecycle tracker.
 */
public class GameApplication extends app.notif.GameApplication
{
	/**
	 * Keeps track of the current activity through lifecycle callbacks.
	 */
	public static final class ActivityTracker implements Application.ActivityLifecycleCallbacks 
	{
		/**
		 * Registered once from application startup, so it sees the lifecycle of every activity in
		 * the process.
		 */
		public ActivityTracker() {
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			// Currently we don't need this.
		}

		@Override
		public void onActivityStarted(Activity activity) {
			// Currently we don't need this.
		}

		@Override
		public void onActivityResumed(Activity activity) {
			// Each resume records that activity, so the bridge always holds whichever activity was
			// resumed last.
			AppInfo.setCurrentActivity(activity);
		}

		@Override
		public void onActivityPaused(Activity activity) {
			// Currently we don't need this.
		}

		@Override
		public void onActivityStopped(Activity activity) {
			// Currently we don't need this.
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			// Currently we don't need this.
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			// Destroyed activities are passed to the bridge so it stops referring to them.
			AppInfo.removeActivity(activity);
		}
	}

	/* Adjust's callback for session tracking success events. */
	public static void trackSessionSuccess(AdjustSessionSuccess sessionSuccess) {
		// Each field is joined to "" so a null message, adid or timestamp is sent as the text
		// "null" instead of failing.
		TrackingManager.trackCounter("pii_debug_adjust", "session_success", "" + sessionSuccess.message, "" + sessionSuccess.adid, "" + sessionSuccess.timestamp, "" + AppInfo.getCurrentTimestamp(), "", "0", "");
	}

	public static void originalOnCreate(GameApplication application) {
		// Application.onCreate runs before Adjust is configured.
		application.superOnCreate();

        AdjustConfig config = new AdjustConfig(application, "YOUR_ADJUST_APP_TOKEN", AdjustConfig.ENVIRONMENT_PRODUCTION);
		config.setUrlStrategy(Arrays.asList("adjust.net.in", "adjust.com"), true, false);
		config.setOnDeferredDeeplinkResponseListener(new DeeplinkListener(application));
		config.setOnSessionTrackingSucceededListener(GameApplication::trackSessionSuccess);
		config.setOnAttributionChangedListener(new AttributionListener(application));
		config.enablePreinstallTracking();
		// Every option and listener is set on the config before it is passed to initSdk.
		Adjust.initSdk(config);

		// Global Activity Tracker.
		application.registerActivityLifecycleCallbacks(new ActivityTracker());
	}
/* SAFEDK INSTRUMENTATION INSERTED BEGIN */
    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lin/mellavo/common/GameApplication;->onCreate()V");
        // The DexBridge hook runs before any of the application's own startup.
        DexBridge.appClassOnCreateBefore(this);
        // This override only logs and runs the hook; the startup steps live in the static method
        // above.
        originalOnCreate(this);
    }
/* SAFEDK INSTRUMENTATION END */

	private void superOnCreate() {
		// Lets the static startup method reach Application.onCreate, which it cannot call through
		// super.
		super.onCreate();
	}
}
