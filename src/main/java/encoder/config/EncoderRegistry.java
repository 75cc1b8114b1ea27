package encoder.config;

import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ValueEncoder;

import androidx.annotation.NonNull;

/**
 * Registry that encoders are registered with, per class.
 *
 * @see EncoderConfigurator
 */
public interface EncoderRegistry {
    /**
     * Registers a {@link ObjectEncoder} for the specified class.
     *
     * @param elementType The class to register the encoder for.
     * @param encoder The encoder to use. Cannot be null.
     */
    @NonNull <U> EncoderRegistry registerEncoder(@NonNull Class<U> elementType,
            @NonNull ObjectEncoder encoder);

    /**
     * Registers a {@link ValueEncoder} for the specified class.
     *
     * @param elementType The class to register the encoder for.
     * @param decoder The encoder to use. Cannot be null.
     */
    @NonNull <U> EncoderRegistry registerEncoder(
            @NonNull Class<U> elementType,
            @NonNull ValueEncoder decoder);
}
