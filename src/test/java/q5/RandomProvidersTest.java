package q5;

import static org.junit.Assert.*;

import java.util.Random;

import org.junit.Test;

public class RandomProvidersTest {
    @Test
    public void fallbackKeepsOneRandomPerThread() throws InterruptedException {
        FallbackThreadLocalRandom provider = new FallbackThreadLocalRandom();
        Random mine = provider.getRandom();
        assertSame(mine, provider.getRandom());
        Random[] other = new Random[1];
        Thread thread = new Thread(() -> other[0] = provider.getRandom());
        thread.start();
        thread.join();
        assertNotNull(other[0]);
        assertNotSame(mine, other[0]);
    }
}
