/*
 * A suspending DataStore edit block that writes one SdkConfig, encoded as JSON, under
 * AppDataRepository.adUnitsKey. The caller passes the MutablePreferences to edit into invoke.
 * invoke goes through create, which builds a fresh instance holding the same config and those
 * preferences, then runs invokeSuspend on it. invokeSuspend does the single set and returns Unit
 * with no suspension point.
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
import tech.jalvalor.core_sdk.core.SdkConfig;

/**
 * DataStore 编辑块：把给定的 SdkConfig 序列化后写入键 AppDataRepository.adUnitsKey
 */
public final class SaveSdkConfigPreferences extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * create sets this to the MutablePreferences under edit. invokeSuspend casts it back, so any
     * other type throws a ClassCastException.
     */
    public Object preferences;
    public final SdkConfig config;

    public SaveSdkConfigPreferences(SdkConfig config, Continuation continuation) {
        super(2, continuation);
        this.config = config;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // The same config object is carried into every fresh instance, so each run writes
        // identical data.
        SaveSdkConfigPreferences task = new SaveSdkConfigPreferences(this.config, continuation);
        task.preferences = obj;
        return task;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((SaveSdkConfigPreferences) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // The returned marker is discarded. The block always runs to completion in one step, so
        // there is nothing to compare it against.
        IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // A failed incoming result is rethrown here, before any write takes place.
        ResultKt.throwOnFailure(obj);
        MutablePreferences mutablePreferences = (MutablePreferences) this.preferences;
        Preferences.Key key = AppDataRepository.adUnitsKey;
        Json json = AppDataRepository.json;
        // Replaces whatever is stored under adUnitsKey, encoding with the shared Json instance AppDataRepository.json.
        mutablePreferences.set(key, json.encodeToString(SdkConfig.Companion.serializer(), this.config));
        return Unit.INSTANCE;
    }
}
