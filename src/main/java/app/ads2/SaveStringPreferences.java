/*
 * A suspending DataStore edit block that stores one fixed string under AppDataRepository.dataKey
 * exactly as given, with no JSON encoding. invoke builds a fresh instance through create, gives it
 * the MutablePreferences to edit, and runs invokeSuspend. invokeSuspend finishes in one step and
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

import tech.jalvalor.core_sdk.core.AppDataRepository;

/**
 * DataStore 编辑块：把给定的字符串写入键 AppDataRepository.dataKey
 */
public final class SaveStringPreferences extends SuspendLambda implements Function2<Object, Object, Object> {
	/**
	 * create sets this to the MutablePreferences under edit. The cast in invokeSuspend fails for
	 * any other type.
	 */
	public Object preferences;
	public final String value;

	public SaveStringPreferences(String str, Continuation continuation) {
		super(2, continuation);
		this.value = str;
	}

	@Override
	public final Continuation create(Object obj, Continuation continuation) {
		// Each new instance carries the same string, so repeated runs write the same value.
		SaveStringPreferences task = new SaveStringPreferences(this.value, continuation);
		task.preferences = obj;
		return task;
	}

	@Override
	public final Object invoke(Object obj, Object obj2) {
		return ((SaveStringPreferences) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
	}

	@Override
	public final Object invokeSuspend(Object obj) {
		IntrinsicsKt.getCOROUTINE_SUSPENDED();
		// Rethrows if the incoming result carries a failure; otherwise replaces any string under
		// dataKey.
		ResultKt.throwOnFailure(obj);
		((MutablePreferences) this.preferences).set(AppDataRepository.dataKey, this.value);
		return Unit.INSTANCE;
	}
}
