/*
 * Runtime-kept marker for types; methods executing in a marked type have their metrics collected.
 */
package com.velrerix.metrics.collection.method;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface MethodMetricsCollected {

}
