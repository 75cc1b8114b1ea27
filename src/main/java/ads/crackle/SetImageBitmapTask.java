/*
 * Sets a bitmap on an image view as a coroutine body that never suspends. The task does not switch
 * threads itself, so the dispatcher it is launched on must be one where Android allows view
 * updates, which is the main thread. invoke builds a copy bound to the continuation and runs
 * invokeSuspend.
 */
package ads.crackle;

import kotlin.ResultKt;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import kotlin.Unit;

import android.graphics.Bitmap;
import android.widget.ImageView;

public final class SetImageBitmapTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ImageView imageView;
    public final Bitmap bitmap;

    public SetImageBitmapTask(ImageView imageView, Bitmap bitmap, Continuation continuation) {
        super(2, continuation);
        this.imageView = imageView;
        this.bitmap = bitmap;
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Continuation create(Object value, Continuation continuation) {
        return new SetImageBitmapTask(this.imageView, this.bitmap, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object scope, Object completion) {
        CoroutineScope coroutineScope = (CoroutineScope) scope;
        Continuation continuation = (Continuation) completion;
        return new SetImageBitmapTask(this.imageView, this.bitmap, continuation).invokeSuspend(Unit.INSTANCE);
    }

    @Override 
    public final Object invokeSuspend(Object result) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(result);
        try {

            // Any throwable from this call, including one from a null view, is caught and dropped,
            // and the task still returns Unit.
            this.imageView.setImageBitmap(this.bitmap);

        } catch (java.lang.Throwable th) {
            
        }
        return Unit.INSTANCE;
    }

}
