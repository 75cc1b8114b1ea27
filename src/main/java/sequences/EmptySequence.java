/*
 * A sequence with no elements, used through the single shared EMPTY instance. Iterating it yields
 * nothing, and drop and take return EMPTY for any count, including negative ones.
 */
package sequences;

import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

public final class EmptySequence implements SequenceSource, LimitedSequence {
   @NotNull
   public static final EmptySequence EMPTY;

   @Override
   @NotNull
   public Iterator iterator() {
      return kotlin.collections.EmptyIterator.INSTANCE;
   }

   @Override
   @NotNull
   public EmptySequence drop(int n) {
      return EmptySequence.EMPTY;
   }

   @Override
   @NotNull
   public EmptySequence take(int size) {
      return EmptySequence.EMPTY;
   }

   static {
      EMPTY = new EmptySequence();
   }
}
