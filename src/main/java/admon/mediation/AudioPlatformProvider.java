/*
 * Hands callers a new AudioOblatecAdapter as the AudioAdsPlatform on every getAudioPlatform call.
 */
package admon.mediation;

import org.jetbrains.annotations.NotNull;

/**
 * Provides the audio platform implementation.
 */
public abstract class AudioPlatformProvider {
    public static final @NotNull AudioAdsPlatform getAudioPlatform() {
        return new AudioOblatecAdapter();
    }
}
