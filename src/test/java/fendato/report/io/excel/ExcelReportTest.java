/*
 * Builds small reports in memory, writes them through ExcelGenerator or Builder into a byte array,
 * and reads the bytes back with Apache POI to check the cells. createReport makes a title and a
 * three-column table whose row r holds Item r, r*10 and r*1.25, so each test can compute its
 * expected values. generate wraps the generator for a given version. find scans a sheet for a
 * string cell with exact text, so tests locate cells without fixed positions. The Excel 95 output
 * is read with OldExcelExtractor.
 */
package fendato.report.io.excel;

import fendato.report.StyleSheet;
import fendato.report.internal.ReportGenerator;
import fendato.report.internal.TableElementDef;
import fendato.report.internal.TextElementDef;
import fendato.report.io.Builder;
import fendato.report.io.ExcelGenerator;
import fendato.report.lens.DefaultTableLens;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

import org.apache.poi.hssf.extractor.OldExcelExtractor;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A report written as an Excel workbook and read back with a BIFF reader.
 */
public class ExcelReportTest {
   /**
    * A report with a title and a table of rows.
    */
   private static StyleSheet createReport(int rows) {
      StyleSheet sheet = new StyleSheet();
      // One extra row for the header at row 0; with rows = 0 the table holds only the header,
      // which the empty table check relies on.
      DefaultTableLens table = new DefaultTableLens(rows + 1, 3);

      table.setObject(0, 0, "Name");
      table.setObject(0, 1, "Amount");
      table.setObject(0, 2, "Price");

      for(int r = 1; r <= rows; r++) {
         table.setObject(r, 0, "Item " + r);
         // Amounts are integers and prices doubles, so both become number cells; for r = 3 the row
         // is Item 3, 30, 3.75.
         table.setObject(r, 1, Integer.valueOf(r * 10));
         table.setObject(r, 2, Double.valueOf(r * 1.25));
      }

      sheet.addElement(new TextElementDef(sheet, "Sales Report"));
      sheet.addElement(new TableElementDef(sheet, table));
      return sheet;
   }

   private static byte[] generate(StyleSheet sheet, String version)
      throws IOException
   {
      ByteArrayOutputStream out = new ByteArrayOutputStream();

      ExcelGenerator.createExcelGenerator(out, version).generate(sheet);
      return out.toByteArray();
   }

   /**
    * The sheet generator given some pages of a report writes those pages
    * alone.
    */
   @Test
   public void sheetGeneratorWritesThePagesItIsGiven() throws IOException {
      // 200 rows are expected to spill onto more than one page, as the assertion checks. Only the
      // last page is handed to the sheet generator, so Item 200 must appear and Item 1, from an
      // earlier page, must not.
      StyleSheet sheet = createReport(200);
      Vector pages = ReportGenerator.generateAll(sheet);
      Vector last = new Vector();
      ByteArrayOutputStream out = new ByteArrayOutputStream();

      assertTrue(pages.size() > 1);
      last.addElement(pages.lastElement());
      ExcelGenerator.createExcelGenerator(out, ExcelGenerator.EXCEL_SHEET)
         .generate(sheet, last.elements());

      HSSFWorkbook book = new HSSFWorkbook(new ByteArrayInputStream(out.toByteArray()));

      assertNotNull(find(book.getSheetAt(0), "Item 200"));
      assertNull(find(book.getSheetAt(0), "Item 1"));
   }

   /**
    * Find the cell holding a text.
    */
   private static HSSFCell find(HSSFSheet sheet, String text) {
      // getLastRowNum is inclusive, hence <=; getRow gives null for a row with no cells, which the
      // inner loop condition skips; getLastCellNum is one past the last cell, hence <.
      for(int r = sheet.getFirstRowNum(); r <= sheet.getLastRowNum(); r++) {
         HSSFRow row = sheet.getRow(r);

         for(int c = 0; row != null && c < row.getLastCellNum(); c++) {
            HSSFCell cell = row.getCell(c);

            // Only STRING cells are compared, so the numeric amounts and prices cannot match; the
            // first match in row order is returned.
            if(cell != null && cell.getCellType() == CellType.STRING &&
               cell.getStringCellValue().equals(text))
            {
               return cell;
            }
         }
      }

      return null;
   }

   @Test
   public void tableCellsBecomeTextAndNumberCellsWithBorders()
      throws IOException
   {
      HSSFWorkbook book = new HSSFWorkbook(new ByteArrayInputStream(
         generate(createReport(5), ExcelGenerator.EXCEL2000)));
      HSSFSheet sheet = book.getSheetAt(0);
      // Headers are found by text, so the table's offset below the title does not matter; data row
      // r lies r rows under the header row, in the header's column.
      HSSFCell name = find(sheet, "Name");
      HSSFCell amount = find(sheet, "Amount");
      HSSFCell price = find(sheet, "Price");

      assertEquals(1, book.getNumberOfSheets());
      assertNotNull(find(sheet, "Sales Report"));
      assertEquals(name.getRowIndex(), amount.getRowIndex());
      assertEquals(BorderStyle.THIN, name.getCellStyle().getBorderTop());

      for(int r = 1; r <= 5; r++) {
         HSSFRow row = sheet.getRow(name.getRowIndex() + r);
         HSSFCell cell = row.getCell(price.getColumnIndex());

         assertEquals("Item " + r,
                      row.getCell(name.getColumnIndex()).getStringCellValue());
         assertEquals(r * 10,
            row.getCell(amount.getColumnIndex()).getNumericCellValue(), 0);
         // A delta of 0 needs exact values; multiples of 1.25 are exact in binary, e.g. 2.5 for r
         // = 2.
         assertEquals(r * 1.25, cell.getNumericCellValue(), 0);
         // the cell shows the number as the report does
         assertEquals(Double.toString(r * 1.25),
                      new DataFormatter().formatCellValue(cell));
      }
   }

   /**
    * Each band of a section, one for each row of its table, shows its
    * values in the sheet (a band's own cell once blanked its first text).
    */
   @Test
   public void everyBandOfASectionShowsItsValues() throws IOException {
      // Both Builder outputs are checked; the North check carries the type number so a failure
      // shows which output lost it.
      int[] types = {Builder.EXCEL, Builder.EXCEL_SHEET};

      for(int i = 0; i < types.length; i++) {
         ByteArrayOutputStream out = new ByteArrayOutputStream();

         Builder.getBuilder(types[i], out).write(Builder.getBuilder(
            Builder.TEMPLATE, getClass().getResourceAsStream(
            "/fendato/report/io/highlight-band.srt")).read("."));

         HSSFSheet sheet = new HSSFWorkbook(new ByteArrayInputStream(
            out.toByteArray())).getSheetAt(0);

         assertNotNull(find(sheet, "South"));
         assertNotNull(types[i] + "", find(sheet, "North"));
      }
   }

   /**
    * Excel 95 workbooks hold the same cells; a report with an empty table
    * still gives a workbook.
    */
   @Test
   public void excel95AndEmptyTableGiveReadableWorkbooks() throws IOException {
      // (more than 4096 bytes: a shorter workbook stream is padded to 4096
      // bytes after its end, where this reader expects more records)
      OldExcelExtractor old = new OldExcelExtractor(new ByteArrayInputStream(
         generate(createReport(60), ExcelGenerator.EXCEL95)));

      try {
         // BIFF version 5 is the Excel 95 format; close sits in finally so the extractor is
         // released even when an assertion fails.
         assertEquals(5, old.getBiffVersion());
         assertTrue(old.getText().contains("Item 60"));
      }
      finally {
         old.close();
      }

      // createReport(0) gives a table of just its header row, whose Amount must still reach the
      // first sheet.
      HSSFWorkbook book = new HSSFWorkbook(new ByteArrayInputStream(
         generate(createReport(0), ExcelGenerator.EXCEL2000)));

      assertNotNull(find(book.getSheetAt(0), "Amount"));
   }
}
