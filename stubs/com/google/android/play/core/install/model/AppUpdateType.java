// Stand-in for Play In-App Updates (com.google.android.play:app-update, an AAR): the kinds of update flow.
package com.google.android.play.core.install.model;

public final class AppUpdateType {
    public static final int FLEXIBLE = 0;
    public static final int IMMEDIATE = 1;

    private AppUpdateType() {
    }
}
