/*
 * Delivers a reward to a CrackleUserRewardListener inside a coroutine body that does not suspend.
 * The RTB SDK's CrackleReward is converted to the core SDK's CrackleReward of the same name by
 * copying the amount and label. create carries the listener and reward to a fresh instance, and
 * invoke runs it with Unit.
 */
package ads.crackle;

import kotlin.ResultKt;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlin.jvm.functions.Function2;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlinx.coroutines.CoroutineScope;

import kotlin.Unit;

import tech.jalvalor.core_sdk.listener.CrackleUserRewardListener;
import tech.jalvalor.cracklertbsdk.data.CrackleReward;

public final class UserRewardCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final CrackleUserRewardListener $listener;
    public final CrackleReward $reward;

    public UserRewardCoroutine(CrackleUserRewardListener crackleUserRewardListener, CrackleReward reward, Continuation continuation) {
        super(2, continuation);
        this.$listener = crackleUserRewardListener;
        this.$reward = reward;
    }

    public final Continuation create(Object value, Continuation completion) {
        return new UserRewardCoroutine(this.$listener, this.$reward, completion);
    }

    public final Object invoke(Object scope, Object continuation) {
        return ((UserRewardCoroutine) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    public final Object invokeSuspend(Object value) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        ResultKt.throwOnFailure(value);
        // Fully qualified because the imported CrackleReward is the RTB type, while the listener
        // takes the core type. Exceptions from the getters or the listener are not caught.
        this.$listener.onUserRewarded(new tech.jalvalor.core_sdk.CrackleReward(this.$reward.getAmount(), this.$reward.getLabel()));
        return Unit.INSTANCE;
    }
}
