package fendato.report.pdf;

import fendato.report.ReportSheet;
import fendato.report.StylePage;
import fendato.report.internal.ReportGenerator;
import fendato.report.io.Generator;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Dimension;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;

/**
 * PDF3Generator writes the pages of a report as a PDF document: every page
 * becomes a PDF page of the same size, painted on a PDFDevice, with the
 * text as PDF text and the form fields as PDF form fields. The output
 * stream is closed when the document is written.
 */
public class PDF3Generator implements Generator {
   /**
    * Get a generator writing PDF to an output stream.
    */
   public static PDF3Generator getPDFGenerator(OutputStream output) {
      return new PDF3Generator(output);
   }

   /**
    * Create a generator writing PDF to an output stream.
    */
   protected PDF3Generator(OutputStream output) {
      this.output = output;
   }

   /**
    * Set the stream to write the PDF to.
    */
   public void setOutput(OutputStream output) {
      this.output = output;
   }

   /**
    * Get the stream the PDF is written to.
    */
   public OutputStream getOutput() {
      return output;
   }

   /**
    * Write all pages of a report.
    */
   public void generate(ReportSheet sheet) throws IOException {
      generate(sheet, null);
   }

   /**
    * Write pages of a report.
    * @param sheet the report.
    * @param pages the pages (StylePage) to write, null for all pages of the
    * report.
    */
   public void generate(ReportSheet sheet, Enumeration pages)
      throws IOException
   {
      if(pages == null) {
         // With no pages given, all pages of the report are generated first.
         pages = ReportGenerator.generateAll(sheet).elements();
      }

      Document doc = null;

      try {
         PdfWriter writer = null;

         while(pages.hasMoreElements()) {
            StylePage page = (StylePage) pages.nextElement();
            Dimension size = page.getPageDimension();
            Rectangle psize = new Rectangle(size.width, size.height);

            // The document is created at the first page, so that page's size becomes the
            // document's size. Later pages set their size before newPage, because the size applies
            // to the page that is started next.
            if(doc == null) {
               doc = new Document(psize, 0, 0, 0, 0);
               writer = PdfWriter.getInstance(doc, output);
               doc.open();
            }
            else {
               doc.setPageSize(psize);
               doc.newPage();
            }

            // a page with nothing on it is still a page of the report
            writer.setPageEmpty(false);

            // Each page gets its own device on the writer's current content. It is disposed before
            // the next page begins, so its drawing ends on that page.
            PDFDevice g = new PDFDevice(writer, writer.getDirectContent(),
                                        size.width, size.height);

            page.paint(g);
            g.dispose();
         }

         // a report without pages gives one empty page
         if(doc == null) {
            // 612 x 792 points is 8.5 x 11 inches at 72 points per inch.
            Dimension size = (sheet == null) ? new Dimension(612, 792) :
               sheet.getPageDimension();

            // This page has the default margins, but nothing is drawn on it, so they have no
            // effect.
            doc = new Document(new Rectangle(size.width, size.height));
            writer = PdfWriter.getInstance(doc, output);
            doc.open();
            writer.setPageEmpty(false);
         }

         // Closing the document writes the rest of the PDF and closes the output stream. This is
         // reached only when no exception was thrown.
         doc.close();
      }
      catch(DocumentException ex) {
         // The cause is kept, so callers need to handle only IOException.
         throw new IOException(ex.getMessage(), ex);
      }
   }

   private OutputStream output;
}
