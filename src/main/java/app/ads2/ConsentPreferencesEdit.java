package app.ads2;

import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;

import kotlinx.serialization.json.Json;

import tech.jalvalor.core_sdk.core.AppDataRepository;
import tech.jalvalor.core_sdk.core.BidBatch;

/**
 * DataStore 编辑块：把一个默认构造的 b2_2 序列化后写入键 a_2.k
 */
public final class ConsentPreferencesEdit extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object preferences;

    public ConsentPreferencesEdit(Continuation continuation) {
        super(2, continuation);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Each edit gets a fresh instance holding its own preferences, so concurrent edits never
        // share state.
        ConsentPreferencesEdit task = new ConsentPreferencesEdit(continuation);
        task.preferences = obj;
        return task;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Runs immediately and never suspends.
        return ((ConsentPreferencesEdit) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // Rethrows if the incoming result carries a failure.
        ResultKt.throwOnFailure(obj);
        MutablePreferences mutablePreferences = (MutablePreferences) this.preferences;
        Preferences.Key key = AppDataRepository.inAppSspKey;
        Json json = AppDataRepository.json;
        // Always overwrites the value under a_2.k with a newly built b2_2, whatever was stored
        // before.
        mutablePreferences.set(key, json.encodeToString(BidBatch.Companion.serializer(), new BidBatch()));
        return Unit.INSTANCE;
    }
}
