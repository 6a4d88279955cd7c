/*
 * Iterates a long progression from first to end by step, returning end itself as the last value
 * and stopping there.
 */
package app.ranges;

import java.util.NoSuchElementException;

import kotlin.collections.LongIterator;

public final class LongRangeIterator extends LongIterator {
    private final long step;
    private final long end;
    private boolean pending;
    private long next;


    public LongRangeIterator(long first, long end, long step) {
        this.step = step;
        this.end = end;
        boolean nonEmpty = true;
        // Empty when first lies past end in the step's direction, so (5, 1, 1) yields nothing and
        // hasNext is false from the start.
        if (step > 0 ? first > end : first < end) {
            nonEmpty = false;
        }
        this.pending = nonEmpty;
        this.next = this.pending ? first : end;
    }

    @Override
    public boolean hasNext() {
        return this.pending;
    }

    @Override
    public long nextLong() {
        long value = this.next;
        // Needs end to be reachable from first in whole steps; returning end clears pending, so
        // any further call throws.
        if (value == this.end) {
            if (!this.pending) {
                throw new NoSuchElementException();
            }
            this.pending = false;
        } else {
            this.next = this.step + value;
        }
        return value;
    }
}
