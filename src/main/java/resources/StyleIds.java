/*
 * Two non-final static ints that can be read and reassigned at run time.
 */
package resources;

public abstract class StyleIds {
   public static int titleStyleId = 2131951666;

   public static int dialogStyleId = 2131952100;

}
