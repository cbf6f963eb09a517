/*
 * Closure run by the error-handling aspect: it unpacks the aspect, return value and static part
 * from its state and calls afterReturningAdviceBody.
 */
package com.velrerix.metrics.collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AfterReturningAdviceClosure extends AroundClosure {

    public AfterReturningAdviceClosure(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        // The args parameter is ignored; everything comes from the state fixed at construction.
        AbstractMetricCollectionAspect.afterReturningAdviceBody((AbstractMetricCollectionAspect) state[0], state[1], (JoinPoint.StaticPart) state[2]);
        return null;
    }
}
