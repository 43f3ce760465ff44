package q5;

import java.util.Random;

import p5.k_2;

public final class b_2 extends a_2 {

    // Backing storage for the Random instance.
    private final b_2$a o = new b_2$a();

    @Override
    public Random c() {
        // Returns whatever Random o holds at call time. This class caches nothing itself.
        Object random = this.o.get();
        k_2.e(random, "implStorage.get()");
        return (Random) random;
    }
}
