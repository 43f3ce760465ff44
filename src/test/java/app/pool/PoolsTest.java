/*
 * Checks the object pools. SimplePool and SynchronizedPool run the same scenario in check, with a
 * capacity of 2. Pools from FactoryPools must create objects when they are empty, clear the lists
 * they take back and handle Poolable items up to their capacity.
 */
package app.pool;

import static org.junit.Assert.*;

import app.pool2.FactoryPools;
import app.pool2.StateHolder;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PoolsTest {
    private static void check(Pool<Object> pool) {
        Object first = new Object();
        Object second = new Object();
        // A new pool is empty, and acquire then returns null rather than creating anything.
        assertNull(pool.acquire());
        assertTrue(pool.release(first));
        assertTrue(pool.release(second));
        assertFalse("a full pool refuses", pool.release(new Object()));
        // The most recently released object comes back first: last in, first out.
        assertSame(second, pool.acquire());
        // Releasing an object the pool already holds throws rather than returning false.
        assertThrows(IllegalStateException.class, () -> pool.release(first));
        assertSame(first, pool.acquire());
        assertNull(pool.acquire());
    }

    @Test
    public void poolsHandBackTheLastReleasedAndRefuseRepeatsAndOverflow() {
        check(new SimplePool<>(2));
        check(new SynchronizedPool(2));
    }

    static final class Item implements FactoryPools.Poolable {
        final StateHolder state = new StateHolder();

        public StateHolder getStateHolder() {
            return state;
        }
    }

    @Test
    public void factoryPoolsCreateWhenEmptyResetListsAndTakeBackPoolables() {
        Pool<List<Object>> lists = FactoryPools.createDefault();
        // An empty factory pool creates a list instead of returning null.
        List<Object> list = lists.acquire();
        list.add("x");
        lists.release(list);
        assertSame(list, lists.acquire());
        // The same list comes back, but emptied on release.
        assertTrue(list.isEmpty());
        Pool<Item> items = FactoryPools.create(1, Item::new);
        Item item = items.acquire();
        assertTrue(items.release(item));
        // With capacity 1 the pool is full after item, so a second Item is refused.
        assertFalse(items.release(new Item()));
        assertSame(item, items.acquire());
        // Once the pool is empty again, acquire makes a new Item.
        assertNotSame(item, items.acquire());
    }
}
