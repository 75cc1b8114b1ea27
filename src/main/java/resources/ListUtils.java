/*
 * Returns a list whose calls lock on the wrapper; iteration still needs synchronized(list).
 */
package resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ListUtils {
   public static <T> List<T> synchronizedArrayList() {
      return Collections.synchronizedList(new ArrayList<T>());
   }

}
