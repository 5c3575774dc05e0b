package fendato.report.io.excel;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A data output stream that writes numbers low byte first (little-endian),
 * as the BIFF records and the OLE compound file need them. It counts the
 * bytes written, like java.io.DataOutputStream. Nothing is buffered here,
 * every write goes straight to the underlying stream.
 */
public class DataOutputStreamLfirst extends FilterOutputStream
   implements DataOutput
{
   /**
    * Create a little-endian data output stream on an output stream.
    */
   public DataOutputStreamLfirst(OutputStream out) {
      super(out);
   }

   /**
    * Write one byte, the low 8 bits of b.
    */
   public void write(int b) throws IOException {
      out.write(b);
      written++;
   }

   /**
    * Write len bytes of an array, starting at off.
    */
   public void write(byte[] b, int off, int len) throws IOException {
      out.write(b, off, len);
      written += len;
   }

   public void writeBoolean(boolean v) throws IOException {
      write(v ? 1 : 0);
   }

   public void writeByte(int v) throws IOException {
      write(v);
   }

   /**
    * Write the low 16 bits of v, low byte first: 0x1234 gives 0x34, 0x12.
    */
   public void writeShort(int v) throws IOException {
      // buf is shared by the multi-byte writes, so one stream must not be written from two threads
      // at once.
      buf[0] = (byte) v;
      buf[1] = (byte) (v >>> 8);
      // Goes through write(byte[], int, int), so a subclass that overrides it, like the counter,
      // sees and counts these bytes.
      write(buf, 0, 2);
   }

   public void writeChar(int v) throws IOException {
      writeShort(v);
   }

   /**
    * Write v in 4 bytes, low byte first.
    */
   public void writeInt(int v) throws IOException {
      buf[0] = (byte) v;
      buf[1] = (byte) (v >>> 8);
      buf[2] = (byte) (v >>> 16);
      buf[3] = (byte) (v >>> 24);
      write(buf, 0, 4);
   }

   /**
    * Write v in 8 bytes, low byte first.
    */
   public void writeLong(long v) throws IOException {
      for(int i = 0; i < 8; i++) {
         // For 0x0102030405060708L the bytes are 08 07 06 05 04 03 02 01.
         buf[i] = (byte) (v >>> (8 * i));
      }

      write(buf, 0, 8);
   }

   public void writeFloat(float v) throws IOException {
      writeInt(Float.floatToIntBits(v));
   }

   /**
    * Write the IEEE 754 bits of v, low byte first, as Excel stores numbers.
    */
   public void writeDouble(double v) throws IOException {
      writeLong(Double.doubleToLongBits(v));
   }

   /**
    * Write the low byte of each char.
    */
   public void writeBytes(String s) throws IOException {
      for(int i = 0; i < s.length(); i++) {
         // Chars above 0xFF lose their high byte.
         write((byte) s.charAt(i));
      }
   }

   /**
    * Write each char in 2 bytes, low byte first (UTF-16LE).
    */
   public void writeChars(String s) throws IOException {
      for(int i = 0; i < s.length(); i++) {
         writeChar(s.charAt(i));
      }
   }

   /**
    * Write the string in modified UTF-8 as java.io.DataOutputStream does,
    * with the 2-byte length low byte first.
    */
   public void writeUTF(String s) throws IOException {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      new DataOutputStream(bos).writeUTF(s);
      byte[] utf = bos.toByteArray();

      // DataOutputStream writes the length high byte first. It is read back from the first two
      // bytes and rewritten low byte first, so a length of 5 becomes 0x05, 0x00.
      writeShort(((utf[0] & 0xFF) << 8) | (utf[1] & 0xFF));
      write(utf, 2, utf.length - 2);
   }

   /**
    * Get the number of bytes written so far.
    */
   public int size() {
      return written;
   }

   /**
    * The number of bytes written so far.
    */
   protected int written = 0;
   private byte[] buf = new byte[8];
}
