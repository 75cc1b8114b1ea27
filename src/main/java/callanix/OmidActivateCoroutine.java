/*
 * A Kotlin suspend lambda that activates the OMID SDK with a captured Context when the coroutine
 * runs. create makes a copy with the same Context for each new continuation. invokeSuspend first
 * rethrows any failure carried in the incoming result, then calls Omid.activate and completes with
 * Unit. It has no suspension point, so the whole body runs in one step.
 */
package callanix;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import android.content.Context;

import com.iab.omid.library.crackletech.Omid;

public final class OmidActivateCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
   public final Context context;

   public OmidActivateCoroutine(Context context, Continuation completion) {
      // Arity 2 matches Function2; completion is resumed with the value invokeSuspend returns.
      super(2, completion);
      this.context = context;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new OmidActivateCoroutine(this.context, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      // Always builds a fresh copy via create and runs it with Unit as input.
      return ((OmidActivateCoroutine)this.create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      IntrinsicsKt.getCOROUTINE_SUSPENDED();
      ResultKt.throwOnFailure(result);
      Omid.activate(this.context);
      return Unit.INSTANCE;
   }
}
