/*
 * Gives RandomProvider callers the calling thread's ThreadLocalRandom, so each thread uses its own
 * generator instead of sharing one Random.
 */
package threadlocal;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import kotlin.jvm.internal.Intrinsics;
import random.RandomProvider;

public final class ThreadLocalRandomProvider extends RandomProvider {
    @Override // random.RandomProvider
    public Random getRandom() {
        // The generator is fetched again on each call, so each call returns the generator of the
        // thread making it.
        ThreadLocalRandom current = ThreadLocalRandom.current();
        Intrinsics.checkNotNullExpressionValue(current, "current()");
        return current;
    }
}
