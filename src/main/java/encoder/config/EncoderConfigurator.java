package encoder.config;

import androidx.annotation.NonNull;

/**
 * Registers encoders with an {@link EncoderRegistry}.
 */
public interface EncoderConfigurator {
    /**
     * Implementations of this method should use the given {@link EncoderRegistry} instance to
     * specify encoders.
     *
     * @param registry An instance of {@link EncoderRegistry} used to register encoders.
     */
    void configure(@NonNull EncoderRegistry registry);
}
