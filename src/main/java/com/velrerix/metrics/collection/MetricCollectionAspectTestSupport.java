/*
 * JUnit base that, around each test, swaps the subclass's aspect collector for a Mockito spy of it
 * and restores the original afterwards, so tests can verify collector calls while real behaviour
 * still runs.
 */
package com.velrerix.metrics.collection;

import org.junit.After;
import org.junit.Before;
import org.mockito.Mockito;

public abstract class MetricCollectionAspectTestSupport {
    protected MetricCollector spiedMetricCollector;

    protected MetricCollector originalMetricCollector;

    @Before
    public void setUp() {
        this.originalMetricCollector = getAspect().getCollector();
        this.spiedMetricCollector = Mockito.spy(this.originalMetricCollector);
        getAspect().setCollector(this.spiedMetricCollector);
    }

    @After
    public void restore() {
        getAspect().setCollector(this.originalMetricCollector);
    }

    public abstract MetricCollectionAspectSupport getAspect();
}
