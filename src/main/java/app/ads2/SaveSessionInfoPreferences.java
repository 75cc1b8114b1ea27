/*
 * A suspending DataStore edit block that writes one SessionInfo, serialized to JSON, under
 * AppDataRepository.serverInfoKey. invoke receives the MutablePreferences to edit and passes them
 * to create, which builds a fresh instance carrying the same SessionInfo. invoke then calls
 * invokeSuspend on that instance, which performs one set and returns Unit without suspending.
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
import tech.jalvalor.core_sdk.core.SessionInfo;

/**
 * DataStore 编辑块：把给定的 SessionInfo 序列化后写入键 AppDataRepository.serverInfoKey
 */
public final class SaveSessionInfoPreferences extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Holds the MutablePreferences handed to create. invokeSuspend casts it back, so passing
     * another type makes the edit throw a ClassCastException.
     */
    public Object preferences;
    public final SessionInfo sessionInfo;

    public SaveSessionInfoPreferences(SessionInfo sessionInfo, Continuation continuation) {
        super(2, continuation);
        this.sessionInfo = sessionInfo;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // The same SessionInfo object is carried into every fresh instance, so each run writes
        // identical data.
        SaveSessionInfoPreferences task = new SaveSessionInfoPreferences(this.sessionInfo, continuation);
        task.preferences = obj;
        return task;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((SaveSessionInfoPreferences) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // The returned marker is not used. The edit contains no suspension point, so it completes
        // in a single call.
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // A failure carried in the incoming result is rethrown before serverInfoKey is touched.
        ResultKt.throwOnFailure(obj);
        MutablePreferences mutablePreferences = (MutablePreferences) this.preferences;
        Preferences.Key key = AppDataRepository.serverInfoKey;
        Json json = AppDataRepository.json;
        // Replaces whatever is stored under serverInfoKey, encoding with the shared Json instance AppDataRepository.json.
        mutablePreferences.set(key, json.encodeToString(SessionInfo.Companion.serializer(), this.sessionInfo));
        return Unit.INSTANCE;
    }
}
