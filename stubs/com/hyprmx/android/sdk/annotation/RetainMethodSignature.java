// Stand-in for the HyprMX SDK (not served): marks methods that the SDK's script calls by name.
package com.hyprmx.android.sdk.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface RetainMethodSignature {
}
