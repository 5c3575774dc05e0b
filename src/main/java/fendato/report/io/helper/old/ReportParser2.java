package fendato.report.io.helper.old;

import fendato.report.ReportSheet;
import fendato.report.StylePage;
import fendato.report.io.Builder;
import fendato.report.io.Parser;
import fendato.report.io.ReportParser;
import fendato.util.Catalog;
import fendato.util.FileVersions;

import java.awt.Dimension;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Enumeration;

/**
 * ReportParser2 reads a laid-out report in the older format: the pages
 * kept as serialized objects, one zip entry a page, as Builder.savePages
 * writes them. The pages are turned into the XML of their paintables, the
 * current format, and read by ReportParser, so the report read prints the
 * same pages.
 */
public class ReportParser2 implements Parser {
   /**
    * Create a parser reading a laid-out report in the older format.
    */
   public ReportParser2(InputStream input) throws IOException {
      this.input = input;
   }

   /**
    * Read the pages into a report sheet.
    * @param dir the directory relative resources of the report are found
    * in.
    */
   public ReportSheet read(String dir) throws IOException {
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      // UTF-8, to match the encoding the XML declaration below names.
      PrintWriter writer = new PrintWriter(new OutputStreamWriter(buf, "UTF-8"));
      int count = 0;

      try {
         Enumeration pages = Builder.readPages(input);

         writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
         writer.println("<Pages version=\"" + FileVersions.PAGE + "\">");

         while(pages.hasMoreElements()) {
            StylePage page = (StylePage) pages.nextElement();
            Dimension size = page.getPageDimension();

            // Width and Height come from the page dimension, so the pages read keep their size.
            writer.println("<Page Width=\"" + size.width + "\" Height=\"" +
                           size.height + "\">");

            for(int k = 0; k < page.getPaintableCount(); k++) {
               page.getPaintable(k).writeXML(writer);
            }

            writer.println("</Page>");
            count++;
         }

         writer.println("</Pages>");
         // Flush so the bytes held by the writer reach buf before toByteArray is called.
         writer.flush();
      }
      catch(IOException ex) {
         throw ex;
      }
      catch(Exception ex) {
         throw new IOException(Catalog.getString("Not a report file") + ": " +
                               ex);
      }

      // A stream with no pages is refused rather than read as an empty report.
      if(count == 0) {
         throw new IOException(Catalog.getString("Not a report file"));
      }

      // The XML written above is read as a report file of the current format.
      try {
         return ReportParser.getReportParser(
            new ByteArrayInputStream(buf.toByteArray())).read(dir);
      }
      catch(IOException ex) {
         throw ex;
      }
      catch(Exception ex) {
         throw new IOException(ex.toString());
      }
   }

   private InputStream input;
}
