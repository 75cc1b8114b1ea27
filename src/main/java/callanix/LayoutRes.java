/*
 * Holds one int value in a public static field, assigned when the class loads.
 */
package callanix;

public abstract class LayoutRes {
   public static int contentLayout;

   static {
      contentLayout = 2131363271;
   }
}
