package com.velrerix.metrics.collection.errorhandling;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class AdviceErrorHandlingAspect {
	
	private static Logger log = Logger.getLogger(AdviceErrorHandlingAspect.class.getName());
	
	/**
	 * Matches advice running in the collection packages, but not this aspect, so its own advice is
	 * never wrapped by itself.
	 */
	@Pointcut("adviceexecution(* *) && within(com.velrerix.metrics.collection..*) && " +
			"!within(com.velrerix.metrics.collection.errorhandling.AdviceErrorHandlingAspect)")
	void collectionAdviceExecution() {}
	
	
	@Around("collectionAdviceExecution()")
	public void logSwallowedError(ProceedingJoinPoint pjp) {
		// Any throwable from advice is logged and dropped, so a metrics failure does not reach the
		// advised code.
		try {
			pjp.proceed();
		} catch (Throwable t) {
			log.log(Level.SEVERE, "Error swallowed in advice " + pjp.getStaticPart(), t);
		}
	}

}
