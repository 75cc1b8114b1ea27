// Stand-in for the HyprMX SDK (com.hyprmx.android:HyprMX-SDK, not served): the full-screen offer screen that the SDK starts for an ad; a plain activity here, that the offer's view controller is built on.
package com.hyprmx.android.sdk.activity;

import androidx.appcompat.app.AppCompatActivity;

import app.events.ActivityResultListener;
import app.offer.AppInfo;

public class HyprMXOfferViewerActivity extends AppCompatActivity implements AppInfo, ActivityResultListener {
}
