/*
 * Declares the bridge operations for preloading images by URL and size, and for storing or
 * removing instances by key. Each method is annotated so that its signature is kept.
 */
package app.preload;

import com.hyprmx.android.sdk.annotation.RetainMethodSignature;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PreloadBridge {
    @RetainMethodSignature
    void preloadPortraitImage(@NotNull String url, int width, int height, @Nullable Boolean tiled);

    @RetainMethodSignature
    void preloadUIImage(@NotNull String url, int width, int height, @Nullable Float scale, @Nullable Boolean tiled, @Nullable Integer x, @Nullable Integer y);

    @RetainMethodSignature
    void removeInstance(@NotNull String key);

    @RetainMethodSignature
    void storeInstance(@NotNull String key);
}
