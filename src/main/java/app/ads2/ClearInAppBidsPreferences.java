/*
 * A suspending DataStore edit block that replaces the value under AppDataRepository.inAppSspKey
 * with the JSON of a newly built BidBatch, encoded with the shared AppDataRepository.json
 * instance. create carries no state except the MutablePreferences it receives, so every instance
 * behaves alike. invoke chains create and invokeSuspend, and the write finishes in one step that
 * returns Unit.
 */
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
 * DataStore 编辑块：把一个默认构造的 BidBatch 序列化后写入键 AppDataRepository.inAppSspKey
 */
public final class ClearInAppBidsPreferences extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * create sets this to the MutablePreferences being edited. invokeSuspend casts it back, so any
     * other type fails with a ClassCastException.
     */
    public Object preferences;

    public ClearInAppBidsPreferences(Continuation continuation) {
        super(2, continuation);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        ClearInAppBidsPreferences task = new ClearInAppBidsPreferences(continuation);
        task.preferences = obj;
        return task;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ClearInAppBidsPreferences) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // If the incoming result holds a failure, it is rethrown before anything is written.
        ResultKt.throwOnFailure(obj);
        MutablePreferences mutablePreferences = (MutablePreferences) this.preferences;
        Preferences.Key key = AppDataRepository.inAppSspKey;
        Json json = AppDataRepository.json;
        // Always overwrites the value under inAppSspKey with a newly built BidBatch, whatever was stored
        // before.
        mutablePreferences.set(key, json.encodeToString(BidBatch.Companion.serializer(), new BidBatch()));
        return Unit.INSTANCE;
    }
}
