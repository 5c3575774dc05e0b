/*
 * Builds reports on a StyleSheet, writes them to PDF in memory with PDF3Generator, and loads the
 * bytes with PDFBox. The tests then check the page count, text, form fields and page size. Each
 * test closes the document it loads in a finally block.
 */
package fendato.report.pdf;

import fendato.report.StyleSheet;
import fendato.report.internal.ReportGenerator;
import fendato.report.internal.TableElementDef;
import fendato.report.internal.TextElementDef;
import fendato.report.internal.TextFieldElementDef;
import fendato.report.lens.DefaultTableLens;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A report written as PDF and read back with PDFBox.
 */
public class PDFTest {
   /**
    * Writes the whole sheet into a byte buffer and parses it back; the caller owns the returned
    * document and must close it.
    */
   private static PDDocument generate(StyleSheet sheet) throws IOException {
      ByteArrayOutputStream out = new ByteArrayOutputStream();

      PDF3Generator.getPDFGenerator(out).generate(sheet);
      return Loader.loadPDF(out.toByteArray());
   }

   /**
    * The text of a document, without white space: the PDF text is spaced
    * out to the widths the report measured its fonts with.
    */
   private static String getText(PDDocument doc) throws IOException {
      return new PDFTextStripper().getText(doc).replaceAll("\\s", "");
   }

   @Test
   public void everyPageIsWrittenWithItsText() throws IOException {
      StyleSheet sheet = new StyleSheet();
      // 121 rows, a header plus 120 items, are enough to run past one page.
      DefaultTableLens table = new DefaultTableLens(121, 2);

      table.setObject(0, 0, "Name");
      table.setObject(0, 1, "Amount");

      for(int r = 1; r <= 120; r++) {
         table.setObject(r, 0, "Item " + r);
         table.setObject(r, 1, Integer.valueOf(r * 10));
      }

      sheet.addElement(new TextElementDef(sheet, "Sales Report"));
      sheet.addElement(new TableElementDef(sheet, table));

      // The page count comes from a separate layout of the sheet, and the PDF must match it.
      int pages = ReportGenerator.generateAll(sheet).size();
      PDDocument doc = generate(sheet);

      try {
         String text = getText(doc);

         assertTrue(pages > 1);
         assertEquals(pages, doc.getNumberOfPages());
         // With spaces stripped, cells run together: the header and row 1 (Item 1, 10) give
         // NameAmountItem110, and row 120 (Item 120, 1200) gives Item1201200.
         assertTrue(text.startsWith("SalesReportNameAmountItem110"));
         assertTrue(text.contains("Item1201200"));
         // 612 points is 8.5 inches at 72 points an inch, checked to within half a point.
         assertEquals(612, doc.getPage(0).getMediaBox().getWidth(), 0.5);
      }
      finally {
         doc.close();
      }
   }

   /**
    * A named text field is a PDF form field, not painted text; a report
    * without elements still has a page.
    */
   @Test
   public void fieldsBecomeFormFields() throws IOException {
      StyleSheet sheet = new StyleSheet();

      // The field is looked up by the name city in the document's AcroForm, and its value Paris
      // must not appear in the extracted text.
      sheet.addElement(new TextFieldElementDef(sheet, "order", "city",
                                               "Paris"));

      PDDocument doc = generate(sheet);

      try {
         PDAcroForm form = doc.getDocumentCatalog().getAcroForm();

         assertEquals("Paris", form.getField("city").getValueAsString());
         assertFalse(getText(doc).contains("Paris"));
      }
      finally {
         doc.close();
      }

      // A sheet with no elements still produces one page.
      doc = generate(new StyleSheet());

      try {
         assertEquals(1, doc.getNumberOfPages());
      }
      finally {
         doc.close();
      }
   }
}
