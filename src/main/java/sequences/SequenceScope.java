package sequences;

import java.util.Collection;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SequenceScope {

   @Nullable
   public abstract Object yield(Object value, @NotNull Rd.f<? super Ld.J_2> continuation);

   @Nullable
   public final Object yieldAll(@NotNull Iterable<Object> from, @NotNull Rd.f<? super Ld.J_2> continuation) {
      // An empty Collection returns Ld.J_2.a at once without creating an iterator. Other empty
      // Iterables still go through the iterator overload.
      if (from instanceof Collection && ((Collection)from).isEmpty()) {
         return Ld.J_2.a;
      } else {
         Object result = this.yieldAll(from.iterator(), continuation);
         // The COROUTINE_SUSPENDED marker passes through so the caller suspends. Any other result
         // becomes Ld.J_2.a.
         return result == Sd.c_2.getCOROUTINE_SUSPENDED() ? result : Ld.J_2.a;
      }
   }

   @Nullable
   public final Object yieldAll(@NotNull SequenceSource from, @NotNull Rd.f<? super Ld.J_2> continuation) {
      Object result = this.yieldAll(from.iterator(), continuation);
      return result == Sd.c_2.getCOROUTINE_SUSPENDED() ? result : Ld.J_2.a;
   }

   @Nullable
   public abstract Object yieldAll(@NotNull Iterator<Object> from, @NotNull Rd.f<? super Ld.J_2> continuation);
}
