package com.velrerix.metrics.collection.method;

import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

/**
 * This aspect collects metrics for operations on types that
 * are annotated with <code>MethodMetricsCollected</code>.
 */
@Aspect
public class AnnotationDrivenMethodMetricCollectionAspect extends MethodMetricCollectionAspect {
	
	/**
	 * Matches execution of every method declared in any type annotated with
	 * MethodMetricsCollected.
	 */
	@Pointcut("execution(* (@com.velrerix.metrics.collection.method.MethodMetricsCollected *..*).*(..))")
	public void collectionPoint() {}

}
