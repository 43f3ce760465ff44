package q5;

import java.util.Random;

/**
 * Each thread's own Random for b_2, made on the thread's first get().
 */
final class b_2$a extends ThreadLocal<Random> {
    @Override
    protected Random initialValue() {
        return new Random();
    }
}
