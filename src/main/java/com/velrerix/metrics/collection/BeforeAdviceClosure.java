/*
 * Closure run by the error-handling aspect: it unpacks the aspect and the join point from its
 * state and calls beforeAdviceBody.
 */
package com.velrerix.metrics.collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BeforeAdviceClosure extends AroundClosure {

    public BeforeAdviceClosure(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        AbstractMetricCollectionAspect.beforeAdviceBody((AbstractMetricCollectionAspect) state[0], (JoinPoint) state[1]);
        return null;
    }
}
