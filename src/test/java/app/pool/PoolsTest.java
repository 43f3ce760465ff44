package app.pool;

import static org.junit.Assert.*;

import org.junit.Test;

public class PoolsTest {
    private static void check(Pool<Object> pool) {
        Object first = new Object();
        Object second = new Object();
        assertNull(pool.acquire());
        assertTrue(pool.release(first));
        assertTrue(pool.release(second));
        assertFalse("a full pool refuses", pool.release(new Object()));
        assertSame(second, pool.acquire());
        assertThrows(IllegalStateException.class, () -> pool.release(first));
        assertSame(first, pool.acquire());
        assertNull(pool.acquire());
    }

    @Test
    public void poolsHandBackTheLastReleasedAndRefuseRepeatsAndOverflow() {
        check(new SimplePool<>(2));
        check(new SynchronizedPool(2));
    }
}
