/*
 * Computes (first + second) * prime, since Integer.hashCode(int) returns its argument; overflow
 * wraps.
 */
package resources;

public abstract class HashUtils {
   public static int hashCombine(int first, int second, int prime) {
      return (Integer.hashCode(first) + second) * prime;
   }

}
