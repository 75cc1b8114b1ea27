package app.rounding;

/**
 * Steps between neighbouring doubles.
 */
final class DoubleSteps {
    private DoubleSteps() {
    }

    /** The largest double below d. */
    static double nextDown(double d) {
        return Math.nextDown(d);
    }
}
