/*
 * Checks which collector hooks the woven Cart calls reach, verified on spiedMetricCollector from
 * the test support class. The dispatcher swapped in before each test only stores roots, so nothing
 * is logged and the traces can be counted. After the class, a check asserts that the aspect's
 * collector is no mock.
 */
package com.velrerix.metrics.collection.method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import java.util.ArrayList;
import java.util.List;

import com.velrerix.metrics.collection.DefaultMetricCollector;
import com.velrerix.metrics.collection.MetricCollectionAspectSupport;
import com.velrerix.metrics.collection.MetricCollectionAspectTestSupport;
import com.velrerix.metrics.intercept.InterceptDispatcher;
import com.velrerix.metrics.intercept.operation.method.MethodOperation;
import com.velrerix.metrics.intercept.trace.Frame;

import org.aspectj.lang.Aspects;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mockito;

public class CollectorSpyTest extends MetricCollectionAspectTestSupport {

    private final List<Frame> roots = new ArrayList<Frame>();

    public MetricCollectionAspectSupport getAspect() {
        return Aspects.aspectOf(AnnotationDrivenMethodMetricCollectionAspect.class);
    }

    @Before
    public void captureTraces() {
        ((DefaultMetricCollector) spiedMetricCollector).setDispatcher(new InterceptDispatcher() {
            public void dispatch(String applicationName, Frame root) {
                roots.add(root);
            }
        });
    }

    @AfterClass
    public static void theOriginalCollectorIsBack() {
        MetricCollectionAspectSupport aspect = Aspects.aspectOf(AnnotationDrivenMethodMetricCollectionAspect.class);
        assertFalse(Mockito.mockingDetails(aspect.getCollector()).isMock());
    }

    @Test
    public void theSpySeesEachEnterAndExitWhileCollectionRuns() {
        Cart cart = new Cart();
        cart.total("pear", 2);
        cart.clear();
        IllegalArgumentException thrown = assertThrows(IllegalArgumentException.class, () -> cart.refund(5));

        // total, clear and refund each run once as outermost calls, giving three enters. total
        // returns 2 × 14 = 28; clear is void and takes the no-argument exit; refund's exception
        // reaches exitAbnormal as the same instance the caller caught.
        verify(spiedMetricCollector, times(3)).enter(any(MethodOperation.class));
        verify(spiedMetricCollector).exitNormal(28);
        verify(spiedMetricCollector).exitNormal();
        verify(spiedMetricCollector).exitAbnormal(thrown);
        // None of the three calls nests in another, so each is a root and gets its own dispatch.
        assertEquals(3, roots.size());
    }

    @Test
    public void aMethodThatReturnsNullExitsWithItsValue() {
        new Cart().nothing();
        // nothing is declared to return Object, so its null goes through exitNormal(Object) rather
        // than the void variant.
        verify(spiedMetricCollector).exitNormal(null);
        verify(spiedMetricCollector, never()).exitNormal();
    }
}
