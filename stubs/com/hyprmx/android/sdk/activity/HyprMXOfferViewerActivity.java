// Stand-in for the HyprMX SDK (com.hyprmx.android:HyprMX-SDK, not served): the full-screen offer screen that the SDK starts for an ad; a plain activity here.
package com.hyprmx.android.sdk.activity;

import androidx.appcompat.app.AppCompatActivity;

public class HyprMXOfferViewerActivity extends AppCompatActivity {
}
