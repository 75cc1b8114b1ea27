package sequences;

import java.util.Collection;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SequenceScope {

   @Nullable
   public abstract Object yield(Object value, @NotNull kotlin.coroutines.Continuation<? super kotlin.Unit> continuation);

   @Nullable
   public final Object yieldAll(@NotNull Iterable<Object> from, @NotNull kotlin.coroutines.Continuation<? super kotlin.Unit> continuation) {
      // An empty Collection returns kotlin.Unit.INSTANCE at once without creating an iterator. Other empty
      // Iterables still go through the iterator overload.
      if (from instanceof Collection && ((Collection)from).isEmpty()) {
         return kotlin.Unit.INSTANCE;
      } else {
         Object result = this.yieldAll(from.iterator(), continuation);
         // The COROUTINE_SUSPENDED marker passes through so the caller suspends. Any other result
         // becomes kotlin.Unit.INSTANCE.
         return result == kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : kotlin.Unit.INSTANCE;
      }
   }

   @Nullable
   public final Object yieldAll(@NotNull SequenceSource from, @NotNull kotlin.coroutines.Continuation<? super kotlin.Unit> continuation) {
      Object result = this.yieldAll(from.iterator(), continuation);
      return result == kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : kotlin.Unit.INSTANCE;
   }

   @Nullable
   public abstract Object yieldAll(@NotNull Iterator<Object> from, @NotNull kotlin.coroutines.Continuation<? super kotlin.Unit> continuation);
}
