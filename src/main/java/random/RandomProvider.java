package random;

import java.util.Random;

import q5.AbstractRandom;

/**
 * A q5.AbstractRandom whose numbers come from the java.util.Random that getRandom() returns at each call.
 */
public abstract class RandomProvider extends AbstractRandom {
    public abstract Random getRandom();

    @Override
    public int nextInt() {
        return getRandom().nextInt();
    }
}
