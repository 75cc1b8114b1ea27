/*
 * Produces controller and processor ids by hashing a freshly generated random id. The two methods
 * behave identically, and each call yields a new value.
 */
package consent.core;

import app.util.HashUtils;
import app.util.UuidGenerator;

import org.jetbrains.annotations.NotNull;

public final class DefaultIdGenerator implements IdGenerator {
    public final String hash(String value) {
        return HashUtils.INSTANCE.digest(value);
    }

    public final String randomId() {
        return UuidGenerator.INSTANCE.random();
    }

    @Override
    @NotNull
    public String generateControllerId() {
        // Hashing the random value means the caller gets the digest's format, not the raw UUID
        // form.
        return this.hash(this.randomId());
    }

    @Override
    @NotNull
    public String generateProcessorId() {
        return this.hash(this.randomId());
    }
}
