package app.rounding;

/**
 * Checks of the rounding code.
 */
final class MathChecks {
    private MathChecks() {
    }

    /** RoundingMode.UNNECESSARY is allowed only where the value is exact. */
    static void checkRoundingUnnecessary(boolean condition) {
        if (!condition) {
            throw new ArithmeticException("mode was UNNECESSARY, but rounding was necessary");
        }
    }
}
