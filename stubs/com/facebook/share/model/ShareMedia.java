// Stand-in for the Facebook SDK (com.facebook.android:facebook-android-sdk, AARs): a photo or video of a media share.
package com.facebook.share.model;

public abstract class ShareMedia {
}
