package q5;

import java.util.Random;

import kotlin.jvm.internal.Intrinsics;

public final class b_2 extends random.RandomProvider {

    // Backing storage for the Random instance.
    private final b_2$a o = new b_2$a();

    @Override
    public Random getRandom() {
        // Returns whatever Random o holds at call time. This class caches nothing itself.
        Object random = this.o.get();
        Intrinsics.checkNotNullExpressionValue(random, "implStorage.get()");
        return (Random) random;
    }
}
