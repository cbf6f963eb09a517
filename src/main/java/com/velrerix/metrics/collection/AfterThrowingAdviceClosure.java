/*
 * Closure run by the error-handling aspect: it unpacks the aspect and the throwable from its state
 * and calls afterThrowingAdviceBody.
 */
package com.velrerix.metrics.collection;

import org.aspectj.runtime.internal.AroundClosure;

public class AfterThrowingAdviceClosure extends AroundClosure {

    public AfterThrowingAdviceClosure(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        AbstractMetricCollectionAspect.afterThrowingAdviceBody((AbstractMetricCollectionAspect) state[0], (Throwable) state[1]);
        return null;
    }
}
