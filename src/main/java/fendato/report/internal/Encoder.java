package fendato.report.internal;

import fendato.report.ReportLog;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Encoder turns images into text that can be kept in a report template:
 * the pixels of an image as bytes, compressed (deflate), and written in
 * ASCII85 (or hexadecimal) characters; and back.
 */
public class Encoder {
   /**
    * Get the pixels of an image as bytes: four bytes (alpha, red, green,
    * blue) per pixel, in rows from the top.
    */
   public static byte[] encodeImage(Image img) {
      PixelConsumer pc = new PixelConsumer(img);
      int[] pixels = pc.getPixels();
      byte[] data = new byte[pixels.length * 4];

      for(int i = 0, k = 0; i < pixels.length; i++) {
         // Each shift takes one byte of the pixel. For example, 0x80FF0000 gives the bytes 0x80,
         // 0xFF, 0x00, 0x00.
         data[k++] = (byte) (pixels[i] >>> 24);
         data[k++] = (byte) (pixels[i] >>> 16);
         data[k++] = (byte) (pixels[i] >>> 8);
         data[k++] = (byte) pixels[i];
      }

      return data;
   }

   /**
    * Create an image from the bytes written by encodeImage.
    * @param w the image width.
    * @param h the image height.
    * @param data the pixel bytes.
    */
   public static Image decodeImage(int w, int h, byte[] data) {
      // BufferedImage rejects a zero size, so a zero width or height gives a blank 1x1 image.
      BufferedImage img = new BufferedImage(Math.max(w, 1), Math.max(h, 1),
                                            BufferedImage.TYPE_INT_ARGB);

      for(int y = 0, k = 0; y < h; y++) {
         // If the data is short, the remaining pixels stay transparent; no exception is thrown.
         for(int x = 0; x < w && k + 3 < data.length; x++, k += 4) {
            // The & 0xff masks undo the sign extension of Java bytes.
            int argb = ((data[k] & 0xff) << 24) | ((data[k + 1] & 0xff) << 16) |
               ((data[k + 2] & 0xff) << 8) | (data[k + 3] & 0xff);

            img.setRGB(x, y, argb);
         }
      }

      return img;
   }

   /**
    * Compress bytes (deflate).
    */
   public static byte[] deflate(byte[] data) {
      Deflater deflater = new Deflater();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buf = new byte[4096];

      deflater.setInput(data);
      deflater.finish();

      while(!deflater.finished()) {
         out.write(buf, 0, deflater.deflate(buf));
      }

      deflater.end();
      return out.toByteArray();
   }

   /**
    * Uncompress the bytes compressed by deflate.
    */
   public static byte[] inflate(byte[] data) {
      Inflater inflater = new Inflater();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buf = new byte[4096];

      inflater.setInput(data);

      try {
         while(!inflater.finished()) {
            int n = inflater.inflate(buf);

            // The loop stops when no output comes and more input or a dictionary is needed.
            // Truncated data then returns what was inflated so far instead of looping forever.
            if(n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
               break;
            }

            out.write(buf, 0, n);
         }
      }
      catch(DataFormatException ex) {
         // On corrupt data the error is logged and the bytes inflated so far are returned.
         ReportLog.print(ex, 4);
      }

      // end() releases the native memory the Inflater holds.
      inflater.end();
      return out.toByteArray();
   }

   /**
    * Encode bytes in ASCII85: every four bytes become five characters
    * from '!' to 'u'; four zero bytes become 'z'.
    */
   public static byte[] encodeAscii85(byte[] data) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();

      for(int i = 0; i < data.length; i += 4) {
         int n = Math.min(4, data.length - i);
         long word = 0;

         for(int j = 0; j < 4; j++) {
            // A short last group is padded with zero bytes.
            word = (word << 8) | ((j < n) ? (data[i + j] & 0xff) : 0);
         }

         // Only a full group of four zero bytes becomes 'z'. A short tail of zeros is written as
         // characters.
         if(word == 0 && n == 4) {
            out.write('z');
            continue;
         }

         byte[] chars = new byte[5];

         for(int j = 4; j >= 0; j--) {
            // These are the base-85 digits of the word, most significant first. For example, the
            // bytes 0, 0, 0, 1 give "!!!!\"".
            chars[j] = (byte) ('!' + word % 85);
            word /= 85;
         }

         // a last group of n bytes is written as n + 1 characters
         out.write(chars, 0, n + 1);
      }

      return out.toByteArray();
   }

   /**
    * Decode ASCII85 bytes. White space is skipped; "~>" ends the data.
    */
   public static byte[] decodeAscii85(byte[] data) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      int[] group = new int[5];
      int n = 0;

      for(int i = 0; i < data.length; i++) {
         int c = data[i] & 0xff;

         // Any '~' ends the data; the '>' that follows it is not checked.
         if(c == '~') {
            break;
         }
         else if(c == 'z' && n == 0) {
            for(int j = 0; j < 4; j++) {
               out.write(0);
            }
         }
         else if(c >= '!' && c <= 'u') {
            group[n++] = c - '!';

            if(n == 5) {
               writeGroup(out, group, 4);
               n = 0;
            }
         }
      }

      // n characters give n - 1 bytes, so a single leftover character is dropped.
      if(n > 1) {
         // a partial group is padded with 'u'
         for(int j = n; j < 5; j++) {
            group[j] = 84;
         }

         writeGroup(out, group, n - 1);
      }

      return out.toByteArray();
   }

   /**
    * Decode an ASCII85 string.
    */
   public static byte[] decodeAscii85(String str) {
      // getBytes() uses the platform default charset, which matches ASCII for these characters.
      return decodeAscii85(str.getBytes());
   }

   /**
    * Decode a string of hexadecimal digits. White space is skipped.
    */
   public static byte[] decodeAsciiHex(String str) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      int hi = -1;

      for(int i = 0; i < str.length(); i++) {
         int v = Character.digit(str.charAt(i), 16);

         // Any character that is not a hex digit is skipped, not only white space. An odd last
         // digit is dropped.
         if(v < 0) {
            continue;
         }

         if(hi < 0) {
            hi = v;
         }
         else {
            out.write((hi << 4) | v);
            hi = -1;
         }
      }

      return out.toByteArray();
   }

   private static void writeGroup(ByteArrayOutputStream out, int[] group,
                                  int n) {
      long word = 0;

      for(int j = 0; j < 5; j++) {
         // The word is a long because five digits can exceed 32 bits, as "uuuuu" does. Only the
         // low 32 bits are written.
         word = word * 85 + group[j];
      }

      for(int j = 0; j < n; j++) {
         // Bytes are taken from the high end of the word, with shifts of 24, 16, 8 and then 0.
         out.write((int) (word >>> (24 - j * 8)) & 0xff);
      }
   }
}
