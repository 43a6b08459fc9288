/*
 * Concrete Accumulator that makes add public; null objects are still dropped.
 */
package com.tool.util.collect;

public class DefaultAccumulator extends Accumulator
{
    @Override
    public final void add(Object obj) {
        super.add(obj);
    }
}
