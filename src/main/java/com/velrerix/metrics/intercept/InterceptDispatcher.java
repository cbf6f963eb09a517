package com.velrerix.metrics.intercept;

import java.util.logging.Logger;

import com.velrerix.metrics.intercept.operation.Operation;
import com.velrerix.metrics.intercept.trace.Frame;

/**
 * Receives each finished trace. This default logs it, a line per frame indented by its depth;
 * override dispatch to send traces elsewhere.
 */
public class InterceptDispatcher {

    private static Logger log = Logger.getLogger(InterceptDispatcher.class.getName());

    public void dispatch(String applicationName, Frame root) {
        log(applicationName, root, "");
    }

    private void log(String applicationName, Frame frame, String indent) {
        Operation op = frame.getOperation();
        String outcome = op.getException() != null ? "threw " + op.getException() : "returned " + op.getReturnValue();
        log.info(String.format("%s: %s%s %s in %.3f ms", applicationName, indent, op, outcome, frame.getDuration() / 1e6));
        for (Frame child : frame.getChildren()) {
            log(applicationName, child, indent + "  ");
        }
    }
}
