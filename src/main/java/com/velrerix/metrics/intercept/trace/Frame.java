package com.velrerix.metrics.intercept.trace;

import java.util.ArrayList;
import java.util.List;

import com.velrerix.metrics.intercept.operation.Operation;

/**
 * One call in a trace: its operation, the calls that it made and how long it took, from enter to
 * exit. A frame with no parent is the outermost call.
 */
public class Frame {

    private final Frame parent;

    private final Operation operation;

    private final List<Frame> children = new ArrayList<Frame>();

    private final long enterTime = System.nanoTime();

    private long exitTime;

    Frame(Frame parent, Operation operation) {
        this.parent = parent;
        this.operation = operation;
        if (parent != null) {
            parent.children.add(this);
        }
    }

    public boolean isRoot() {
        return this.parent == null;
    }

    Frame getParent() {
        return this.parent;
    }

    public Operation getOperation() {
        return this.operation;
    }

    public List<Frame> getChildren() {
        return this.children;
    }

    /**
     * In nanoseconds.
     */
    public long getDuration() {
        return this.exitTime - this.enterTime;
    }

    void exit() {
        this.exitTime = System.nanoTime();
    }
}
