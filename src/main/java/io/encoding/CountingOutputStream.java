/*
 * Discards every byte written to it and only adds the byte count to a running total.
 */
package io.encoding;

import androidx.annotation.NonNull;

import java.io.OutputStream;

/**
 * An {@link OutputStream} that simply counts written bytes.
 */
public final class CountingOutputStream extends OutputStream {
    public long byteCount = 0;

    public CountingOutputStream() {
    }

    @Override
    public void write(int b) {
        this.byteCount += 1L;
    }

    @Override
    public void write(byte[] b) {
        // The whole array length is counted, with no bounds check.
        this.byteCount += b.length;
    }

    @Override
    public void write(@NonNull byte[] b, int off, int len) {
        // The off + len >= 0 test catches int overflow. For example, off 1 with len
        // Integer.MAX_VALUE wraps to a negative sum that would otherwise pass the other checks.
        if (off >= 0 && off <= b.length && len >= 0 && off + len <= b.length && off + len >= 0) {
            this.byteCount += (long)len;
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public long getByteCount() {
        return this.byteCount;
    }
}
