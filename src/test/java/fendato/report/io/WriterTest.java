package fendato.report.io;

import fendato.report.ReportSheet;
import fendato.report.internal.SectionElementDef;
import fendato.report.lens.DefaultTableLens;

import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellType;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * A template of texts, form fields, a chart and a section band written with
 * Builder as HTML, CSV and Excel, and read back.
 */
public class WriterTest {
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   /**
    * Write the report through Builder, with the files beside it in dir.
    */
   private static byte[] write(int type, ReportSheet sheet, File dir)
      throws Exception
   {
      ByteArrayOutputStream out = new ByteArrayOutputStream();

      Builder.getBuilder(type, out, dir).write(sheet);
      return out.toByteArray();
   }

   /**
    * The rows (in pixels) of the red lines of the page image of an HTML
    * page, and the first column of the first line.
    */
   private static Vector getRedLines(String html, File dir) throws Exception {
      // Only the first background attribute is used, so the page image checked is the first
      // page's.
      Matcher m = Pattern.compile("background=\"([^\"]+)\"").matcher(html);

      assertTrue(m.find());

      BufferedImage img = ImageIO.read(new File(dir, m.group(1)));
      Vector lines = new Vector();

      // One entry per pixel row that has any red, so a line two pixels thick gives two entries and
      // breaks the size checks below.
      for(int y = 0; y < img.getHeight(); y++) {
         for(int x = 0; x < img.getWidth(); x++) {
            // getRGB returns ARGB; masking off the alpha byte lets any opaque or translucent pure
            // red match.
            if((img.getRGB(x, y) & 0xffffff) == 0xff0000) {
               // Element 0 is the column of the first red pixel found; the rows follow from
               // element 1.
               if(lines.size() == 0) {
                  lines.addElement(Integer.valueOf(x));
               }

               lines.addElement(Integer.valueOf(y));
               // Only the first red pixel of a row counts, so one row gives one entry.
               break;
            }
         }
      }

      return lines;
   }

   /**
    * The band lines are where the page has them, at the scale of the page
    * (1.3 by 1.2): at 20 pt in each band below the 1 in margin; without
    * pagination those of a second page are below the first page.
    */
   @Test
   public void htmlPlacesBandShapesOnThePage() throws Exception {
      ReportSheet sheet = RTFWriterTest.read("writers.srt");
      File dir = tmp.newFolder();
      String html = new String(write(Builder.HTML, sheet, dir), "UTF8");
      Vector lines = getRedLines(html, dir);
      // Element 0 is the column, so element 1 is the first line's row.
      int top = ((Integer) lines.elementAt(1)).intValue();

      // 1 in of margin at the horizontal scale: 72 * 1.3 = 93.6, so 94 within 1 px.
      assertEquals(94, ((Integer) lines.elementAt(0)).intValue(), 1);
      // The column and one row for each of the two bands' lines.
      assertEquals(3, lines.size());
      // Below the top margin: 72 * 1.2 = 86.4 px.
      assertTrue(top > 72 * 1.2);
      // One band further down: 0.3 * 72 * 1.2 = 25.92 px, within 2 px for rounding to whole
      // points.
      assertEquals(top + 0.3 * 72 * 1.2,
                   ((Integer) lines.elementAt(2)).intValue(), 2);

      // a band of 0.3 in for each of 80 rows: the page breaks after 30
      DefaultTableLens table = new DefaultTableLens(81, 2);

      // Row 0 is the header; rows 1 to 80 are the data the bands repeat for.
      for(int r = 1; r < 81; r++) {
         table.setObject(r, 0, "R" + r);
         table.setObject(r, 1, Integer.valueOf(r));
      }

      table.setObject(0, 0, "Region");
      table.setObject(0, 1, "Units");
      table.setHeaderRowCount(1);
      ((SectionElementDef) sheet.getElement("Section1")).setTable(table);
      html = new String(write(Builder.HTML_NO_PAGINATION, sheet, dir), "UTF8");
      lines = getRedLines(html, dir);

      // the lines of a page are 0.3 in apart (on whole points); at a new
      // page a margin of 2 in, at least, is between them
      for(int i = 2; i < lines.size(); i++) {
         int gap = ((Integer) lines.elementAt(i)).intValue() -
            ((Integer) lines.elementAt(i - 1)).intValue();

         // A page break needs more than 2 * 72 * 1.2 = 172.8 px; the message gives the gap that
         // failed.
         assertTrue(gap + "", Math.abs(gap - 0.3 * 72 * 1.2) <= 2 ||
                    gap > 2 * 72 * 1.2);
      }

      // The column plus one line for each of the 80 data rows; the header row adds no band line.
      assertEquals(81, lines.size());
   }

   /**
    * CSV holds the page fields filled, the values of the form fields, the
    * dataset labels of the chart as the legend names them and the numbers
    * of headings.
    */
   @Test
   public void csvValues() throws Exception {
      String csv = new String(write(Builder.CSV,
         RTFWriterTest.read("writers.srt"), tmp.newFolder()), "UTF8");

      assertEquals("page 1 of 1\r\ntyped\r\narea text\r\ntrue\r\nBlue\r\n" +
                   "true\r\n\"North,East\"\r\n,East,Dataset(1)\r\n" +
                   "Q1,10,8\r\nQ2,12,9\r\nSouth,1234\r\nNorth,5\r\n", csv);
      // a heading with its number
      assertTrue(new String(write(Builder.CSV, RTFWriterTest.read(
         "rtf-flow.srt"), tmp.newFolder()), "UTF8").contains("\n2 Beta chapter\r"));
   }

   /**
    * The page setup has the paper and orientation of the report, and the
    * numbers of a section band are shown, in columns as wide as their
    * fields.
    */
   @Test
   public void excelPageSetupAndBandNumbers() throws Exception {
      int[] types = {Builder.EXCEL, Builder.EXCEL_SHEET};

      for(int i = 0; i < types.length; i++) {
         ReportSheet sheet = RTFWriterTest.read("writers.srt");
         HSSFSheet xls = new HSSFWorkbook(new ByteArrayInputStream(
            write(types[i], sheet, tmp.newFolder()))).getSheetAt(0);

         // A4
         assertEquals(9, xls.getPrintSetup().getPaperSize());
         assertFalse(xls.getPrintSetup().getLandscape());

         HSSFCell five = null;

         for(int r = 0; r <= xls.getLastRowNum(); r++) {
            HSSFRow row = xls.getRow(r);

            for(int c = 0; row != null && c < row.getLastCellNum(); c++) {
               HSSFCell cell = row.getCell(c);

               if(cell != null && cell.getCellType() == CellType.NUMERIC &&
                  cell.getNumericCellValue() == 5)
               {
                  five = cell;
               }
            }
         }

         assertNotNull(five);
         // wide enough for the number, not ## (widths in 256ths of a
         // character)
         assertTrue(xls.getColumnWidth(five.getColumnIndex()) + "",
                    xls.getColumnWidth(five.getColumnIndex()) > 2 * 256);

         sheet.setProperty("PageSize", "Legal [8.5x14 in]");
         sheet.setOrientation(PageFormat.LANDSCAPE);
         xls = new HSSFWorkbook(new ByteArrayInputStream(
            write(types[i], sheet, tmp.newFolder()))).getSheetAt(0);
         assertEquals(5, xls.getPrintSetup().getPaperSize());
         assertTrue(xls.getPrintSetup().getLandscape());
      }
   }
}
