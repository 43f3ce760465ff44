package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import e1.b_2;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import k1.e0_2;

public abstract class a_2 {
   /**
    * Each parser gets new input over the rewinder's file descriptor. input.c() and rewinder.a()
    * run after every parser, whether it fails or succeeds.
    */
   public static int a(List parsers, ParcelFileDescriptorRewinder rewinder, b_2 pool) throws IOException {
      return d(parsers, new g_2() {
         @Override
         public int a(ImageHeaderParser parser) throws IOException {
            e0_2 input = null;
            int result;
            try {
               input = new e0_2(new FileInputStream(rewinder.a().getFileDescriptor()), pool);
               result = parser.d(input, pool);
            } catch (Throwable e) {
               // Input is still null when opening it failed, so there is nothing to release.
               if (input != null) {
                  input.c();
               }
               rewinder.a();
               throw e;
            }
            input.c();
            rewinder.a();
            return result;
         }
      });
   }

   public static int b(List parsers, InputStream stream, b_2 pool) throws IOException {
      if (stream == null) {
         return -1;
      }
      // Each parser must start from the same position, so a stream without mark support is wrapped
      // before it is marked.
      if (!stream.markSupported()) {
         stream = new e0_2(stream, pool);
      }
      // Every parser reads from the marked start of the stream
      stream.mark(5242880);
      final InputStream markedStream = stream;
      return d(parsers, new g_2() {
         @Override
         public int a(ImageHeaderParser parser) throws IOException {
            try {
               return parser.d(markedStream, pool);
            } finally {
               // Reset runs even when the parser throws, so the caller gets the stream back at its
               // mark.
               markedStream.reset();
            }
         }
      });
   }

   public static int c(List parsers, ByteBuffer buffer, b_2 pool) throws IOException {
      if (buffer == null) {
         return -1;
      }
      return d(parsers, new g_2() {
         @Override
         public int a(ImageHeaderParser parser) throws IOException {
            try {
               return parser.b(buffer, pool);
            } finally {
               // Runs after every parser, even one that fails, before the next parser reads the
               // same buffer.
               x1.a_2.d(buffer);
            }
         }
      });
   }

   /**
    * Parsers are asked in list order, and the first answer other than -1 wins. Later parsers are
    * never consulted. An empty list gives -1, and an exception from any parser ends the search.
    */
   private static int d(List parsers, g_2 reader) throws IOException {
      int size = parsers.size();
      for (int i = 0; i < size; i++) {
         int result = reader.a((ImageHeaderParser) parsers.get(i));
         if (result != -1) {
            return result;
         }
      }
      return -1;
   }

   public static ImageHeaderParser.ImageType e(List parsers, ParcelFileDescriptorRewinder rewinder, b_2 pool) throws IOException {
      return h(parsers, new h_2() {
         @Override
         public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
            e0_2 input = null;
            ImageHeaderParser.ImageType type;
            try {
               input = new e0_2(new FileInputStream(rewinder.a().getFileDescriptor()), pool);
               type = parser.c(input);
            } catch (Throwable e) {
               if (input != null) {
                  input.c();
               }
               rewinder.a();
               throw e;
            }
            input.c();
            rewinder.a();
            return type;
         }
      });
   }

   public static ImageHeaderParser.ImageType f(List parsers, InputStream stream, b_2 pool) throws IOException {
      if (stream == null) {
         return ImageHeaderParser.ImageType.UNKNOWN;
      }
      if (!stream.markSupported()) {
         stream = new e0_2(stream, pool);
      }
      // Every parser reads from the marked start of the stream
      stream.mark(5242880);
      final InputStream markedStream = stream;
      return h(parsers, new h_2() {
         @Override
         public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
            try {
               return parser.c(markedStream);
            } finally {
               markedStream.reset();
            }
         }
      });
   }

   public static ImageHeaderParser.ImageType g(List parsers, ByteBuffer buffer) throws IOException {
      if (buffer == null) {
         return ImageHeaderParser.ImageType.UNKNOWN;
      }
      return h(parsers, new h_2() {
         @Override
         public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
            try {
               return parser.a(buffer);
            } finally {
               x1.a_2.d(buffer);
            }
         }
      });
   }

   /**
    * This is the same search as d, with UNKNOWN in place of -1.
    */
   private static ImageHeaderParser.ImageType h(List parsers, h_2 reader) throws IOException {
      int size = parsers.size();
      for (int i = 0; i < size; i++) {
         ImageHeaderParser.ImageType type = reader.a((ImageHeaderParser) parsers.get(i));
         if (type != ImageHeaderParser.ImageType.UNKNOWN) {
            return type;
         }
      }
      return ImageHeaderParser.ImageType.UNKNOWN;
   }

   private interface h_2 {
      ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException;
   }

   private interface g_2 {
      int a(ImageHeaderParser parser) throws IOException;
   }
}
