// Stand-in for the Facebook SDK (com.facebook.android:facebook-android-sdk, AARs): the signed-in user's token, issued and renewed by the stand-in's LoginManager.
package com.facebook;

import java.util.Collections;
import java.util.Date;
import java.util.Set;
import java.util.UUID;

public final class AccessToken {
    static final long LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;
    private static AccessToken current;

    private final String token;
    private final String userId;
    private final Set<String> permissions;
    private final Date expires;

    public AccessToken(String token, String userId, Set<String> permissions, Date expires) {
        this.token = token;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(permissions);
        this.expires = expires;
    }

    public interface AccessTokenRefreshCallback {
        void OnTokenRefreshed(AccessToken accessToken);

        void OnTokenRefreshFailed(FacebookException exception);
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    /** Issues a fresh token for the signed-in user. */
    public static void refreshCurrentAccessTokenAsync(AccessTokenRefreshCallback callback) {
        AccessToken token = getCurrentAccessToken();
        if (token == null) {
            callback.OnTokenRefreshFailed(new FacebookException("No current access token to refresh"));
            return;
        }
        AccessToken refreshed = issue(token.userId, token.permissions);
        setCurrentAccessToken(refreshed);
        callback.OnTokenRefreshed(refreshed);
    }

    public static AccessToken issue(String userId, Set<String> permissions) {
        return new AccessToken(UUID.randomUUID().toString().replace("-", ""), userId, permissions,
                new Date(System.currentTimeMillis() + LIFETIME_MS));
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public Date getExpires() {
        return expires;
    }
}
