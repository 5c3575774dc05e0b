package fendato.util;

import fendato.report.ReportLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;

/**
 * A temporary file of records that are read back by their index, in any
 * order. Records are added in order (record 0, 1, ...); a subclass writes
 * and reads the content of one record. The file is made in the cache
 * directory (see Tool.getCacheTempFile) and removed when it is closed.
 * Records may be read by one thread while another adds them.
 */
public abstract class IndexedFile {
   /**
    * Create an indexed file.
    * @param prefix the prefix of the file name.
    */
   public IndexedFile(String prefix) {
      this.prefix = prefix;
   }

   /**
    * Make the file.
    */
   public synchronized void create() throws Exception {
      // create must run before addRecord or getRecord; until then raf is null.
      file = Tool.getCacheTempFile(prefix, "tdat");

      if(file == null) {
         throw new IOException("Failed to create a file in the cache directory");
      }

      raf = new RandomAccessFile(file, "rw");
   }

   /**
    * Add a record at the end of the file.
    * @param rec the record; nothing is added if it can't be written.
    */
   public synchronized void addRecord(Object rec) throws Exception {
      // Each record gets its own stream and header, so it can be read alone, without reading the
      // records before it.
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      ObjectOutputStream out = new ObjectOutputStream(buf);

      // If writeRecord throws, nothing has reached the file and count is unchanged.
      writeRecord(out, rec);
      out.close();

      // The offset table doubles when full: 64, then 128, then 256 entries.
      if(count == offsets.length) {
         long[] narr = new long[count * 2];

         System.arraycopy(offsets, 0, narr, 0, count);
         offsets = narr;
      }

      // getRecord moves the shared file pointer, so every append seeks to the end; synchronized
      // keeps a read from moving it in between.
      long end = raf.length();

      raf.seek(end);
      // A record is a 4-byte length and then its bytes; its offset is where the length starts.
      raf.writeInt(buf.size());
      raf.write(buf.toByteArray());
      // count grows only after the bytes are written, so a reader never sees a half-written
      // record.
      offsets[count++] = end;
   }

   /**
    * Get a record.
    * @param idx the index of the record, from 0.
    */
   public synchronized Object getRecord(int idx) throws Exception {
      // A record not yet added can't be read.
      if(idx < 0 || idx >= count) {
         throw new IndexOutOfBoundsException("Record " + idx + " of " + count);
      }

      raf.seek(offsets[idx]);
      byte[] data = new byte[raf.readInt()];

      raf.readFully(data);

      ObjectInputStream in =
         new ObjectInputStream(new ByteArrayInputStream(data));
      Object rec = readRecord(in);

      in.close();
      return rec;
   }

   /**
    * Called when the last record is added. Each record is written to the
    * file as it is added, so nothing is left to write.
    */
   public void complete() throws Exception {
   }

   /**
    * Close and remove the file.
    */
   public synchronized void close() throws Exception {
      // raf is set to null, so a second close does not close the file again; a failed delete is
      // only logged.
      if(raf != null) {
         raf.close();
         raf = null;
      }

      if(file != null && !file.delete()) {
         ReportLog.print("Failed to remove file: " + file, ReportLog.DEBUG);
      }
   }

   /**
    * The path of the file.
    */
   public String toString() {
      // Gives "null" before create.
      return String.valueOf(file);
   }

   /**
    * Read the content of one record.
    */
   public abstract Object readRecord(ObjectInputStream in) throws Exception;

   /**
    * Write the content of one record.
    */
   public abstract void writeRecord(ObjectOutputStream out, Object rec)
      throws Exception;

   private String prefix;
   private File file;
   private RandomAccessFile raf;
   private long[] offsets = new long[64];
   private int count = 0;
}
