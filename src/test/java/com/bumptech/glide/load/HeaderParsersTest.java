/*
 * Checks that HeaderParsers asks a list of header parsers in order and returns the first known
 * answer, for input streams, byte buffers and file descriptors, and falls back to UNKNOWN or -1
 * when no parser knows. The sources are a temp file holding the single byte 1 and one-element
 * buffers holding 1. The parsers come from knowing: each reads one byte and answers PNG, or
 * orientation 6, only when that byte equals its marker.
 */
package com.bumptech.glide.load;

import static org.junit.Assert.*;

import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.ImageHeaderParser.ImageType;
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;

import java.io.*;
import java.nio.ByteBuffer;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeaderParsersTest {
    /** Knows PNG with orientation 6 when the first byte is marker. */
    private static ImageHeaderParser knowing(int marker) {
        // Each method reads exactly one byte or buffer element, so it moves the source on by one;
        // the expectations below hold only if a later parser sees that same byte again.
        return new ImageHeaderParser() {
            public ImageType getType(InputStream is) throws IOException {
                return is.read() == marker ? ImageType.PNG : ImageType.UNKNOWN;
            }

            public ImageType getType(ByteBuffer buffer) {
                return buffer.get() == marker ? ImageType.PNG : ImageType.UNKNOWN;
            }

            public int getOrientation(InputStream is, ArrayPool pool) throws IOException {
                return is.read() == marker ? 6 : -1;
            }

            public int getOrientation(ByteBuffer buffer, ArrayPool pool) {
                return buffer.get() == marker ? 6 : -1;
            }
        };
    }

    /**
     * Opens a new read-only descriptor on the file for each call, so no call starts from a
     * position an earlier call left behind.
     */
    private static ParcelFileDescriptorRewinder descriptor(File file) throws IOException {
        return new ParcelFileDescriptorRewinder(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
    }

    @Test
    public void theFirstParserThatKnowsWins() throws Exception {
        File file = File.createTempFile("header", ".img");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The single byte 1 matches knowing(1) and no other parser built here.
            out.write(1);
        }
        ArrayPool pool = new LruArrayPool();
        // knowing(9) refuses the byte 1, so the PNG and 6 on the next four lines need the second
        // parser to read that byte after the first parser has already consumed it.
        List parsers = Arrays.asList(knowing(9), knowing(1));
        List none = Collections.singletonList(knowing(9));
        assertEquals(ImageType.PNG, HeaderParsers.getType(parsers, new FileInputStream(file), pool));
        assertEquals(6, HeaderParsers.getOrientation(parsers, new FileInputStream(file), pool));
        // The buffer holds one element: if the first parser's get() were not undone, the second
        // get() would underflow instead of returning 1.
        assertEquals(ImageType.PNG, HeaderParsers.getType(parsers, ByteBuffer.wrap(new byte[] {1})));
        assertEquals(6, HeaderParsers.getOrientation(parsers, ByteBuffer.wrap(new byte[] {1}), pool));
        // Robolectric's lseek leaves a descriptor where it is, so each call gets its own, and the
        // parser that knows comes first
        List first = Arrays.asList(knowing(1), knowing(9));
        assertEquals(ImageType.PNG, HeaderParsers.getType(first, descriptor(file), pool));
        assertEquals(6, HeaderParsers.getOrientation(first, descriptor(file), pool));
        // The none list has only a parser that refuses 1, so each kind of source gets the
        // fallback, -1 or UNKNOWN.
        assertEquals(-1, HeaderParsers.getOrientation(none, descriptor(file), pool));
        assertEquals(ImageType.UNKNOWN, HeaderParsers.getType(none, new FileInputStream(file), pool));
        assertEquals(-1, HeaderParsers.getOrientation(none, ByteBuffer.wrap(new byte[] {1}), pool));
    }
}
