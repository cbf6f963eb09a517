/*
 * Feeds operations into a FrameBuilder and, when a root frame is exited, hands that frame to the
 * InterceptDispatcher tagged with the application's name. enter gives the operation to the
 * builder. Each exit variant takes the exited frame, stores the return value or throwable on its
 * operation, dispatches a root frame, then calls a protected hook subclasses may override. The
 * dispatcher and builder start from InterceptorConfiguration and can be replaced through setters.
 */
package com.velrerix.metrics.collection;

import com.velrerix.metrics.intercept.InterceptDispatcher;
import com.velrerix.metrics.intercept.InterceptorConfiguration;
import com.velrerix.metrics.intercept.operation.Operation;
import com.velrerix.metrics.intercept.operation.impl.BasicOperationImpl;
import com.velrerix.metrics.intercept.trace.Frame;
import com.velrerix.metrics.intercept.trace.FrameBuilder;
import com.velrerix.tcserver.ltw.TomcatAspectJWeavingClassLoader;

public class DefaultMetricCollector implements MetricCollector {

    /**
     * Kept when no TomcatAspectJWeavingClassLoader is found above this class's loader.
     */
    private String applicationName = "Unknown application";

    private InterceptDispatcher dispatcher;

    private FrameBuilder builder;

    public DefaultMetricCollector() {
        this.dispatcher = InterceptorConfiguration.getDispatcher();
        this.builder = InterceptorConfiguration.getFrameBuilder();

        // Try to find TomcatAspectJWeavingClassLoader and thus determine Tomcat Application Name
        ClassLoader classLoader = getClass().getClassLoader();
        // Walks the parent chain from this class's loader, stopping at the first weaving loader or
        // at null once the top is passed.
        while (classLoader != null && !(classLoader instanceof TomcatAspectJWeavingClassLoader)) {
            classLoader = classLoader.getParent();
        }
        if (classLoader instanceof TomcatAspectJWeavingClassLoader) {
            this.applicationName = ((TomcatAspectJWeavingClassLoader) classLoader).getApplicationName();
        }
    }

    /**
     * Replacing the builder between an enter and its exit sends the exit to a builder that never
     * saw the enter.
     */
    public void setDispatcher(InterceptDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public void setFrameBuilder(FrameBuilder builder) {
        this.builder = builder;
    }

    /* (non-Javadoc)
     * @see com.velrerix.metrics.collection.MetricCollector#enter(com.velrerix.metrics.intercept.operation.Operation)
     */
    public final void enter(Operation op) {
        // The builder receives the operation before the hook runs.
        this.builder.enter(op);
        this.processEnter(op);
    }

    /* (non-Javadoc)
     * @see com.velrerix.metrics.collection.MetricCollector#exitNormal(java.lang.Object)
     */
    public final void exitNormal(Object returnValue) {
        // A null return value is stored just as the no-argument variant stores it; the two differ
        // only in which hook runs.
        BasicOperationImpl op = exit(returnValue, null);
        this.processNormalExit(op, returnValue);
    }

    /* (non-Javadoc)
     * @see com.velrerix.metrics.collection.MetricCollector#exitNormal()
     */
    public final void exitNormal() {
        Operation op = exit(null, null);
        this.processNormalExit(op);
    }

    /* (non-Javadoc)
     * @see com.velrerix.metrics.collection.MetricCollector#exitAbnormal(java.lang.Throwable)
     */
    public final void exitAbnormal(Throwable exception) {
        BasicOperationImpl op = exit(null, exception);
        this.processAbnormalExit(op, exception);
    }

    /**
     * The hooks do nothing here; they run after the frame has been taken from the builder and, for
     * a root frame, dispatched.
     */
    protected void processEnter(Operation op) {
    }

    protected void processNormalExit(Operation op) {
    }

    protected void processNormalExit(Operation op, Object returnValue) {
    }

    protected void processAbnormalExit(Operation op, Throwable exception) {
    }

    /**
     * Every exit must pair with an earlier enter on the same builder. The cast fails if a
     * non-BasicOperationImpl was entered, and by then the frame has already been popped. The
     * outcome is set before the trace is dispatched.
     */
    private BasicOperationImpl exit(Object returnValue, Throwable exception) {
        Frame exitedFrame = this.builder.exit();
        BasicOperationImpl op = (BasicOperationImpl) exitedFrame.getOperation();
        op.setReturnValue(returnValue);
        op.setException(exception);
        // Only a root frame is dispatched; nested frames are not sent on their own.
        if (exitedFrame.isRoot()) {
            this.dispatcher.dispatch(this.applicationName, exitedFrame);
        }
        return op;
    }

}
