/*
 * Checks ItemList's JSON encoder on a mixed list, where the string is quoted and the number is
 * not. It also checks that ObjectUtils.areEqual compares by content, since a separate String copy
 * still counts as equal.
 */
package app.data;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import util.ObjectUtils;

@RunWith(RobolectricTestRunner.class)
public class ItemListTest {
    @Test
    public void encodesItsItemsAsJson() {
        assertEquals("{\"items\":[\"a\",1]}", ItemList.createDataEncoder().encode(ItemList.of(Arrays.asList("a", 1))));
    }

    @Test
    public void objectUtilsAreEqual() {
        assertTrue(ObjectUtils.areEqual("a", new String("a")));
        assertFalse(ObjectUtils.areEqual("a", "b"));
    }
}
