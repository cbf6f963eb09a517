/*
 * Stores a call's outcome in two mutable fields, both null until set. InterceptDispatcher treats a
 * non-null exception as a throw and otherwise logs the return value, so a void method and a method
 * returning null look alike.
 */
package com.velrerix.metrics.intercept.operation.impl;

import com.velrerix.metrics.intercept.operation.Operation;

/**
 * Holds the outcome that DefaultMetricCollector sets on exit.
 */
public class BasicOperationImpl implements Operation {

    private Object returnValue;

    private Throwable exception;

    public Object getReturnValue() {
        return this.returnValue;
    }

    public void setReturnValue(Object returnValue) {
        this.returnValue = returnValue;
    }

    public Throwable getException() {
        return this.exception;
    }

    public void setException(Throwable exception) {
        this.exception = exception;
    }
}
