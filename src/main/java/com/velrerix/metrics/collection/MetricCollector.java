/*
 * Receives the start of an operation and then how it ended: normally with or without a return
 * value, or with a throwable.
 */
package com.velrerix.metrics.collection;

import com.velrerix.metrics.intercept.operation.Operation;

public interface MetricCollector {

    void enter(Operation op);

    void exitNormal(Object returnValue);

    void exitNormal();

    void exitAbnormal(Throwable exception);

}
