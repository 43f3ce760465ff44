/*
 * Holds an arithmetic progression of ints. The constructor trims the requested end to the last
 * value the step really reaches, so isEmpty and the iterator work only from first, last and step.
 * A zero step is refused, and Companion.fromClosedRange is the public way to build one.
 */
package ranges;

import kotlin.collections.IntIterator;

/**
 * first, last and step of an arithmetic progression. last is the last value actually reached from
 * first, so iteration ends on it exactly: 1, 8 step 3 has last 7.
 */
public class IntProgression implements Iterable<Integer> {
    public static final Companion Companion = new Companion();
    private final int first;
    private final int last;
    private final int step;

    IntProgression(int start, int endInclusive, int step) {
        if (step == 0) {
            throw new IllegalArgumentException("Step must be non-zero.");
        }
        this.first = start;
        this.last = lastElement(start, endInclusive, step);
        this.step = step;
    }

    /**
     * Unlike %, the result is always in 0 to b-1 for a positive b. For example, mod(-1, 3) gives 2
     * where -1 % 3 gives -1.
     */
    private static int mod(int a, int b) {
        int m = a % b;
        return m >= 0 ? m : m + b;
    }

    private static int lastElement(int start, int end, int step) {
        if (step > 0) {
            // Rounds end back onto the progression. For start -1, end 6, step 3: mod(6,3)=0 and
            // mod(-1,3)=2, so mod(-2,3)=1 and last is 6-1=5, which matches -1, 2, 5.
            return start >= end ? end : end - mod(mod(end, step) - mod(start, step), step);
        }
        // Mirrors the positive case with -step. For start 10, end 1, step -4: mod(10,4)=2 and
        // mod(1,4)=1, so last is 1+1=2, which matches 10, 6, 2.
        return start <= end ? end : end + mod(mod(start, -step) - mod(end, -step), -step);
    }

    public final int first() {
        return first;
    }

    public final int last() {
        return last;
    }

    public boolean isEmpty() {
        // When start already lies past end, lastElement returns end unchanged. Then 5 to 1 with
        // step 1 has first 5 above last 1, and so it is empty.
        return step > 0 ? first > last : first < last;
    }

    @Override
    public IntIterator iterator() {
        return new IntProgressionIterator(first, last, step);
    }

    public static final class Companion {
        private Companion() {
        }

        public IntProgression fromClosedRange(int rangeStart, int rangeEnd, int step) {
            return new IntProgression(rangeStart, rangeEnd, step);
        }
    }
}
