package util;

import static org.junit.Assert.*;

import org.junit.Test;

public class ObjectUtilsTest {
    @Test
    public void areEqual() {
        assertTrue(ObjectUtils.areEqual(null, null));
        assertTrue(ObjectUtils.areEqual("a", new String("a")));
        assertFalse(ObjectUtils.areEqual(null, "a"));
        assertFalse(ObjectUtils.areEqual("a", null));
        assertFalse(ObjectUtils.areEqual("a", "b"));
    }
}
