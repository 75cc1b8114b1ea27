/*
 * Declares UID and ad operations that a platform implementation supplies. These cover setting up
 * UID, reading its token, passing a consent flag, pushing the token to individual ad networks,
 * closing an ad, and building force-close button views. initializeUID can throw UidInitException,
 * setUIDTokenInMobi can throw JSONException, and getUIDToken may return null, so callers must
 * handle all three.
 */
package admon.mediation;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;

import uid.UidInitException;

/**
 * Platform-specific UID and feature operations.
 */
public interface UidPlatform {

    @SuppressWarnings("unused")
    void initializeUID() throws UidInitException;

    @SuppressWarnings("unused")
    @Nullable
    String getUIDToken();

    @SuppressWarnings("unused")
    void setConsentStatus(boolean isP);

    @SuppressWarnings("unused")
    void forceCloseAd();

    @SuppressWarnings("unused")
    void setUIDTokenRenlaRix();

    @SuppressWarnings("unused")
    void setUIDTokenAppLovin();

    @SuppressWarnings("unused")
    void setUIDTokenInMobi() throws JSONException;

    /**
     * Returns untyped objects, so callers must cast each entry themselves; the list is never null.
     */
    @SuppressWarnings("unused")
    @NotNull
    List<Object> createForceCloseXButtonView(double width, double height, @NotNull String placement);

    @SuppressWarnings("unused")
    void updateUIDAdvertisingToken();
}
