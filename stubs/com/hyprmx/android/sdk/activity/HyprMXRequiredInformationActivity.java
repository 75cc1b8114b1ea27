// Stand-in for the HyprMX SDK (com.hyprmx.android:HyprMX-SDK, not served): the screen that asks the user for the offer's required information; a plain activity here.
package com.hyprmx.android.sdk.activity;

import androidx.appcompat.app.AppCompatActivity;

public class HyprMXRequiredInformationActivity extends AppCompatActivity {
    /** Set when the user leaves the screen with the back button. */
    public boolean backPressed;
    public RequiredInfoController requiredInfoController;

    /** Drives the required-information form. */
    public interface RequiredInfoController {
        void onBackPressed();
    }
}
