package io.encoding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.encoders.FieldDescriptor;

import java.io.IOException;

/**
 * Writes one field's value, for the field described by the descriptor. {@link ValueEncoderContext}
 * hands each value it is given to one of these methods.
 */
public interface FieldEncoder {
    void encodeString(FieldDescriptor descriptor, @Nullable String value, boolean skipDefault) throws IOException;

    void encodeFloat(FieldDescriptor descriptor, float value, boolean skipDefault) throws IOException;

    void encodeDouble(FieldDescriptor descriptor, double value, boolean skipDefault) throws IOException;

    void encodeInt(FieldDescriptor descriptor, int value, boolean skipDefault) throws IOException;

    void encodeLong(FieldDescriptor descriptor, long value, boolean skipDefault) throws IOException;

    void encodeBoolean(FieldDescriptor descriptor, boolean value, boolean skipDefault) throws IOException;

    void encodeBytes(FieldDescriptor descriptor, @NonNull byte[] value, boolean skipDefault) throws IOException;
}
