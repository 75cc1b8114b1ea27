/*
 * Extends PreloadBridge by redeclaring all four of its methods with the same signatures and
 * RetainMethodSignature annotation. It adds no members or behaviour of its own, so implementers
 * satisfy both interfaces with one set of methods.
 */
package app.preload;

import com.hyprmx.android.sdk.annotation.RetainMethodSignature;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ExtendedPreloadBridge extends PreloadBridge {
    @Override
    @RetainMethodSignature
    void preloadPortraitImage(@NotNull String url, int width, int height, @Nullable Boolean tiled);

    @Override
    @RetainMethodSignature
    void preloadUIImage(@NotNull String url, int width, int height, @Nullable Float scale, @Nullable Boolean tiled, @Nullable Integer x, @Nullable Integer y);

    @Override
    @RetainMethodSignature
    void removeInstance(@NotNull String key);

    @Override
    @RetainMethodSignature
    void storeInstance(@NotNull String key);
}
