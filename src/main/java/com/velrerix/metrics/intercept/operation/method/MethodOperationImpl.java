/*
 * Fixes a method call's four descriptors at construction and inherits the settable outcome from
 * BasicOperationImpl. The args array is stored as passed, not copied, so later writes to it show
 * through getArgs.
 */
package com.velrerix.metrics.intercept.operation.method;

import com.velrerix.metrics.intercept.operation.SourceCodeLocation;
import com.velrerix.metrics.intercept.operation.impl.BasicOperationImpl;

public class MethodOperationImpl extends BasicOperationImpl implements MethodOperation {

    private final String className;

    private final String methodName;

    private final Object[] args;

    private final SourceCodeLocation sourceCodeLocation;

    public MethodOperationImpl(String className, String methodName, Object[] args, SourceCodeLocation scl) {
        this.className = className;
        this.methodName = methodName;
        this.args = args;
        this.sourceCodeLocation = scl;
    }

    public String getClassName() {
        return this.className;
    }

    public String getMethodName() {
        return this.methodName;
    }

    public Object[] getArgs() {
        return this.args;
    }

    public SourceCodeLocation getSourceCodeLocation() {
        return this.sourceCodeLocation;
    }

    /**
     * The class and the method label, e.g. Cart.save(String,int), as the dispatcher logs it.
     */
    public String toString() {
        // No separator goes before the parameters because methodName already holds them: Cart and
        // clear() give Cart.clear().
        return this.className + "." + this.methodName;
    }
}
