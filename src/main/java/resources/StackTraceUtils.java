/*
 * Returns at most limit lines of the throwable's full stack-trace text, split lazily by
 * lineSequence; a negative limit makes take throw.
 */
package resources;

import kotlin.ExceptionsKt;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;

public abstract class StackTraceUtils {
   public static Sequence<String> stackTraceLines(Throwable tr, int limit) {
      return SequencesKt.take(StringsKt.lineSequence(ExceptionsKt.stackTraceToString(tr)), limit);
   }

}
