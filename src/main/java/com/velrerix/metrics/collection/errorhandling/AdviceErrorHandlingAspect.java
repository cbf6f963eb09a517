/*
 * Catches any Throwable thrown by advice that runs within the collection packages, except this
 * aspect's own advice. It logs the error at SEVERE with the advice's static join point and then
 * drops it, so it never reaches the advised code.
 */
package com.velrerix.metrics.collection.errorhandling;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.runtime.internal.AroundClosure;

@Aspect
public class AdviceErrorHandlingAspect {
	
	private static Logger log = Logger.getLogger(AdviceErrorHandlingAspect.class.getName());
	
	/**
	 * The single instance is built when the class loads, and aspectOf returns that same object on
	 * each call.
	 */
	private static final AdviceErrorHandlingAspect instance = new AdviceErrorHandlingAspect();
	
	public static AdviceErrorHandlingAspect aspectOf() {
		return instance;
	}
	
	@Pointcut("adviceexecution() && within(com.velrerix.metrics.collection..*) && " +
			"!within(com.velrerix.metrics.collection.errorhandling.AdviceErrorHandlingAspect)")
	void collectionAdviceExecution() {}
	
	
	@Around("collectionAdviceExecution()")
	public void logSwallowedError(ProceedingJoinPoint pjp) {
		try {
			pjp.proceed();
		} catch (Throwable t) {
			log.log(Level.SEVERE, "Error swallowed in advice " + pjp.getStaticPart(), t);
		}
	}
	
	/**
	 * The same handling for advice that hands in its body as a closure, with the static part of its
	 * advice execution.
	 */
	public void logSwallowedError(AroundClosure closure, JoinPoint.StaticPart adviceStaticPart) {
		try {
			// The closure is run with an empty state array.
			closure.run(new Object[0]);
		} catch (Throwable t) {
			log.log(Level.SEVERE, "Error swallowed in advice " + adviceStaticPart, t);
		}
	}

}
