/*
 * Minimal sequence contract: a source that supplies an iterator over its elements.
 */
package sequences;

import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

public interface SequenceSource {
   @NotNull
   Iterator<Object> iterator();
}
