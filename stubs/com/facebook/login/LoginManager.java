// Stand-in for the Facebook SDK (com.facebook.android:facebook-android-sdk, AARs): login and logout; with no Facebook app or login page here, the stand-in signs the device's user in itself and issues the token.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Random;
import java.util.Set;

public class LoginManager {
    private static LoginManager instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String userId = String.valueOf(1_000_000_000L + new Random().nextInt(Integer.MAX_VALUE));
    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void logIn(Collection<String> permissions) {
        Set<String> granted = new LinkedHashSet<>();
        AccessToken previous = AccessToken.getCurrentAccessToken();
        if (previous != null) {
            granted.addAll(previous.getPermissions());
        }
        granted.addAll(permissions);
        Set<String> recentlyGranted = new LinkedHashSet<>(permissions);
        AccessToken token = AccessToken.issue(previous == null ? userId : previous.getUserId(), granted);
        AccessToken.setCurrentAccessToken(token);
        main.post(() -> {
            if (callback != null) {
                callback.onSuccess(new LoginResult(token, recentlyGranted, Collections.emptySet()));
            }
        });
    }
}
