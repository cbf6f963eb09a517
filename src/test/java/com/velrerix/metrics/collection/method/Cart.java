package com.velrerix.metrics.collection.method;

/**
 * An application class: the weaver agent weaves it as it loads.
 */
@MethodMetricsCollected
public class Cart {

    public int checkout() {
        return total("apple", 3);
    }

    public int total(String item, int count) {
        return count * 14;
    }

    public Object nothing() {
        return null;
    }

    public void clear() {
    }

    public int refund(int amount) {
        throw new IllegalArgumentException("cannot refund " + amount);
    }
}
