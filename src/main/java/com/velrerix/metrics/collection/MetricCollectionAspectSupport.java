/*
 * Base for collection aspects. It holds a replaceable MetricCollector, a new
 * DefaultMetricCollector per instance by default, and turns a method join point into a
 * SourceCodeLocation.
 */
package com.velrerix.metrics.collection;

import com.velrerix.metrics.intercept.operation.SourceCodeLocation;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.lang.reflect.SourceLocation;

public class MetricCollectionAspectSupport {

    private MetricCollector collector = new DefaultMetricCollector();

    public MetricCollector getCollector() {
        return this.collector;
    }

    public void setCollector(MetricCollector collector) {
        this.collector = collector;
    }

    public SourceCodeLocation getSourceCodeLocation(JoinPoint point) {
        MethodSignature mSig = (MethodSignature) point.getSignature();
        SourceLocation location = point.getSourceLocation();
        // Combines the enclosing type's name from the source location, the method name from the
        // signature and the line; the cast requires a method join point.
        return new SourceCodeLocation(location.getWithinType().getName(), mSig.getName(), location.getLine());
    }
}
