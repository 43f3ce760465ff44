package ranges;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class RangesTest {
    private static List<Integer> values(Iterable<Integer> progression) {
        List<Integer> values = new ArrayList<>();
        progression.forEach(values::add);
        return values;
    }

    @Test
    public void intRange() {
        IntRange range = new IntRange(1, 5);
        assertTrue(range.contains(5));
        assertFalse(range.contains(6));
        assertEquals(new IntRange(5, 2), IntRange.Companion.getEmpty());
        assertEquals(-1, new IntRange(5, 2).hashCode());
        assertEquals(36, range.hashCode());
        assertEquals("1..5", range.toString());
        assertEquals(Arrays.asList(1, 2, 3, 4, 5), values(range));
    }

    @Test
    public void progressionIteratorStopsOnLast() {
        IntProgressionIterator iterator = new IntProgressionIterator(1, 7, 3);
        assertEquals(Arrays.asList(1, 4, 7), Arrays.asList(iterator.next(), iterator.next(), iterator.next()));
        assertFalse(iterator.hasNext());
    }

    @Test
    public void rangesKt() {
        assertEquals(10, RangesKt.coerceIn(12, 0, 10));
        assertThrows(IllegalArgumentException.class, () -> RangesKt.coerceIn(1, 5, 0));
        assertEquals(Arrays.asList(5, 4, 3), values(RangesKt.downTo(5, 3)));
        assertEquals(new IntRange(0, 2), RangesKt.until(0, 3));
        assertTrue(RangesKt.until(0, Integer.MIN_VALUE).isEmpty());
    }
}
