/*
 * Static helpers that clamp ints, pick minima and maxima, and build descending progressions and
 * half-open ranges.
 */
package ranges;

abstract class RangesKt extends RangesKt___RangesKt {
    public static final int coerceIn(int value, int minimumValue, int maximumValue) {
        if (minimumValue <= maximumValue) {
            // coerceIn(15, 0, 10) returns 10 and coerceIn(-3, 0, 10) returns 0; when the bounds
            // are equal, that bound is returned.
            return value < minimumValue ? minimumValue : value > maximumValue ? maximumValue : value;
        }
        throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximumValue + " is less than minimum " + minimumValue + '.');
    }

    public static final IntProgression downTo(int from, int to) {
        return IntProgression.Companion.fromClosedRange(from, to, -1);
    }

    public static final IntRange until(int from, int to) {
        // to - 1 would wrap to MAX_VALUE when to is MIN_VALUE, so that case returns the empty
        // range. until(2, 5) gives 2..4.
        return to <= Integer.MIN_VALUE ? IntRange.Companion.getEmpty() : new IntRange(from, to - 1);
    }

    public static final int maxOf(int a, int b) {
        return a >= b ? a : b;
    }

    public static final int minOf(int a, int b) {
        return a <= b ? a : b;
    }

    public static final long minOf(long a, long b) {
        return a <= b ? a : b;
    }
}
