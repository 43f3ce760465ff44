/*
 * Wraps a stream so that, after mark, reads and skips cannot go past the mark's read limit, which
 * lets a later reset return to the mark. clampToLimit shrinks each request to the bytes left, and
 * consumeLimit subtracts what was actually read. Without a mark, both pass requests and results
 * through unchanged.
 */
package io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LimitedInputStream extends FilterInputStream {
    // Bytes left before the mark limit is reached; Integer.MIN_VALUE when no mark is set.
    private int limit = Integer.MIN_VALUE;

    public LimitedInputStream(InputStream inputStream) {
        super(inputStream);
    }

    private long clampToLimit(long maxRead) {
        int i = this.limit;
        if (i == 0) {
            return -1L;
        }
        // With 10 bytes left, a read of 64 is shrunk to 10; with 0 left, -1 is returned so that
        // callers report end of stream.
        return (i == Integer.MIN_VALUE || maxRead <= ((long) i)) ? maxRead : i;
    }

    private void consumeLimit(long bytesRead) {
        int i = this.limit;
        // A -1 result means end of stream and must not be subtracted, since that would raise the
        // remaining count.
        if (i == Integer.MIN_VALUE || bytesRead == -1) {
            return;
        }
        this.limit = (int) (i - bytesRead);
    }

    @Override // java.io.FilterInputStream, java.io.InputStream
    public int available() throws IOException {
        int i = this.limit;
        return i == Integer.MIN_VALUE ? super.available() : Math.min(i, super.available());
    }

    @Override // java.io.FilterInputStream, java.io.InputStream
    public synchronized void mark(int readLimit) {
        super.mark(readLimit);
        this.limit = readLimit;
    }

    @Override // java.io.FilterInputStream, java.io.InputStream
    public int read() throws IOException {
        if (clampToLimit(1L) == -1) {
            return -1;
        }
        int read = super.read();
        // Subtracts one even when read returned -1 at end of stream.
        consumeLimit(1L);
        return read;
    }

    @Override // java.io.FilterInputStream, java.io.InputStream
    public synchronized void reset() throws IOException {
        super.reset();
        // After reset no mark is active, so reads are unlimited until the next mark.
        this.limit = Integer.MIN_VALUE;
    }

    @Override // java.io.FilterInputStream, java.io.InputStream
    public long skip(long byteCount) throws IOException {
        long clampToLimit = clampToLimit(byteCount);
        // At the limit skip returns 0 rather than -1, because its result is a count of bytes
        // skipped.
        if (clampToLimit == -1) {
            return 0L;
        }
        long skip = super.skip(clampToLimit);
        consumeLimit(skip);
        return skip;
    }

    @Override // java.io.FilterInputStream, java.io.InputStream
    public int read(byte[] buffer, int offset, int byteCount) throws IOException {
        int clampToLimit = (int) clampToLimit(byteCount);
        if (clampToLimit == -1) {
            return -1;
        }
        int read = super.read(buffer, offset, clampToLimit);
        consumeLimit(read);
        return read;
    }
}
