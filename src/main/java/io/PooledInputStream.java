/*
 * Reuses wrapper objects through a static queue. obtain takes an instance from the queue, or
 * creates one, and points it at the given stream; recycle clears the instance and puts it back.
 * Every call is forwarded to the wrapped stream, and the read and skip variants also record any
 * IOException they rethrow, so getException can report it later. A caller must stop using the
 * wrapper once it has called recycle, because the wrapped stream is then null.
 */
package io;

import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;

public final class PooledInputStream extends InputStream {
    private static final Queue POOL = QueueFactory.newQueue(0);
    private IOException exception;
    private InputStream inputStream;

    public static PooledInputStream obtain(InputStream inputStream) {
        PooledInputStream pooledInputStream;
        Queue queue = POOL;
        // The queue is shared by all threads, so every poll and offer is done while holding its
        // monitor.
        synchronized (queue) {
            pooledInputStream = (PooledInputStream) queue.poll();
        }
        if (pooledInputStream == null) {
            pooledInputStream = new PooledInputStream();
        }
        pooledInputStream.setInputStream(inputStream);
        return pooledInputStream;
    }

    // Last IOException thrown by the wrapped stream, if any.
    public IOException getException() {
        return this.exception;
    }

    @Override // java.io.InputStream
    public int available() throws IOException {
        return this.inputStream.available();
    }

    public void recycle() {
        // Clearing both fields drops the reference to the caller's stream and keeps an old
        // exception from being reported to the next user.
        this.exception = null;
        this.inputStream = null;
        Queue queue = POOL;
        synchronized (queue) {
            queue.offer(this);
        }
    }

    @Override // java.io.InputStream, java.io.Closeable, java.lang.AutoCloseable
    public void close() throws IOException {
        // Closing only closes the wrapped stream; it does not return the wrapper to the pool, so
        // recycle must still be called.
        this.inputStream.close();
    }

    void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    @Override // java.io.InputStream
    public void mark(int readLimit) {
        this.inputStream.mark(readLimit);
    }

    @Override // java.io.InputStream
    public boolean markSupported() {
        return this.inputStream.markSupported();
    }

    @Override // java.io.InputStream
    public int read() throws IOException {
        try {
            return this.inputStream.read();
        } catch (IOException e) {
            // Stored before rethrowing, so the failure can still be read after the exception has
            // been caught elsewhere.
            this.exception = e;
            throw e;
        }
    }

    @Override // java.io.InputStream
    public synchronized void reset() throws IOException {
        this.inputStream.reset();
    }

    @Override // java.io.InputStream
    public long skip(long byteCount) throws IOException {
        try {
            return this.inputStream.skip(byteCount);
        } catch (IOException e) {
            this.exception = e;
            throw e;
        }
    }

    @Override // java.io.InputStream
    public int read(byte[] buffer) throws IOException {
        try {
            return this.inputStream.read(buffer);
        } catch (IOException e) {
            this.exception = e;
            throw e;
        }
    }

    @Override // java.io.InputStream
    public int read(byte[] buffer, int offset, int byteCount) throws IOException {
        try {
            return this.inputStream.read(buffer, offset, byteCount);
        } catch (IOException e) {
            this.exception = e;
            throw e;
        }
    }

    PooledInputStream() {
    }
}
