/*
 * A sequence that can also return derived sequences through drop and take, each given an element
 * count.
 */
package sequences;

import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

public interface LimitedSequence extends SequenceSource {
   @NotNull
   SequenceSource drop(int count);

   @Override
   @NotNull
   Iterator iterator();

   @NotNull
   SequenceSource take(int count);
}
