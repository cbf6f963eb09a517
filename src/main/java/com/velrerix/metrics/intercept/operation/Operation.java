package com.velrerix.metrics.intercept.operation;

/**
 * One traced call. Its outcome is set when the call exits: a return value, or the exception it
 * threw.
 */
public interface Operation {

    Object getReturnValue();

    Throwable getException();

}
