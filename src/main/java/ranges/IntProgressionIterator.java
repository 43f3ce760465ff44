/*
 * Yields first, first + step and so on up to last inclusive; for example (5, 1, -2) gives 5, 3, 1.
 * hasNext is settled in the constructor and is cleared when the value equal to last is returned,
 * and a further call then throws.
 */
package ranges;

import kotlin.collections.IntIterator;

import java.util.NoSuchElementException;

public final class IntProgressionIterator extends IntIterator {
    private boolean hasNext;
    private final int last;
    private int next;
    private final int step;

    public IntProgressionIterator(int first, int last, int step) {
        this.step = step;
        this.last = last;
        boolean hasNext = true;
        // A step of zero or less counts as descending, so the progression is empty when first <
        // last.
        if (this.step <= 0 ? first < last : first > last) {
            hasNext = false;
        }
        this.hasNext = hasNext;
        this.next = this.hasNext ? first : last;
    }

    @Override
    public boolean hasNext() {
        return this.hasNext;
    }

    @Override
    public int nextInt() {
        int value = this.next;
        if (value == this.last) {
            if (this.hasNext) {
                this.hasNext = false;
            } else {
                throw new NoSuchElementException();
            }
        } else {
            this.next = this.next + this.step;
        }
        return value;
    }
}
