package com.velrerix.metrics.intercept.operation;

/**
 * Where a traced method stands in the source: its declaring class, its name and its line.
 */
public class SourceCodeLocation {

    private final String className;

    private final String methodName;

    private final int lineNumber;

    public SourceCodeLocation(String className, String methodName, int lineNumber) {
        this.className = className;
        this.methodName = methodName;
        this.lineNumber = lineNumber;
    }

    public String getClassName() {
        return this.className;
    }

    public String getMethodName() {
        return this.methodName;
    }

    public int getLineNumber() {
        return this.lineNumber;
    }
}
