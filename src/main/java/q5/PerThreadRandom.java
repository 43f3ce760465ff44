package q5;

import java.util.Random;

/**
 * Each thread's own Random for FallbackThreadLocalRandom, made on the thread's first get().
 */
final class PerThreadRandom extends ThreadLocal<Random> {
    @Override
    protected Random initialValue() {
        return new Random();
    }
}
