/*
 * Keeps one shared InterceptDispatcher and one shared FrameBuilder, each built once when the class
 * initialises and returned unchanged by its getter.
 */
package com.velrerix.metrics.intercept;

import com.velrerix.metrics.intercept.trace.FrameBuilder;

/**
 * The dispatcher and frame builder that every DefaultMetricCollector starts with.
 */
public class InterceptorConfiguration {

    private static final InterceptDispatcher dispatcher = new InterceptDispatcher();

    /**
     * All threads share this instance, since FrameBuilder keeps each thread's current frame in a
     * ThreadLocal.
     */
    private static final FrameBuilder frameBuilder = new FrameBuilder();

    public static InterceptDispatcher getDispatcher() {
        return dispatcher;
    }

    public static FrameBuilder getFrameBuilder() {
        return frameBuilder;
    }
}
