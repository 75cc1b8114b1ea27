package io.encoding;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.FieldDescriptor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

/**
 * A {@link ValueEncoderContext} encodes a single value through the wrapped {@link FieldEncoder}.
 */
public class ValueEncoderContext implements com.google.firebase.encoders.ValueEncoderContext {
    /**
     * Set by prepareContext. It is null until the first call and is passed unchecked to the
     * encoder.
     */
    public FieldDescriptor fieldDescriptor;
    public boolean valueEncoded = false;
    public boolean skipDefault = false;
    public final FieldEncoder encoder;

    public ValueEncoderContext(FieldEncoder encoder) {
        this.encoder = encoder;
    }

    /**
     * Allows exactly one add per prepareContext call, and a second add throws EncodingException. The flag is set
     * before encoding, so a failed encode still uses up the slot.
     */
    public final void ensureNotEncoded() {
        if (this.valueEncoded) {
            throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
        } else {
            this.valueEncoded = true;
        }
    }

    @Override
    @NonNull
    public ValueEncoderContext add(@Nullable String value) throws IOException {
        this.ensureNotEncoded();
        // skipDefault is forwarded unchanged, and the encoder decides whether a default value is
        // omitted.
        this.encoder.encodeString(this.fieldDescriptor, value, this.skipDefault);

        // Returns this to satisfy the interface, but chaining a second add throws.
        return this;
    }

    @Override
    @NonNull
    public ValueEncoderContext add(float value) throws IOException {
        this.ensureNotEncoded();
        this.encoder.encodeFloat(this.fieldDescriptor, value, this.skipDefault);

        return this;
    }

    @Override
    @NonNull
    public ValueEncoderContext add(double value) throws IOException {
        this.ensureNotEncoded();
        this.encoder.encodeDouble(this.fieldDescriptor, value, this.skipDefault);

        return this;
    }

    @Override
    @NonNull
    public ValueEncoderContext add(int value) throws IOException {
        this.ensureNotEncoded();
        this.encoder.encodeInt(this.fieldDescriptor, value, this.skipDefault);

        return this;
    }

    @Override
    @NonNull
    public ValueEncoderContext add(long value) throws IOException {
        this.ensureNotEncoded();
        this.encoder.encodeLong(this.fieldDescriptor, value, this.skipDefault);

        return this;
    }

    @Override
    @NonNull
    public ValueEncoderContext add(boolean value) throws IOException {
        this.ensureNotEncoded();
        this.encoder.encodeBoolean(this.fieldDescriptor, value, this.skipDefault);

        return this;
    }

    @Override
    @NonNull
    public ValueEncoderContext add(@NonNull byte[] bytes) throws IOException {
        this.ensureNotEncoded();
        this.encoder.encodeBytes(this.fieldDescriptor, bytes, this.skipDefault);

        return this;
    }

    /**
     * Clears the current state and sets the value of the ValueEncoderContext
     *
     * @param fieldDescriptor for which the current value is being encoded.
     * @param skipDefault flag to signal encoder to skip default values.
     */
    public void prepareContext(FieldDescriptor fieldDescriptor, boolean skipDefault) {
        // Resetting the flag re-arms the single-value guard, so one instance can be reused for
        // each field.
        this.valueEncoded = false;
        this.fieldDescriptor = fieldDescriptor;
        this.skipDefault = skipDefault;
    }
}
