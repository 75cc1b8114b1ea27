package encoder.config;

import L4.e_2;
import L4.g;

import androidx.annotation.NonNull;

/**
 * Registry that encoders are registered with, per class.
 *
 * @see EncoderConfigurator
 */
public interface EncoderRegistry {
    /**
     * Registers a {@link e_2} for the specified class.
     *
     * @param elementType The class to register the encoder for.
     * @param encoder The encoder to use. Cannot be null.
     */
    @NonNull <U> EncoderRegistry registerEncoder(@NonNull Class<U> elementType,
            @NonNull e_2 encoder);

    /**
     * Registers a {@link g} for the specified class.
     *
     * @param elementType The class to register the encoder for.
     * @param decoder The encoder to use. Cannot be null.
     */
    @NonNull <U> EncoderRegistry registerEncoder(
            @NonNull Class<U> elementType,
            @NonNull g decoder);
}
