package com.velrerix.metrics.intercept.trace;

import com.velrerix.metrics.intercept.operation.Operation;

/**
 * Builds a tree of frames per thread: enter pushes a frame under the thread's current one, exit
 * pops the current frame and returns it.
 */
public class FrameBuilder {

    private final ThreadLocal<Frame> current = new ThreadLocal<Frame>();

    public void enter(Operation op) {
        this.current.set(new Frame(this.current.get(), op));
    }

    public Frame exit() {
        Frame frame = this.current.get();
        frame.exit();
        this.current.set(frame.getParent());
        return frame;
    }
}
