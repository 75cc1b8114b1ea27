package in.mellavo.crossword.go;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.notif.GameBridge;
import app.notif.GameData;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.GeneratedPluginRegistrant;

import app.bridge.AppInfo;
import app.bridge.IgniteWrapper;
import app.bridge.InstallReferrerHandler;
import app.bridge.NotificationPermission;
import app.bridge.TrackingManager;

import calratro.CalraTro;

public class MainActivity extends FlutterActivity {
	/**
	 * Static so that onPause can cancel the timer started by the last onResume.
	 */
	public static CountDownTimer screendimTimer;
	private void trackAppOpen(){

	TrackingManager.trackCounterImmediate("debug", "app_open", "", "",
			AppInfo.getCurrentTimestamp() + "", AppInfo.getOsVersion(),
			"", "", "");
}
	// Methods that save the minimized game play time in game.

	public static long backGroundTime = 0;

	public static long getBackGroundTime() {
		return backGroundTime;
	}

	public static void setBackGroundTime(long time) {
		backGroundTime = time;
	}

	@Override
	public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
		GeneratedPluginRegistrant.registerWith(flutterEngine);
		Log.i("Crossword GO!", "flutter - setting the engine");
		// Stored statically so other code can reach this engine through CalraTro.
		CalraTro.flutterEngine = flutterEngine;
	}
	// ActivityResult and PermissionCallback handler methods.

	// PermissionCallback handler method.
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// 3225 has to match the request code used when notification permission was asked for.
		if (requestCode == 3225) {
			// An empty result array, as when the request is interrupted, counts as denied.
			NotificationPermission.callBackOnRequestPermissionResult(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
		}
	}

	// ActivityResult handler method.
	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		AppInfo.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// GameBridge gets the activity before the launch intent is handled.
		GameBridge.setActivity(this);
		GameBridge.handleIntent(getIntent());

		// AppInfo.init takes the engine that FlutterActivity has set up during super.onCreate.
		AppInfo.init(this, getFlutterEngine());
		AppInfo.onCreate(savedInstanceState);

	    new InstallReferrerHandler().startConnection(MainActivity.this);

		IgniteWrapper.onCreate(MainActivity.this);

		trackAppOpen();

	}
	// To handle push click and other facilities
	@Override
	public void onNewIntent(Intent intent) {
		// Intents delivered to the running activity, such as push clicks, go through the same
		// handler as the launch intent.
		GameBridge.handleIntent(intent);
		AppInfo.handleNewIntent(intent);
	}


	@Override
	public void onDestroy() {
		// Both bridges are torn down before super.onDestroy.
		AppInfo.onDestroy();
		IgniteWrapper.onDestroy();
		super.onDestroy();

	}

	// Activity Lifecycle

	@Override
	public void onRestart() {
		super.onRestart();

		/* Activity life cycle hooks for AppInfo */

		AppInfo.onRestart(getContext());
	}

	@Override
	public void onResume() {
		super.onResume();

		/* Activity life cycle hooks for AppInfo */
		AppInfo.onResume();

		// The screen is kept on only while GameBridge reports the lock-screen state.
		if (GameBridge.isInLockScreenVar()) {
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		try {
			// Failures here are swallowed so they cannot abort onResume.
			if (!GameData.isContextSet()) {
				GameData.setContext(getContext());
			}
		} catch (Exception e) {
		}

		// Adding timer to remove screen on flag after 5 minutes

		screendimTimer = new CountDownTimer(1000 * 60 * 5, 1000) {
			@Override
			public void onTick(long mSecLeft) {
			}

			@Override
			public void onFinish() {
				TrackingManager.trackCounterNative("debug", "", "", "screen_dim", "reset", "", "", "", "");
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		};
		// Runs 1000 * 60 * 5 = 300000 ms (5 minutes) with one-second ticks that do nothing; only
		// the finish logs the reset and clears the keep-screen-on flag.
		screendimTimer.start();


		// Cancel the notification with id 10022 on app resume & open
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(10022);
	}

	@Override
	public void onPause() {
		super.onPause();

		/* Activity life cycle hooks for AppInfo */
		AppInfo.onPause();

		try {
			// The null check covers a pause with no running timer; clearing the field lets the
			// next resume start a new one.
			if (screendimTimer != null) {
				screendimTimer.cancel();
				screendimTimer = null;
			}
		} catch (IllegalArgumentException e) {
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		
		/* Activity life cycle hooks for AppInfo */
		AppInfo.onStart();

		// Ignite - MainActivity Callback's - onStart
		IgniteWrapper.onStart(getContext());
	}

	@Override
	public void onStop() {
		/* Activity life cycle hooks for AppInfo */
		AppInfo.onStop();

		// Ignite - MainActivity Callback's - onStop
		IgniteWrapper.onStop(getContext());


		// super.onStop runs last, after both bridges have handled the stop.
		super.onStop();
	}
}
