// Stand-in for the Facebook SDK (com.facebook.android:facebook-android-sdk, AARs): content for the share dialog.
package com.facebook.share.model;

public abstract class ShareContent {
}
