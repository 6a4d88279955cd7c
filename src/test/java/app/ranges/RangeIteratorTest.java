/*
 * Checks the int and long range iterators, which step from a start toward an end that is included,
 * and the until and coerce helpers in RangesKt.
 */
package app.ranges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.Test;

public class RangeIteratorTest {

    @Test
    public void iteratorsCountUpAndDownByTheirStep() {
        List<Integer> ints = new ArrayList<>();
        // From 1 to 7 by 3 yields 1, 4, 7. Counting 10 down to 4 by -2 yields 10, 8, 6, 4, so the
        // end is included when a step lands on it.
        for (IntRangeIterator up = new IntRangeIterator(1, 7, 3); up.hasNext(); ) ints.add(up.nextInt());
        assertEquals(Arrays.asList(1, 4, 7), ints);
        List<Long> longs = new ArrayList<>();
        for (LongRangeIterator down = new LongRangeIterator(10, 4, -2); down.hasNext(); ) longs.add(down.nextLong());
        assertEquals(Arrays.asList(10L, 8L, 6L, 4L), longs);
    }

    @Test(expected = NoSuchElementException.class)
    public void stepPointingAwayFromEndIsEmpty() {
        // A positive step from 5 toward 1 gives no elements, so nextInt throws the
        // NoSuchElementException the test expects.
        IntRangeIterator empty = new IntRangeIterator(5, 1, 1);
        assertFalse(empty.hasNext());
        empty.nextInt();
    }

    @Test
    public void untilExcludesItsEndAndCoerceClamps() {
        // until(0, 3) ends at 2. A range whose end equals its start is empty, and so is one ending
        // at Integer.MIN_VALUE.
        assertEquals(2, RangesKt.until(0, 3).getLast());
        assertEquals(true, RangesKt.until(5, 5).isEmpty());
        assertEquals(true, RangesKt.until(0, Integer.MIN_VALUE).isEmpty());
        // The coerce helpers clamp to the nearer bound: 15 becomes 10, and -5 becomes 0.
        assertEquals(10, RangesKt.coerceInRangeInt(15, 0, 10));
        assertEquals(0L, RangesKt.coerceInRangeLong(-5, 0, 10));
    }
}
