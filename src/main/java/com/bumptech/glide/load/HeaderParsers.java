/*
 * Asks image header parsers, in list order, for an image's orientation or type, reading from a
 * file descriptor rewinder, an input stream or a byte buffer. Each public method wraps its source
 * in a one-method reader that runs a single parser and then puts the source back at its start. The
 * shared loops call that reader once per parser and stop at the first answer that is not -1 or
 * UNKNOWN. A null stream or buffer gives -1 or UNKNOWN without asking any parser. An exception
 * from a parser ends the search and reaches the caller.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

public abstract class HeaderParsers {
   /**
    * Each parser gets new input over the rewinder's file descriptor. input.release() and rewinder.rewindAndGet()
    * run after every parser, whether it fails or succeeds.
    */
   public static int getOrientation(List parsers, ParcelFileDescriptorRewinder rewinder, ArrayPool pool) throws IOException {
      return getOrientationInternal(parsers, new OrientationReader() {
         @Override
         public int a(ImageHeaderParser parser) throws IOException {
            RecyclableBufferedInputStream input = null;
            int result;
            try {
               // rewindAndGet is called before the stream is opened, so each parser starts reading
               // at the beginning of the file and not where the previous parser stopped.
               input = new RecyclableBufferedInputStream(new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), pool);
               result = parser.getOrientation(input, pool);
            } catch (Throwable e) {
               if (input != null) {
                  input.release();
               }
               rewinder.rewindAndGet();
               throw e;
            }
            input.release();
            rewinder.rewindAndGet();
            return result;
         }
      });
   }

   /**
    * Every parser shares one stream, which is why the stream must be able to return to the point
    * where reading began.
    */
   public static int getOrientation(List parsers, InputStream stream, ArrayPool pool) throws IOException {
      if (stream == null) {
         return -1;
      }
      // A stream without mark support is wrapped in a pooled buffered stream, because the reset
      // after each parser only works once a mark has been set.
      if (!stream.markSupported()) {
         stream = new RecyclableBufferedInputStream(stream, pool);
      }
      // Every parser reads from the marked start of the stream
      stream.mark(5242880);
      // A final copy is needed because stream may have been reassigned above, and the anonymous
      // reader can only capture a variable that is effectively final.
      final InputStream markedStream = stream;
      return getOrientationInternal(parsers, new OrientationReader() {
         @Override
         public int a(ImageHeaderParser parser) throws IOException {
            try {
               return parser.getOrientation(markedStream, pool);
            } finally {
               // The reset sits in finally, so a parser that throws still leaves the stream at the
               // mark. If reset itself throws, that exception replaces both the parser's result
               // and its exception.
               markedStream.reset();
            }
         }
      });
   }

   /**
    * Parsers read the buffer directly through its position, and nothing is copied.
    */
   public static int getOrientation(List parsers, ByteBuffer buffer, ArrayPool pool) throws IOException {
      if (buffer == null) {
         return -1;
      }
      return getOrientationInternal(parsers, new OrientationReader() {
         @Override
         public int a(ImageHeaderParser parser) throws IOException {
            try {
               return parser.getOrientation(buffer, pool);
            } finally {
               // rewind sets the position back to zero and leaves the limit as it is, so the next
               // parser sees the same bytes.
               buffer.rewind();
            }
         }
      });
   }

   /**
    * Returns the first result that is not -1. For example, if the parsers return -1 and then 6,
    * the result is 6 and a third parser is never called. An empty list, or a list where every
    * parser returns -1, gives -1.
    */
   private static int getOrientationInternal(List parsers, OrientationReader reader) throws IOException {
      int size = parsers.size();
      for (int i = 0; i < size; i++) {
         int result = reader.a((ImageHeaderParser) parsers.get(i));
         if (result != -1) {
            return result;
         }
      }
      return -1;
   }

   /**
    * Follows the same open, release and rewind steps as the descriptor-based getOrientation, but
    * calls getType, which takes no pool.
    */
   public static ImageHeaderParser.ImageType getType(List parsers, ParcelFileDescriptorRewinder rewinder, ArrayPool pool) throws IOException {
      return getTypeInternal(parsers, new TypeReader() {
         @Override
         public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
            RecyclableBufferedInputStream input = null;
            ImageHeaderParser.ImageType type;
            try {
               input = new RecyclableBufferedInputStream(new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), pool);
               type = parser.getType(input);
            } catch (Throwable e) {
               if (input != null) {
                  input.release();
               }
               rewinder.rewindAndGet();
               throw e;
            }
            input.release();
            rewinder.rewindAndGet();
            return type;
         }
      });
   }

   public static ImageHeaderParser.ImageType getType(List parsers, InputStream stream, ArrayPool pool) throws IOException {
      if (stream == null) {
         return ImageHeaderParser.ImageType.UNKNOWN;
      }
      if (!stream.markSupported()) {
         stream = new RecyclableBufferedInputStream(stream, pool);
      }
      // Every parser reads from the marked start of the stream
      stream.mark(5242880);
      final InputStream markedStream = stream;
      return getTypeInternal(parsers, new TypeReader() {
         @Override
         public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
            try {
               return parser.getType(markedStream);
            } finally {
               markedStream.reset();
            }
         }
      });
   }

   /**
    * No pool is taken here, because getType on a buffer needs none.
    */
   public static ImageHeaderParser.ImageType getType(List parsers, ByteBuffer buffer) throws IOException {
      if (buffer == null) {
         return ImageHeaderParser.ImageType.UNKNOWN;
      }
      return getTypeInternal(parsers, new TypeReader() {
         @Override
         public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
            try {
               return parser.getType(buffer);
            } finally {
               buffer.rewind();
            }
         }
      });
   }

   /**
    * This is the same search as getOrientationInternal, with UNKNOWN in place of -1.
    */
   private static ImageHeaderParser.ImageType getTypeInternal(List parsers, TypeReader reader) throws IOException {
      int size = parsers.size();
      for (int i = 0; i < size; i++) {
         ImageHeaderParser.ImageType type = reader.a((ImageHeaderParser) parsers.get(i));
         if (type != ImageHeaderParser.ImageType.UNKNOWN) {
            return type;
         }
      }
      return ImageHeaderParser.ImageType.UNKNOWN;
   }

   /**
    * Lets getTypeInternal run one parser against whatever source the caller captured, without
    * knowing how that source is reset.
    */
   private interface TypeReader {
      ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException;
   }

   /**
    * Plays the same role as TypeReader for orientation lookups.
    */
   private interface OrientationReader {
      int a(ImageHeaderParser parser) throws IOException;
   }
}
