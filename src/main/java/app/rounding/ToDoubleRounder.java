package app.rounding;

import com.google.common.base.Preconditions;

import java.math.RoundingMode;

/**
 * Rounds values of a numeric type to doubles under a given {@link RoundingMode}.
 */
public abstract class ToDoubleRounder<X extends Number & Comparable<X>> {
  public abstract double toDouble(X x);

  public abstract X fromDouble(double x, RoundingMode mode);

  public abstract X difference(X a, X b);

  public abstract int signum(X x);

  public final double roundToDouble(X x, RoundingMode mode) {
    Preconditions.checkNotNull(x, "x");
    Preconditions.checkNotNull(mode, "mode");

    double roundArbitrarily = toDouble(x);
    // An infinite candidate means x lies beyond the finite double range; it cannot be converted
    // back, so each mode is decided here.
    if (Double.isInfinite(roundArbitrarily)) {
      switch (mode) {
        case DOWN:
        case HALF_EVEN:
        case HALF_DOWN:
        case HALF_UP:
          // The value lies beyond the double range: clamp to the largest finite magnitude
          return Double.MAX_VALUE * signum(x);
        case FLOOR:
          // Rounding any value greater than MAX_VALUE should be MAX_VALUE
          return roundArbitrarily == Double.POSITIVE_INFINITY
              ? Double.MAX_VALUE
              : Double.NEGATIVE_INFINITY;
        case CEILING:
          return roundArbitrarily == Double.POSITIVE_INFINITY
              ? Double.POSITIVE_INFINITY
              : -Double.MAX_VALUE;
        // Rounding away from zero past the largest finite double gives infinity of the same sign.
        case UP:
          return roundArbitrarily;
        case UNNECESSARY:
          throw new ArithmeticException(x + " cannot be represented precisely as a double");
      }
    }

    // Exact conversion is asked for because the candidate is already a double; the comparison is
    // negative, zero or positive as x lies below, at or above it.
    X roundArbitrarilyAsX = fromDouble(roundArbitrarily, RoundingMode.UNNECESSARY);
    int cmpXToRoundArbitrarily = x.compareTo(roundArbitrarilyAsX);

    switch (mode) {
      case UNNECESSARY:
        MathChecks.checkRoundingUnnecessary(cmpXToRoundArbitrarily == 0);
        return roundArbitrarily;
      case FLOOR:
        // A single step is enough only when the candidate is one of the two doubles next to x.
        return (cmpXToRoundArbitrarily < 0)
            ? DoubleSteps.nextDown(roundArbitrarily)
            : roundArbitrarily;
      case CEILING:
        return (cmpXToRoundArbitrarily > 0) ? Math.nextUp(roundArbitrarily) : roundArbitrarily;
      case DOWN:
        // towards zero: step down for non-negative values, up for negative ones
        if (signum(x) >= 0) {
          return (cmpXToRoundArbitrarily < 0)
              ? DoubleSteps.nextDown(roundArbitrarily)
              : roundArbitrarily;
        } else {
          return (cmpXToRoundArbitrarily > 0) ? Math.nextUp(roundArbitrarily) : roundArbitrarily;
        }
      case UP:
        // away from zero: step up for non-negative values, down for negative ones
        if (signum(x) >= 0) {
          return (cmpXToRoundArbitrarily > 0) ? Math.nextUp(roundArbitrarily) : roundArbitrarily;
        } else {
          return (cmpXToRoundArbitrarily < 0)
              ? DoubleSteps.nextDown(roundArbitrarily)
              : roundArbitrarily;
        }
      case HALF_EVEN:
      case HALF_DOWN:
      case HALF_UP:
        {
          // Find the two neighbouring doubles that enclose x
          double roundFloor;
          X roundFloorAsX;
          double roundCeiling;
          X roundCeilingAsX;
          // When x is at or above the candidate, the candidate is the floor. If the ceiling would
          // be infinity, the finite floor is returned without comparing distances.
          if (cmpXToRoundArbitrarily >= 0) {
            roundFloor = roundArbitrarily;
            roundFloorAsX = roundArbitrarilyAsX;
            roundCeiling = Math.nextUp(roundArbitrarily);
            if (roundCeiling == Double.POSITIVE_INFINITY) {
              return roundFloor;
            }
            // The directed mode rounds a neighbour that X cannot hold exactly outward, away from
            // x, rather than failing.
            roundCeilingAsX = fromDouble(roundCeiling, RoundingMode.CEILING);
          } else {
            roundCeiling = roundArbitrarily;
            roundCeilingAsX = roundArbitrarilyAsX;
            roundFloor = DoubleSteps.nextDown(roundArbitrarily);
            if (roundFloor == Double.NEGATIVE_INFINITY) {
              return roundCeiling;
            }
            roundFloorAsX = fromDouble(roundFloor, RoundingMode.FLOOR);
          }

          X deltaToFloor = difference(x, roundFloorAsX);
          X deltaToCeiling = difference(roundCeilingAsX, x);
          // Distances are compared in X, so ties are found exactly rather than in double
          // arithmetic.
          int diff = deltaToFloor.compareTo(deltaToCeiling);
          if (diff < 0) {
            return roundFloor;
          } else if (diff > 0) {
            return roundCeiling;
          }

          // We're exactly halfway, so now we obey the details of HALF_EVEN / HALF_DOWN / HALF_UP
          switch (mode) {
            // Example: between 2^53 and 2^53+2, x = 2^53+1 is 1 from each, and 2^53 has a zero low
            // mantissa bit, so it is returned.
            case HALF_EVEN:
              // keep the neighbour whose lowest mantissa bit is 0
              return (Double.doubleToRawLongBits(roundFloor) & 1L) == 0L
                  ? roundFloor
                  : roundCeiling;
            case HALF_DOWN:
              // Toward zero: for negative x the ceiling is the neighbour nearer zero.
              return signum(x) < 0 ? roundCeiling : roundFloor;
            case HALF_UP:
              // Away from zero: positive x takes the ceiling and negative x the floor.
              return signum(x) >= 0 ? roundCeiling : roundFloor;
            default:
              throw new AssertionError("impossible");
          }
        }
      default:
        throw new AssertionError("impossible");
    }
  }
}
