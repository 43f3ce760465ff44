package q5;

import java.util.Random;

import kotlin.jvm.internal.Intrinsics;

public final class FallbackThreadLocalRandom extends random.RandomProvider {

    // Backing storage for the Random instance.
    private final PerThreadRandom implStorage = new PerThreadRandom();

    @Override
    public Random getRandom() {
        // Returns whatever Random implStorage holds at call time. This class caches nothing itself.
        Random random = this.implStorage.get();
        Intrinsics.checkNotNullExpressionValue(random, "implStorage.get()");
        return random;
    }
}
