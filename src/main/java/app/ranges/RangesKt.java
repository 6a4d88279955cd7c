package app.ranges;

import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

class RangesKt extends IntRangeBase {
    public static int maxInt(int i, int i2) {
        return i >= i2 ? i : i2;
    }

    public static long maxLong(long j, long j2) {
        return j >= j2 ? j : j2;
    }

    public static int minInt(int i, int i2) {
        return i <= i2 ? i : i2;
    }

    public static long minLong(long j, long j2) {
        return j <= j2 ? j : j2;
    }

    /**
     * end is exclusive: until(0, 3) covers 0 to 2. For Integer.MIN_VALUE, end - 1 would wrap to
     * MAX_VALUE, so that case returns the empty range.
     */
    public static IntRange until(int start, int end) {
        if (end <= Integer.MIN_VALUE) {
            return IntRange.Companion.getEMPTY();
        }
        return new IntRange(start, end - 1);
    }

    /**
     * Clamps i to [i2, i3]; for example (15, 0, 10) gives 10. Equal bounds return that bound, and
     * i3 < i2 throws.
     */
    public static int coerceInRangeInt(int i, int i2, int i3) {
        if (i3 < i2) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + i3 + " is less than minimum " + i2 + ".");
        }
        int acc;
        if (i < i2) {
            acc = i2;
        } else {
            acc = i;
            if (i > i3) {
                acc = i3;
            }
        }
        return acc;
    }
    /**
     * Same as the int version: (-5, 0, 10) gives 0, and j3 < j2 throws.
     */
    public static long coerceInRangeLong(long j, long j2, long j3) {
        if (j3 < j2) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + j3 + " is less than minimum " + j2 + ".");
        }
        long acc;
        if (j < j2) {
            acc = j2;
        } else {
            acc = j;
            if (j > j3) {
                acc = j3;
            }
        }
        return acc;
    }
    /**
     * Step -1, so the progression runs from first down toward end.
     */
    public static IntProgression downTo(int first, int end) {
        return IntProgression.Companion.fromClosedRange(first, end, -1);
    }

}
