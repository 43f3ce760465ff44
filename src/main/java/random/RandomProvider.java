package random;

import java.util.Random;

import q5.c_2;

/**
 * A q5.c_2 whose numbers come from the java.util.Random that getRandom() returns at each call.
 */
public abstract class RandomProvider extends c_2 {
    public abstract Random getRandom();

    @Override
    public int b() {
        return getRandom().nextInt();
    }
}
