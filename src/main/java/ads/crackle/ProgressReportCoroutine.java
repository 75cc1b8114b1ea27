/*
 * Sends one progress update to a two-argument reporter from inside a coroutine body that does not
 * suspend. The reporter receives the list item at the captured index and a boxed double computed
 * from the index and total. create copies the four captured values to a fresh instance, and invoke
 * runs it with Unit.
 */
package ads.crackle;

import kotlin.ResultKt;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlin.jvm.functions.Function2;

import java.util.List;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.Boxing;
import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlinx.coroutines.CoroutineScope;

import kotlin.Unit;

public final class ProgressReportCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Zero-based position that selects the item and also feeds the computed value.
     */
    public final int $index;
    public final int $total;
    public final Function2 $reporter;
    public final List $items;

    public ProgressReportCoroutine(int index, int total, Function2 reporter, List items, Continuation continuation) {
        super(2, continuation);
        this.$index = index;
        this.$total = total;
        this.$reporter = reporter;
        this.$items = items;
    }

    public final Continuation create(Object value, Continuation completion) {
        return new ProgressReportCoroutine(this.$index, this.$total, this.$reporter, this.$items, completion);
    }

    public final Object invoke(Object scope, Object continuation) {
        return ((ProgressReportCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    public final Object invokeSuspend(Object value) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(value);
        // The value is (index + 1) * total / 100, multiplied in int before the double division:
        // index 2 and total 5 give 3 * 5 = 15, then 0.15. Because the product is an int, a very
        // large one wraps before conversion. items.get throws IndexOutOfBoundsException when the
        // index is outside the list.
        this.$reporter.invoke(this.$items.get(this.$index), Boxing.boxDouble(((double) ((this.$index + 1) * this.$total)) / 100));
        return Unit.INSTANCE;
    }
}
