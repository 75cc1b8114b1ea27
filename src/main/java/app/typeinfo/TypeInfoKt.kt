/*
 * Builds TypeInfo from a reified type argument and tests class membership through Java reflection.
 */
@file:OptIn(ExperimentalStdlibApi::class)

package app.typeinfo

import java.lang.reflect.Type
import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlin.reflect.javaType
import kotlin.reflect.typeOf

val KType.platformType: Type
    get() = javaType

fun Any.instanceOf(type: KClass<*>): Boolean = type.java.isInstance(this)

/**
 * Passes null for the Kotlin type, so kotlinType stays null even though typeOf is computed.
 */
inline fun <reified T : Any> typeInfo(): TypeInfo =
    typeInfoImpl(typeOf<T>().javaType, T::class, null)

@PublishedApi
internal fun typeInfoImpl(reifiedType: Type, kClass: KClass<*>, type: KType?): TypeInfo =
    TypeInfo(kClass, reifiedType, type)
