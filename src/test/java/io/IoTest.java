package io;

import static org.junit.Assert.*;

import androidx.collection.SimpleArrayMap;

import java.io.*;
import java.util.Collections;

import org.junit.Test;

public class IoTest {
    @Test
    public void limitedStreamStopsAtTheMarkLimitUntilReset() throws IOException {
        LimitedInputStream in = new LimitedInputStream(new ByteArrayInputStream(new byte[10]));
        byte[] buffer = new byte[10];
        in.mark(3);
        assertEquals(3, in.read(buffer, 0, 10));
        assertEquals(-1, in.read());
        in.reset();
        assertEquals(10, in.read(buffer, 0, 10));
    }

    @Test
    public void pooledStreamKeepsTheLastFailureAndIsReused() throws IOException {
        IOException failure = new IOException("broken");
        PooledInputStream stream = PooledInputStream.obtain(new InputStream() {
            @Override
            public int read() throws IOException {
                throw failure;
            }
        });
        assertSame(failure, assertThrows(IOException.class, stream::read));
        assertSame(failure, stream.getException());
        stream.recycle();
        PooledInputStream again = PooledInputStream.obtain(new ByteArrayInputStream(new byte[] {7}));
        assertSame(stream, again);
        assertNull(again.getException());
        assertEquals(7, again.read());
    }

    @Test
    public void cachedHashFollowsEveryChange() {
        CachedHashMap map = new CachedHashMap();
        map.put("a", 1);
        assertEquals(Collections.singletonMap("a", 1).hashCode(), map.hashCode());
        map.setValueAt(0, 2);
        assertEquals(Collections.singletonMap("a", 2).hashCode(), map.hashCode());
        map.removeAt(0);
        assertEquals(0, map.hashCode());
        SimpleArrayMap other = new SimpleArrayMap();
        other.put("b", 3);
        map.putAll(other);
        assertEquals(Collections.singletonMap("b", 3).hashCode(), map.hashCode());
        map.clear();
        assertEquals(0, map.hashCode());
    }
}
