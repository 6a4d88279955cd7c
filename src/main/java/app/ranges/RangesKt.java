/*
 * Small int and long range helpers: max and min, a half-open until range, clamping into bounds,
 * and a descending progression built on Kotlin's range types.
 */
package app.ranges;

import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

class RangesKt {
    public static int maxInt(int a, int b) {
        return a >= b ? a : b;
    }

    public static long maxLong(long a, long b) {
        return a >= b ? a : b;
    }

    public static int minInt(int a, int b) {
        return a <= b ? a : b;
    }

    public static long minLong(long a, long b) {
        return a <= b ? a : b;
    }

    public static IntRange until(int start, int end) {
        // An exclusive end of Integer.MIN_VALUE has no value below it, and end - 1 would overflow,
        // so the empty range is returned instead. Otherwise until(2, 5) gives 2..4, and until(5,
        // 5) gives the empty range 5..4.
        if (end <= Integer.MIN_VALUE) {
            return IntRange.Companion.getEMPTY();
        }
        return new IntRange(start, end - 1);
    }

    /**
     * Clamps value to [minimum, maximum]; for example (15, 0, 10) gives 10. Equal bounds return
     * that bound, and maximum < minimum throws.
     */
    public static int coerceInRangeInt(int value, int minimum, int maximum) {
        if (maximum < minimum) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximum + " is less than minimum " + minimum + ".");
        }
        int acc;
        if (value < minimum) {
            acc = minimum;
        } else {
            acc = value;
            if (value > maximum) {
                acc = maximum;
            }
        }
        return acc;
    }
    /**
     * Same as the int version: (-5, 0, 10) gives 0, and maximum < minimum throws.
     */
    public static long coerceInRangeLong(long value, long minimum, long maximum) {
        if (maximum < minimum) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximum + " is less than minimum " + minimum + ".");
        }
        long acc;
        if (value < minimum) {
            acc = minimum;
        } else {
            acc = value;
            if (value > maximum) {
                acc = maximum;
            }
        }
        return acc;
    }
    /**
     * Steps by -1 from first down to end inclusive, so downTo(3, 1) gives 3, 2, 1. A first below
     * end yields an empty progression.
     */
    public static IntProgression downTo(int first, int end) {
        return IntProgression.Companion.fromClosedRange(first, end, -1);
    }

}
