package io;

import java.util.ArrayDeque;
import java.util.Queue;

final class QueueFactory {
    private QueueFactory() {
    }

    /**
     * An empty queue with room for size elements before it grows.
     */
    static Queue newQueue(int size) {
        return new ArrayDeque(size);
    }
}
