/*
 * Supplies new controller and processor id strings, both non-null.
 */
package consent.core;

import org.jetbrains.annotations.NotNull;

public interface IdGenerator {
    @NotNull
    String generateControllerId();

    @NotNull
    String generateProcessorId();
}
