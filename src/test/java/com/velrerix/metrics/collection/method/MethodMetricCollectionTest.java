/*
 * Drives woven calls on Cart and Audited and checks what the aspect yields: the order of pushes,
 * pops, hooks and dispatches, the captured operation fields, the default log lines, the
 * application name taken from the weaving loader, and that failures in a collector or an
 * overridden operation are logged at SEVERE and swallowed. The aspect is one instance shared by
 * all tests, so @After puts its original collector back and detaches the root-logger handler.
 */
package com.velrerix.metrics.collection.method;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import com.velrerix.metrics.collection.DefaultMetricCollector;
import com.velrerix.metrics.collection.MetricCollector;
import com.velrerix.metrics.collection.errorhandling.AdviceErrorHandlingAspect;
import com.velrerix.metrics.intercept.InterceptDispatcher;
import com.velrerix.metrics.intercept.operation.Operation;
import com.velrerix.metrics.intercept.operation.SourceCodeLocation;
import com.velrerix.metrics.intercept.operation.method.MethodOperation;
import com.velrerix.metrics.intercept.trace.Frame;
import com.velrerix.metrics.intercept.trace.FrameBuilder;
import com.velrerix.tcserver.ltw.TomcatAspectJWeavingClassLoader;

import org.aspectj.lang.Aspects;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.weaver.tools.PointcutParser;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs under the weaver agent: Cart and Audited are woven as they load, by the aspects that the
 * aop.xml files declare.
 */
public class MethodMetricCollectionTest {

    /**
     * Traces Audited with an operation of its own, which is no BasicOperationImpl.
     */
    @Aspect
    public static class OverridingAspect extends MethodMetricCollectionAspect {

        /**
         * Matches only methods of Audited, so Cart calls are not traced by this aspect.
         */
        @Pointcut("execution(* com.velrerix.metrics.collection.method.MethodMetricCollectionTest.Audited.*(..))")
        public void collectionPoint() {}

        @Override
        public MethodOperation createOperation(String className, String methodName, Object[] args, SourceCodeLocation scl) {
            // A Mockito mock is not a BasicOperationImpl; the last test expects the exit to fail
            // with a ClassCastException that is logged, while greet still returns normally.
            return mock(MethodOperation.class);
        }
    }

    public static class Audited {

        public String greet(String name) {
            return "hello " + name;
        }
    }

    private final MethodMetricCollectionAspect aspect = Aspects.aspectOf(AnnotationDrivenMethodMetricCollectionAspect.class);

    /**
     * Read when JUnit builds the test instance, before any test swaps the collector, so restore
     * can put it back.
     */
    private final MetricCollector original = aspect.getCollector();

    private final List<String> events = new ArrayList<String>();

    private final List<Frame> roots = new ArrayList<Frame>();

    private final List<LogRecord> records = new ArrayList<LogRecord>();

    /**
     * Attached to the root logger, it receives the default dispatcher's info lines and the SEVERE
     * records of swallowed errors.
     */
    private final Handler handler = new Handler() {
        public void publish(LogRecord record) {
            records.add(record);
        }

        public void flush() {
        }

        public void close() {
        }
    };

    @Before
    public void listen() {
        Logger.getLogger("").addHandler(handler);
    }

    @After
    public void restore() {
        Logger.getLogger("").removeHandler(handler);
        aspect.setCollector(original);
    }

    /**
     * The aspect's collector becomes one that records its hooks, its frames and its traces.
     */
    private void record() {
        // Each hook only appends an event, so the list shows the order in which pushes, pops,
        // hooks and dispatches happen.
        DefaultMetricCollector collector = new DefaultMetricCollector() {
            protected void processEnter(Operation op) {
                events.add("enter " + op);
            }

            protected void processNormalExit(Operation op) {
                events.add("exit " + op);
            }

            protected void processNormalExit(Operation op, Object returnValue) {
                events.add("exit " + op + " = " + returnValue);
            }

            protected void processAbnormalExit(Operation op, Throwable exception) {
                events.add("exit " + op + " threw " + exception.getMessage());
            }
        };
        collector.setFrameBuilder(new FrameBuilder() {
            public void enter(Operation op) {
                events.add("push");
                super.enter(op);
            }

            public Frame exit() {
                events.add("pop");
                return super.exit();
            }
        });
        collector.setDispatcher(new InterceptDispatcher() {
            public void dispatch(String applicationName, Frame root) {
                // Storing roots instead of logging leaves records empty and lets the test inspect
                // the frames.
                events.add("dispatch " + applicationName);
                roots.add(root);
            }
        });
        aspect.setCollector(collector);
    }

    private List<String> messages() {
        List<String> messages = new ArrayList<String>();
        for (LogRecord record : records) {
            // Durations vary, so the trailing timing is cut; commas are allowed because %.3f
            // follows the default locale's decimal separator.
            messages.add(record.getMessage().replaceAll(" in [0-9.,]+ ms$", ""));
        }
        return messages;
    }

    @Test
    public void callsNestAsFramesAndEachHookRunsAfterItsPushOrPop() {
        record();
        assertEquals(42, new Cart().checkout());
        new Cart().clear();
        IllegalArgumentException thrown = assertThrows(IllegalArgumentException.class, () -> new Cart().refund(5));

        // checkout pushes and enters; total nests inside it and pops first with 3 × 14 = 42.
        // checkout's pop leaves no parent, so its root is dispatched before its own exit hook
        // runs, and each hook follows its push or pop.
        assertEquals(Arrays.asList("push", "enter Cart.checkout()", "push", "enter Cart.total(String,int)",
                "pop", "exit Cart.total(String,int) = 42", "pop", "dispatch Unknown application",
                "exit Cart.checkout() = 42", "push", "enter Cart.clear()", "pop", "dispatch Unknown application",
                "exit Cart.clear()", "push", "enter Cart.refund(int)", "pop", "dispatch Unknown application",
                "exit Cart.refund(int) threw cannot refund 5"), events);
        // roots.get(0) is checkout's frame, and its only child is total's frame.
        MethodOperation total = (MethodOperation) roots.get(0).getChildren().get(0).getOperation();
        assertEquals("Cart", total.getClassName());
        assertEquals("total(String,int)", total.getMethodName());
        assertArrayEquals(new Object[] {"apple", 3}, total.getArgs());
        // The location carries the full class name and the bare method name, unlike the simple
        // name and parameter label above.
        assertEquals(Cart.class.getName(), total.getSourceCodeLocation().getClassName());
        assertEquals("total", total.getSourceCodeLocation().getMethodName());
        assertTrue(total.getSourceCodeLocation().getLineNumber() > 0);
        assertEquals(42, total.getReturnValue());
        // roots.get(2) is refund's frame; the recorded exception is the instance the caller
        // caught.
        assertSame(thrown, roots.get(2).getOperation().getException());
    }

    @Test
    public void theDefaultDispatcherLogsAFramePerLineIndentedByDepth() {
        // No collector is swapped, so the aspect's own collector logs through the default
        // dispatcher: the root unindented, its child two spaces in.
        new Cart().checkout();
        assertEquals(Arrays.asList("Unknown application: Cart.checkout() returned 42",
                "Unknown application:   Cart.total(String,int) returned 42"), messages());
    }

    @Test
    public void classesLoadedByTheTomcatLoaderAreTracedUnderItsApplicationName() throws Exception {
        // The code sources of MetricCollector and Cart. The loader tries its own URLs before its
        // parent, so it defines its own Cart, which the agent weaves as it loads.
        URL[] urls = {MetricCollector.class.getProtectionDomain().getCodeSource().getLocation(),
                Cart.class.getProtectionDomain().getCodeSource().getLocation()};
        try (TomcatAspectJWeavingClassLoader loader = new TomcatAspectJWeavingClassLoader(urls, getClass().getClassLoader(), "shop")) {
            Class<?> cart = loader.loadClass(Cart.class.getName());
            Method refund = cart.getMethod("refund", int.class);
            assertThrows(InvocationTargetException.class, () -> refund.invoke(cart.getConstructor().newInstance(), 5));
        }
        // One line, since refund calls nothing; it carries the loader's name and the exception's
        // toString.
        assertEquals(Arrays.asList("shop: Cart.refund(int) threw java.lang.IllegalArgumentException: cannot refund 5"), messages());
    }

    @Test
    public void errorsOfACollectorAreLoggedAndSwallowed() {
        // Every method of this collector mock throws, so each collector call made by the advice
        // fails.
        aspect.setCollector(mock(MetricCollector.class, invocation -> {
            throw new IllegalStateException("collector down");
        }));
        assertEquals(42, new Cart().checkout());
        IllegalArgumentException thrown = assertThrows(IllegalArgumentException.class, () -> new Cart().refund(5));

        assertEquals("cannot refund 5", thrown.getMessage());
        // checkout, total and refund each run one entering and one exiting advice, and every
        // failed one is logged: 3 × 2 = 6.
        assertEquals(6, records.size());
        for (LogRecord record : records) {
            assertEquals(Level.SEVERE, record.getLevel());
            assertTrue(record.getMessage().startsWith("Error swallowed in advice adviceexecution("));
            assertEquals("collector down", record.getThrown().getMessage());
        }
    }

    @Test
    public void theErrorHandlingPointcutIsWellFormedForTheWeaver() throws Exception {
        // Reads the pointcut text from the annotation on collectionAdviceExecution and parses it;
        // a malformed expression throws here and fails the test.
        String expression = AdviceErrorHandlingAspect.class.getDeclaredMethod("collectionAdviceExecution")
                .getAnnotation(Pointcut.class).value();
        PointcutParser.getPointcutParserSupportingAllPrimitivesAndUsingContextClassloaderForResolution()
                .parsePointcutExpression(expression);
    }

    @Test
    public void anOverriddenOperationIsEnteredAndItsFailedExitSwallowed() {
        assertEquals("hello Ann", new Audited().greet("Ann"));

        // Exactly one SEVERE record: entering with the mock operation succeeds and only the exit
        // fails.
        assertEquals(1, records.size());
        assertEquals(Level.SEVERE, records.get(0).getLevel());
        assertTrue(records.get(0).getThrown() instanceof ClassCastException);
    }

    @Test
    public void eachThreadBuildsItsOwnFrames() throws Exception {
        FrameBuilder builder = new FrameBuilder();
        Operation outer = mock(Operation.class);
        builder.enter(outer);
        // The other thread's ThreadLocal starts empty, so its frame is a root rather than a child
        // of outer.
        Thread other = new Thread(() -> {
            builder.enter(mock(Operation.class));
            roots.add(builder.exit());
        });
        other.start();
        other.join();

        // The main thread's current frame is still outer, which gained no child from the other
        // thread.
        Frame frame = builder.exit();
        assertSame(outer, frame.getOperation());
        assertTrue(frame.isRoot() && frame.getChildren().isEmpty() && roots.get(0).isRoot());
    }
}
