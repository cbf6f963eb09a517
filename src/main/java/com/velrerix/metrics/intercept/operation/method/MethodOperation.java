package com.velrerix.metrics.intercept.operation.method;

import com.velrerix.metrics.intercept.operation.Operation;
import com.velrerix.metrics.intercept.operation.SourceCodeLocation;

/**
 * A method execution: the simple name of its class, its label such as save(String,int), its
 * arguments and its source location.
 */
public interface MethodOperation extends Operation {

    String getClassName();

    String getMethodName();

    Object[] getArgs();

    SourceCodeLocation getSourceCodeLocation();

}
