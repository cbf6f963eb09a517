/*
 * Turns each join point matched by a subclass's collectionPoint pointcut into enter and exit calls
 * on the inherited collector. Each advice packs its arguments, with the aspect first, into a
 * closure and passes it to AdviceErrorHandlingAspect.logSwallowedError with a static part built
 * once in the static initializer. The closure's run then calls the matching static body method.
 * Before advice enters an operation made by the subclass's createOperation. Whichever after advice
 * matches how the call ended then exits it.
 */
package com.velrerix.metrics.collection;

import com.velrerix.metrics.collection.errorhandling.AdviceErrorHandlingAspect;
import com.velrerix.metrics.intercept.operation.Operation;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.AfterThrowing;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.aspectj.runtime.reflect.Factory;

@Aspect
public abstract class AbstractMetricCollectionAspect extends MetricCollectionAspectSupport {

    /**
     * Static parts describe each advice's own execution and are handed to the error-handling
     * aspect alongside the closure, one per advice.
     */
    private static final JoinPoint.StaticPart beforeAdviceStaticPart;

    private static final JoinPoint.StaticPart afterReturningAdviceStaticPart;

    private static final JoinPoint.StaticPart afterThrowingAdviceStaticPart;

    static {
        try {
            // The factory is tied to this class, loaded by name, so a failure here makes
            // initialization of this class fail.
            Factory factory = new Factory("AbstractMetricCollectionAspect.aj",
                    Class.forName("com.velrerix.metrics.collection.AbstractMetricCollectionAspect"));
            // Each part is an adviceexecution join point whose signature lists the advice's
            // parameter types and names, colon-separated, and its void return; the three differ
            // only in those lists and the advice name.
            beforeAdviceStaticPart = factory.makeSJP("adviceexecution",
                    factory.makeAdviceSig("1",
                    "ajc$before$com_velrerix_metrics_collection_AbstractMetricCollectionAspect$1$26fc1213",
                    "com.velrerix.metrics.collection.AbstractMetricCollectionAspect", "org.aspectj.lang.JoinPoint:",
                    "thisJoinPoint:", "", "void"), 12);
            afterReturningAdviceStaticPart = factory.makeSJP("adviceexecution",
                    factory.makeAdviceSig("1",
                    "ajc$afterReturning$com_velrerix_metrics_collection_AbstractMetricCollectionAspect$2$26fc1213",
                    "com.velrerix.metrics.collection.AbstractMetricCollectionAspect",
                    "java.lang.Object:org.aspectj.lang.JoinPoint$StaticPart:", "returnValue:thisJoinPointStaticPart:",
                    "", "void"), 16);
            afterThrowingAdviceStaticPart = factory.makeSJP("adviceexecution",
                    factory.makeAdviceSig("1",
                    "ajc$afterThrowing$com_velrerix_metrics_collection_AbstractMetricCollectionAspect$3$26fc1213",
                    "com.velrerix.metrics.collection.AbstractMetricCollectionAspect", "java.lang.Throwable:",
                    "exception:", "", "void"), 25);
        } catch (Throwable thrown) {
            // Using throw on the result lets the catch block end abruptly, so every final field is
            // assigned on each normal path.
            throw rethrow(thrown);
        }
    }

    /**
     * Subclasses build the operation recorded for a join point; it is called from
     * beforeAdviceBody, inside the error-handling wrapper.
     */
    protected abstract Operation createOperation(JoinPoint joinPoint);

    /**
     * Abstract: a concrete subclass supplies the pointcut that selects the join points all three
     * advices apply to.
     */
    @Pointcut(value = "", argNames = "")
    public abstract void collectionPoint();

    // Each advice body runs inside the around advice of AdviceErrorHandlingAspect.
    @Before(value = "collectionPoint()", argNames = "")
    public void before(JoinPoint thisJoinPoint) {
        // The order must match the casts in BeforeAdviceClosure.run: the aspect at 0, the join
        // point at 1.
        AdviceErrorHandlingAspect.aspectOf().logSwallowedError(
                new BeforeAdviceClosure(new Object[] {this, thisJoinPoint}), beforeAdviceStaticPart);
    }

    /**
     * Runs only when the matched call returns normally, so for one call it and afterThrowing never
     * both run.
     */
    @AfterReturning(pointcut = "collectionPoint()", returning = "returnValue", argNames = "returnValue")
    public void afterReturning(Object returnValue,
            JoinPoint.StaticPart thisJoinPointStaticPart) {
        // The order must match AfterReturningAdviceClosure.run: the aspect, then the return value,
        // then the static part.
        AdviceErrorHandlingAspect.aspectOf().logSwallowedError(
                new AfterReturningAdviceClosure(new Object[] {this, returnValue, thisJoinPointStaticPart}),
                afterReturningAdviceStaticPart);
    }

    /**
     * Runs only when the matched call throws; after-throwing advice does not stop the throwable
     * from reaching the caller.
     */
    @AfterThrowing(pointcut = "collectionPoint()", throwing = "exception", argNames = "exception")
    public void afterThrowing(Throwable exception) {
        // The order must match AfterThrowingAdviceClosure.run: the aspect at 0, the throwable at 1.
        AdviceErrorHandlingAspect.aspectOf().logSwallowedError(
                new AfterThrowingAdviceClosure(new Object[] {this, exception}), afterThrowingAdviceStaticPart);
    }

    /**
     * With DefaultMetricCollector the created operation becomes the frame that the later exit
     * pops.
     */
    static final void beforeAdviceBody(AbstractMetricCollectionAspect aspect,
            JoinPoint joinPoint) {
        aspect.getCollector().enter(aspect.createOperation(joinPoint));
    }

    static final void afterReturningAdviceBody(AbstractMetricCollectionAspect aspect,
            Object returnValue, JoinPoint.StaticPart joinPointStaticPart) {
        // Need to use JoinPoint.StaticPart rather than JoinPoint as return type is needed.
        if (((MethodSignature) joinPointStaticPart.getSignature()).getReturnType() == void.class) {
            // Void methods take the no-argument exit, while a method returning int 0 goes through
            // exitNormal with a boxed 0; the cast requires every collection point to be a method
            // join point.
            aspect.getCollector().exitNormal();
        } else {
            aspect.getCollector().exitNormal(returnValue);
        }
    }

    static final void afterThrowingAdviceBody(AbstractMetricCollectionAspect aspect,
            Throwable exception) {
        // The throwable is passed on unchanged to be stored on the exited operation.
        aspect.getCollector().exitAbnormal(exception);
    }

    // Rethrows the given throwable unchanged, even if it is a checked exception.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T has no effect at run time, so any throwable, checked or not, leaves as it
        // is; the RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
