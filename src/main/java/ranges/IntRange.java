/*
 * A closed integer range with step 1 on the progression base, reading its bounds through first()
 * and last(). A range whose start exceeds its end is empty, and the companion hands out the shared
 * EMPTY instance 1..0.
 */
package ranges;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class IntRange extends IntProgression {
    public static final Companion Companion = new Companion(null);

    private static final IntRange EMPTY = new IntRange(1, 0);

    public IntRange(int start, int endInclusive) {
        super(start, endInclusive, 1);
    }

    public Integer getEndInclusive() {
        return last();
    }

    public Integer getStart() {
        return first();
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof IntRange) {
            // All empty ranges are equal whatever their bounds, so 5..2 equals 1..0; hashCode
            // returns -1 for every empty range to stay consistent with this.
            if (isEmpty() && ((IntRange) other).isEmpty()) {
                return true;
            }
            if (first() == ((IntRange) other).first() && last() == ((IntRange) other).last()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        if (isEmpty()) {
            return -1;
        }
        return (first() * 31) + last();
    }

    @Override
    public boolean isEmpty() {
        return first() > last();
    }

    public boolean contains(int value) {
        return first() <= value && value <= last();
    }

    @Override
    public String toString() {
        // Empty ranges print their raw bounds, for example "1..0".
        return first() + ".." + last();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        public final IntRange getEmpty() {
            return IntRange.EMPTY;
        }
    }
}
