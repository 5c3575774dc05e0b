package fendato.report.io;

import fendato.report.ReportEnv;
import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.report.StylePage;
import fendato.report.internal.ReportGenerator;
import fendato.report.internal.TextWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Generate text file for text or tab format.
 */
public class TextGenerator implements Generator {
   /**
    * Create a text generator.
    */
   public TextGenerator(OutputStream out) {
      setOutput(out);
   }

   /**
    * Set the output output stream.
    */
   public void setOutput(OutputStream out) {
      try {
         output = out;

         // The property defaults to "true", so output is UTF-8 unless it is set to something else;
         // any other value uses the platform default charset.
         if(ReportEnv.getProperty("text.encoding.utf8", "true").
            equalsIgnoreCase("true")) {
            writer = new PrintWriter(new OutputStreamWriter(out, "UTF8"));
         }
         else {
            writer = new PrintWriter(new OutputStreamWriter(out));
         }
      }
      catch(UnsupportedEncodingException ex) {
         // If the encoding is rejected, the writer keeps its previous value, which is null on
         // first use, while output already points at the new stream.
         ReportLog.print(ex, 4);
      }
   }

   /**
    * Get the stream where the generator generates data to.
    * @return the stream where the generator generates data to.
    */
   public OutputStream getOutput() {
      return output;
   }

   /**
    * Get an embedding file. The map is empty in text generator.
    * @return the embedding file data: byte-array.
    */
   public byte[] getFile(String path) {
      // Nothing in this class puts entries into datamap, so this returns null for every path.
      return (byte[]) datamap.get(path);
   }

   /**
    * Generate output.
    * @param sheet the report sheet.
    * @param pages the page iterator.
    */
   @Override
   public void generate(ReportSheet sheet, Enumeration pages)
      throws IOException
   {
      // A non-null page enumeration takes precedence and the sheet is ignored; the sheet is laid
      // out only when no pages are given.
      if(pages != null) {
         generate(pages);
      }
      else {
         generate(sheet);
      }
   }

   /**
    * Generate text data based on a report sheet object.
    * @param sheet ReportSheet to generate.
    * @exception IOException if the output file can not be accessed.
    */
   public void generate(ReportSheet sheet) throws IOException {
      this.sheet = sheet;
      // The result is discarded; the call is made only so the sheet sets up its page size before
      // pages are generated.
      sheet.getPageSize(); // in case not initialized

      generate(ReportGenerator.generateAll(sheet).elements());
   }

   /**
    * Generate text data based on a page list.
    * @param pages list of StylePages.
    * @exception IOException if the output file can not be accessed.
    */
   public void generate(Enumeration pages) throws IOException {
      writePages(pages);
      writer.flush();
   }

   protected void writePages(Enumeration pages) {
      // Resetting here means a cancel() made before generation starts has no effect.
      cancelled = false;
      Vector v = new Vector();

      // All pages are collected first so a cancel can stop both the collection and the writing
      // loop.
      while(pages.hasMoreElements() && !cancelled) {
         v.addElement(pages.nextElement());
      }

      // The loop index becomes the page number passed to each writer, starting from 0.
      for(int i = 0; i < v.size() && !cancelled; i++) {
	 (new TextWriter2((StylePage) v.elementAt(i), i)).writePage(writer);
      }

      writer.flush();
   }

   /**
    * Cancel the generation of the report.
    */
   public void cancel() {
      this.cancelled = true;
   }

   protected String getResourceURI(String uri) {
      return uri;
   }

   /**
    * Lays out its page on construction and sends resource lookups back to the enclosing generator,
    * so subclasses can override getResourceURI once.
    */
   class TextWriter2 extends TextWriter {
      public TextWriter2(StylePage page, int pno) {
	 super(page, pno);
	 layoutPage();
      }

      @Override
      public void writePage(PrintWriter writer) {
	 super.writePage(writer);
      }

      @Override
      protected String getResourceURI(String imgid) {
	 return TextGenerator.this.getResourceURI(imgid);
      }
   }

   private ReportSheet sheet;
   protected PrintWriter writer;
   protected OutputStream output;
   private Hashtable datamap = new Hashtable();
   boolean cancelled = false;
}
