/*
 * Tests whether a class can be assigned to a Kotlin property by checking it against the Java class
 * of the property's erased return type.
 */
package app.service;

import kotlin.reflect.KProperty1;
import kotlin.reflect.jvm.KTypesJvm;

import kotlin.jvm.JvmClassMappingKt;

public abstract class PropertyTypeChecker {
    public static boolean isAssignableProperty(KProperty1 property, Class clazz) {
        return JvmClassMappingKt.getJavaClass(KTypesJvm.getJvmErasure(property.getReturnType())).isAssignableFrom(clazz);
    }
}
