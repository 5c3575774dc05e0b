package fendato.report.io;

import com.lowagie.text.pdf.PdfReader;

import fendato.report.SectionBand;
import fendato.report.Size;
import fendato.report.StylePage;
import fendato.report.StyleSheet;
import fendato.report.internal.ChartElementDef;
import fendato.report.internal.Encoder;
import fendato.report.internal.PainterElementDef;
import fendato.report.internal.ReportGenerator;
import fendato.report.internal.SectionElementDef;
import fendato.report.internal.TableElementDef;
import fendato.report.internal.TablePaintable;
import fendato.report.internal.TextElementDef;
import fendato.report.lens.DefaultChartLens;
import fendato.report.lens.DefaultTableLens;
import fendato.report.painter.ImagePainter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.rtf.RTFEditorKit;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFPictureData;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.util.CellRangeAddress;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A report written through Builder in each format and read back. (Excel
 * workbooks and PDF have tests of their own in io/excel and pdf.)
 */
public class OutputTest {
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   private static final String[] REGIONS = {"North", "South", "East", "West"};

   /**
    * A report with a title, a table of rows, a section bound to the table,
    * a bar chart and a picture.
    */
   static StyleSheet createReport(int rows) {
      StyleSheet sheet = new StyleSheet();
      TextElementDef title = new TextElementDef(sheet, "Sales Report");

      title.setFont(new Font("SansSerif", Font.BOLD, 16));
      title.setForeground(Color.blue);
      sheet.addElement(title);
      sheet.addElement(new TableElementDef(sheet, createTable(rows)));

      SectionElementDef section = new SectionElementDef(sheet);
      // The first band of the new section. The CSV test expects one line of Region and Units
      // values for each bound row.
      SectionBand band = ((SectionBand[])
         section.getSection().getSectionContent())[0];

      band.addText("Region", "", new Rectangle(0, 0, 100, 14));
      band.addText("Units", "", new Rectangle(120, 0, 60, 14));
      // The section's table stops at four rows, so even in the 120-row report it holds only the
      // named regions. With rows 0 it has only its header.
      section.setTable(createTable(Math.min(rows, 4)));
      sheet.addElement(section);

      ChartElementDef chart = new ChartElementDef(sheet,
         new DefaultChartLens(REGIONS, new Number[][] {{10, 20, 30, 40}}));

      // The chart gets a fixed size.
      chart.setSize(new Size(4, 2.5f));
      sheet.addElement(chart);

      BufferedImage img = new BufferedImage(60, 30, BufferedImage.TYPE_INT_RGB);

      img.getGraphics().fillRect(0, 0, 60, 30);
      sheet.addElement(new PainterElementDef(sheet, new ImagePainter(img)));
      return sheet;
   }

   /**
    * A table of regions: a header row and rows of units and prices.
    */
   static DefaultTableLens createTable(int rows) {
      // One row more than asked for, to hold the header. With rows 0 the table is the header row
      // alone.
      DefaultTableLens table = new DefaultTableLens(rows + 1, 3);

      table.setObject(0, 0, "Region");
      table.setObject(0, 1, "Units");
      table.setObject(0, 2, "Price");

      for(int r = 1; r <= rows; r++) {
         // Rows past the four regions are named by number, so the last of 120 rows reads "Item
         // 120". The tests look for it to see the end of a long table.
         table.setObject(r, 0, r <= 4 ? REGIONS[r - 1] : "Item " + r);
         table.setObject(r, 1, Integer.valueOf(r * 10));
         // Price is r times 1.25. East (r = 3) costs 3.75, the value the tests search for; West (r
         // = 4) costs 5.0, which CSV writes as 5.
         table.setObject(r, 2, Double.valueOf(r * 1.25));
      }

      return table;
   }

   /**
    * Write a report through Builder, with the files beside it in dir.
    */
   private static byte[] write(int type, StyleSheet sheet, File dir)
      throws IOException
   {
      ByteArrayOutputStream out = new ByteArrayOutputStream();

      // dir receives the files written beside the output, such as the HTML images. The tests pass
      // null for formats that write none.
      Builder.getBuilder(type, out, dir).write(sheet);
      return out.toByteArray();
   }

   private static int count(String text, String part) {
      // Counts the non-overlapping occurrences of a literal part. The limit -1 keeps trailing
      // empty pieces, so a match at the very end still counts: "a|b|" splits into three pieces,
      // giving 2.
      return text.split(Pattern.quote(part), -1).length - 1;
   }

   /**
    * The text of an RTF document, as a word processor reads it.
    */
   private static String readRTF(byte[] rtf) throws Exception {
      DefaultStyledDocument doc = new DefaultStyledDocument();

      new RTFEditorKit().read(new ByteArrayInputStream(rtf), doc, 0);
      return doc.getText(0, doc.getLength());
   }

   /**
    * The names of the images an HTML page refers to.
    */
   private static Vector getImages(String html) {
      Vector names = new Vector();
      // Matches only a src attribute in double quotes right after "<img ". Case is ignored, so IMG
      // matches too. The names come in page order.
      Matcher m = Pattern.compile("(?i)<img src=\"([^\"]+)\"").matcher(html);

      while(m.find()) {
         names.addElement(m.group(1));
      }

      return names;
   }

   @Test
   public void htmlWritesEachPageWithTheChartAsAnImageFile() throws Exception {
      File dir = tmp.newFolder();
      StyleSheet sheet = createReport(4);
      String html = new String(write(Builder.HTML, sheet, dir), "UTF8");

      assertTrue(html.contains("Sales Report"));
      // 3.75 is East's price, so the data rows are in the page, not only the header.
      assertTrue(html.contains("North") && html.contains("3.75"));

      // the chart and the picture are image files beside the page
      Vector images = getImages(html);

      // One image is the chart, the other the picture.
      assertEquals(2, images.size());

      for(int i = 0; i < images.size(); i++) {
         BufferedImage img = ImageIO.read(new File(dir, (String) images.get(i)));

         // Both must be wider than 50 pixels; the picture is 60.
         assertTrue(img.getWidth() > 50);
      }

      // one style block per page; without pagination, one page
      StyleSheet big = createReport(120);
      int pages = ReportGenerator.generateAll(big).size();

      // 120 rows must overflow one page, or the counts below prove nothing.
      assertTrue(pages > 1);
      // Each page is written with its own style block, so the two counts must match.
      assertEquals(pages, count(new String(write(Builder.HTML, big, dir),
                                            "UTF8"), "<style>"));
      html = new String(write(Builder.HTML_NO_PAGINATION, big, dir), "UTF8");
      assertEquals(1, count(html, "<style>"));
      // The single page still holds the last row.
      assertTrue(html.contains("Item 120"));
   }

   @Test
   public void htmlBundleIsAZipOfThePageAndItsImages() throws Exception {
      ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(
         write(Builder.HTML_BUNDLE, createReport(4), tmp.newFolder())));
      Hashtable entries = new Hashtable();
      ZipEntry entry;

      while((entry = zip.getNextEntry()) != null) {
         ByteArrayOutputStream buf = new ByteArrayOutputStream();
         byte[] b = new byte[4096];

         // read returns -1 at the end of each entry, which ends the copy.
         for(int n; (n = zip.read(b)) > 0;) {
            buf.write(b, 0, n);
         }

         entries.put(entry.getName(), buf.toByteArray());
      }

      // The page must be stored as report.html; under any other name the lookup is null and the
      // test fails.
      String html = new String((byte[]) entries.get("report.html"), "UTF8");
      Vector images = getImages(html);

      assertTrue(html.contains("West"));
      assertEquals(2, images.size());

      for(int i = 0; i < images.size(); i++) {
         // Every name the page refers to must be a zip entry holding a readable image.
         assertNotNull(ImageIO.read(new ByteArrayInputStream(
            (byte[]) entries.get(images.get(i)))));
      }
   }

   /**
    * HTMLBundleFormatter writes the report as one flowing page with its
    * images into a jar.
    */
   @Test
   public void htmlBundleFormatterWritesTheFlowingPageAndImagesToAJar()
      throws Exception
   {
      File html = tmp.newFile("report.html");
      ByteArrayOutputStream jar = new ByteArrayOutputStream();
      HTMLBundleFormatter formatter = new HTMLBundleFormatter(
         new FileOutputStream(html), new ZipOutputStream(jar), html);

      formatter.write(createReport(4));

      ZipInputStream zip = new ZipInputStream(
         new ByteArrayInputStream(jar.toByteArray()));
      Vector names = new Vector();
      String page = null;
      ZipEntry entry;

      while((entry = zip.getNextEntry()) != null) {
         names.addElement(entry.getName());

         if(entry.getName().equals("report.html")) {
            // readAllBytes reads only to the end of the current entry.
            page = new String(zip.readAllBytes(), "UTF8");
         }
      }

      assertNotNull(page);
      // The > and < around a value make it a whole cell or text, not part of a longer string.
      assertTrue(page.contains(">Sales Report<") && page.contains(">3.75<"));
      // in the table and in the section band bound to its rows
      assertEquals(2, count(page, ">East<"));
      // The images come first in the jar, in the order the page refers to them. Vector equality
      // compares element by element.
      assertEquals(getImages(page), new Vector(names.subList(0, 2)));
   }

   @Test
   public void rtfIsADocumentWithTheTableAsRowsAndTheChartAsAPicture()
      throws Exception
   {
      byte[] rtf = write(Builder.RTF, createReport(4), null);
      String src = new String(rtf, "ISO-8859-1");
      String text = readRTF(rtf);

      assertTrue(src.startsWith("{\\rtf1"));
      // Braces must balance. Escaped braces are taken out of each count, since they are text, not
      // groups.
      assertEquals(count(src, "{") - count(src, "\\{"),
                   count(src, "}") - count(src, "\\}"));
      assertTrue(text.contains("Sales Report"));
      // a table row with a cell for each column, the header row repeats
      assertTrue(src.contains("East}\\cell"));
      // Only one row carries \trhdr: the header row is written once and marked to repeat, not
      // copied to each page.
      assertEquals(1, count(src, "\\trhdr"));
      assertTrue(text.contains("3.75"));
      // the chart and the picture
      assertEquals(2, count(src, "\\pict\\pngblip"));

      // a report with an empty table is a document with the header row
      String empty = readRTF(write(Builder.RTF, createReport(0), null));

      // With rows 0 the document still has the header row and no data.
      assertTrue(empty.contains("Region") && !empty.contains("North"));
   }

   @Test
   public void rtfLayoutPlacesTheTextInFramesWithTheFontsOfTheReport()
      throws Exception
   {
      byte[] rtf = write(Builder.RTF_LAYOUT, createReport(4), null);
      String src = new String(rtf, "ISO-8859-1");
      String text = readRTF(rtf);

      assertTrue(text.contains("Sales Report") && text.contains("3.75"));
      // the font table names the fonts for the western code page
      assertTrue(src.contains("\\fcharset0\\fprq2 Helvetica;"));
      // the title frame is as wide as the title
      assertTrue(Pattern.compile("\\\\posx\\d+\\\\absw[1-9]\\d*").matcher(src)
                 .find());
   }

   @Test
   public void csvHasALineForEachRowBandAndChartLabel() throws Exception {
      StyleSheet sheet = createReport(4);

      ((DefaultTableLens) ((TableElementDef) sheet.getElement(1)).getTable())
         .setObject(4, 0, "West, \"far\"");

      // Element 1 is the table, after the title. The comma and quotes set in West's name above
      // check CSV quoting: the field is put in quotes and each quote doubled.
      String csv = new String(write(Builder.CSV, sheet, null), "UTF8");

      // Lines end in CRLF. The chart's first line has an empty first cell, above the region
      // labels.
      assertEquals("Sales Report\r\n" +
                   "Region,Units,Price\r\n" +
                   "North,10,1.25\r\n" +
                   "South,20,2.5\r\n" +
                   "East,30,3.75\r\n" +
                   "\"West, \"\"far\"\"\",40,5\r\n" +
                   // the section: a line for each bound row
                   "North,10\r\nSouth,20\r\nEast,30\r\nWest,40\r\n" +
                   // the chart data, its dataset named as in the legend
                   ",Dataset(0)\r\nNorth,10\r\nSouth,20\r\nEast,30\r\nWest,40\r\n",
                   csv);
      csv = new String(write(Builder.CSV, createReport(0), null), "UTF8");
      // With rows 0 the section writes no lines, so the chart's header line, starting with a
      // comma, comes right after the table header.
      assertTrue(csv.startsWith("Sales Report\r\nRegion,Units,Price\r\n,"));
   }

   @Test
   public void svgShowsEachPageWithTheTextAsText() throws Exception {
      StyleSheet sheet = createReport(120);
      Vector all = ReportGenerator.generateAll(sheet);
      int pages = all.size();
      int tablePages = 0;

      for(int i = 0; i < pages; i++) {
         StylePage page = (StylePage) all.elementAt(i);

         for(int k = 0; k < page.getPaintableCount(); k++) {
            // Counts the table's pieces, one for each page the table reaches. The header row is
            // expected once per piece.
            tablePages += (page.getPaintable(k) instanceof TablePaintable) ? 1 : 0;
         }
      }

      byte[] svg = write(Builder.SVG, sheet, null);
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      Document doc = factory.newDocumentBuilder().parse(
         new InputSource(new ByteArrayInputStream(svg)));
      NodeList texts = doc.getElementsByTagName("text");
      // Each text has a bar on both sides, so contains("|Units|") matches a whole text element,
      // never part of one.
      StringBuffer text = new StringBuffer("|");

      for(int i = 0; i < texts.getLength(); i++) {
         text.append(texts.item(i).getTextContent()).append('|');
      }

      assertEquals("svg", doc.getDocumentElement().getTagName());
      // One g element per page.
      assertEquals(pages + 1, doc.getElementsByTagName("g").getLength() + 1);
      assertTrue(text.toString().contains("|Sales Report|"));
      assertTrue(text.toString().contains("|Item 120|"));
      // the header row on each page of the table
      assertEquals(tablePages, count(text.toString(), "|Units|"));
      // the picture is an image; the chart bars are paths
      assertEquals(1, doc.getElementsByTagName("image").getLength());
      assertTrue(doc.getElementsByTagName("path").getLength() > 10);
   }

   @Test
   public void textHoldsTheValuesOfEachPage() throws Exception {
      String text = new String(write(Builder.TEXT, createReport(4), null),
                               "UTF8");

      assertTrue(text.contains("Sales Report"));
      assertTrue(text.contains("East") && text.contains("3.75"));
   }

   /**
    * Find the cell holding a text.
    */
   private static HSSFCell find(HSSFSheet sheet, String text) {
      // The formatter gives a cell's text as shown, so a number cell 30 is found by "30".
      DataFormatter fmt = new DataFormatter();

      // Rows with no cells are null, and getLastCellNum is one past the last cell index. The first
      // match in row order wins.
      for(int r = sheet.getFirstRowNum(); r <= sheet.getLastRowNum(); r++) {
         HSSFRow row = sheet.getRow(r);

         for(int c = 0; row != null && c < row.getLastCellNum(); c++) {
            HSSFCell cell = row.getCell(c);

            if(cell != null && fmt.formatCellValue(cell).equals(text)) {
               return cell;
            }
         }
      }

      return null;
   }

   private static HSSFSheet readExcel(byte[] xls) throws IOException {
      // Only the first sheet is read.
      return new HSSFWorkbook(new ByteArrayInputStream(xls)).getSheetAt(0);
   }

   @Test
   public void excelSheetAndExcelDataHoldTheTableCells() throws Exception {
      HSSFSheet sheet = readExcel(write(Builder.EXCEL_SHEET, createReport(4),
                                        null));
      HSSFCell units = find(sheet, "Units");

      assertNotNull(find(sheet, "Sales Report"));
      // Three rows below the Units header is East's row, which holds 30.
      assertEquals(30, sheet.getRow(units.getRowIndex() + 3)
                   .getCell(units.getColumnIndex()).getNumericCellValue(), 0);

      // the data only: the table from the first cell on, no title
      sheet = readExcel(write(Builder.EXCEL_DATA, createReport(4), null));

      assertNull(find(sheet, "Sales Report"));
      // The data starts in the first cell, A1.
      assertEquals("Region", sheet.getRow(0).getCell(0).getStringCellValue());
      assertEquals("East", sheet.getRow(3).getCell(0).getStringCellValue());
      assertEquals(3.75, sheet.getRow(3).getCell(2).getNumericCellValue(), 0);

      // an empty table is its header row
      sheet = readExcel(write(Builder.EXCEL_DATA, createReport(0), null));
      assertEquals("Price", sheet.getRow(0).getCell(2).getStringCellValue());
      assertNull(find(sheet, "North"));
   }

   /**
    * Table to cells in Excel: each table cell is a cell, a spanning cell is
    * a merged range; a table split over pages has its header row on each
    * page in the layout, once in the data, and the data rows go on without
    * a gap; columns are as wide as printed.
    */
   @Test
   public void excelCellsOfATable() throws Exception {
      StyleSheet report = new StyleSheet();
      DefaultTableLens table = createTable(120);

      // The long name in row 2 widens column 0, as checked at the end.
      table.setObject(2, 0, "A much longer region name");
      // The span starts at row 1, column 1 (the cell 10) and covers two rows and two columns. In
      // the data sheet that is B2:C3.
      table.setSpan(1, 1, new Dimension(2, 2));
      report.addElement(new TableElementDef(report, table));
      // A second, one-row table whose column edges differ from the first's, as the check of the
      // merged header cell below needs.
      report.addElement(new TableElementDef(report, createTable(1)));

      int pages = ReportGenerator.generateAll(report).size();
      HSSFSheet layout = readExcel(write(Builder.EXCEL, report, null));
      // The second table's row also reads 10, but the first table's cell comes first in row order
      // and is the one found.
      HSSFCell units = find(layout, "10");
      HSSFCell region = find(layout, "Region");
      CellRangeAddress span = null;
      CellRangeAddress wide = null;

      // A merged range holding the 10 is the span. One holding the Region header is that cell
      // merged over several Excel columns.
      for(int i = 0; i < layout.getNumMergedRegions(); i++) {
         CellRangeAddress range = layout.getMergedRegion(i);

         if(range.isInRange(units)) {
            span = range;
         }
         else if(range.isInRange(region)) {
            wide = range;
         }
      }

      assertTrue(pages > 1);
      assertEquals(units.getRowIndex(), span.getFirstRow());
      assertEquals(units.getColumnIndex(), span.getFirstColumn());
      // Two rows and two columns, as the span was set.
      assertEquals(1, span.getLastRow() - span.getFirstRow());
      assertEquals(1, span.getLastColumn() - span.getFirstColumn());
      // the column edges of the second table cut the first column of the
      // first table: its cells are merged over the Excel columns they cover
      assertEquals(region.getColumnIndex(), wide.getFirstColumn());
      assertTrue(wide.getLastColumn() > wide.getFirstColumn());
      // The header cell is merged across columns only and ends on its own row.
      assertEquals(region.getRowIndex(), wide.getLastRow());

      HSSFSheet data = readExcel(write(Builder.EXCEL_DATA, report, null));
      int headers = 0;

      // Counts rows whose first cell is the header text Region.
      for(int r = 0; r <= data.getLastRowNum(); r++) {
         HSSFRow row = data.getRow(r);

         if(row != null && row.getCell(0) != null &&
            "Region".equals(row.getCell(0).getStringCellValue()))
         {
            headers++;
         }
      }

      // once for each of the two tables, not on each page
      assertEquals(2, headers);
      assertEquals("B2:C3", data.getMergedRegion(0).formatAsString());
      // The span's first cell keeps its value, 10, at B2.
      assertEquals(10, data.getRow(1).getCell(1).getNumericCellValue(), 0);
      // Row 120 is the last data row: one header and 120 rows, with no repeated header and no gap
      // between pages.
      assertEquals("Item 120", data.getRow(120).getCell(0).getStringCellValue());
      // an empty row, then the second table
      assertTrue(data.getRow(121) == null || data.getRow(121).getCell(0) == null ||
                 new DataFormatter().formatCellValue(data.getRow(121).getCell(0))
                 .equals(""));
      // After the empty row 121, the second table starts with its header at row 122.
      assertEquals("Region", data.getRow(122).getCell(0).getStringCellValue());
      // Column 0 holds the long region name, so it is more than twice as wide as the Units column.
      assertTrue(data.getColumnWidth(0) > data.getColumnWidth(1) * 2);
   }

   /**
    * Table to cells in HTML: a spanning cell has the column and row span and
    * the cells it covers are left out; the header row is on each page.
    */
   @Test
   public void htmlCellsOfATable() throws Exception {
      StyleSheet report = new StyleSheet();
      DefaultTableLens table = createTable(120);

      table.setSpan(1, 1, new Dimension(2, 2));
      report.addElement(new TableElementDef(report, table));

      int pages = ReportGenerator.generateAll(report).size();
      String html = new String(write(Builder.HTML, report, tmp.newFolder()),
                               "UTF8");
      // Splits at each upper-case <TR>, so each piece is one table row.
      String[] rows = html.split("<TR>");
      int first = 0;

      // The first piece with the North cell is the first data row. The loop runs off the array if
      // there is none.
      while(!rows[first].contains(">North<")) {
         first++;
      }

      assertTrue(rows[first].contains("ROWSPAN=2 COLSPAN=2"));
      // Two cells: North, and the span, which also covers the Price column.
      assertEquals(2, count(rows[first], "<TD"));
      // the row below keeps only the cell left of the span
      assertEquals(1, count(rows[first + 1], "<TD"));
      assertTrue(rows[first + 1].contains(">South<"));
      // Below the span's rows, all three cells are back.
      assertEquals(3, count(rows[first + 2], "<TD"));
      // The header shows once per page.
      assertEquals(pages, count(html, ">Units<"));
   }

   /**
    * An image element of a template that loads its image from a file shows
    * in PDF, in RTF and in the pictures of EXCEL and EXCEL_SHEET.
    */
   @Test
   public void imageElementFromAFileShowsInEachFormat() throws Exception {
      File file = tmp.newFile("red.png");
      BufferedImage red = new BufferedImage(60, 30, BufferedImage.TYPE_INT_RGB);
      Graphics g = red.getGraphics();

      g.setColor(Color.red);
      g.fillRect(0, 0, 60, 30);
      ImageIO.write(red, "png", file);

      // The template has a single image element that loads the PNG from the file's path.
      String xml = "<Report version=\"6.0\" type=\"StyleSheet\">" +
         "<ImageElement ID=\"Image1\" PathType=\"1\" Path=\"" +
         file.getPath() + "\"/></Report>";
      StyleSheet sheet = (StyleSheet) Builder.getBuilder(Builder.TEMPLATE,
         new ByteArrayInputStream(xml.getBytes("UTF-8"))).read(".");
      Vector images = new Vector();

      images.addElement(new PDFRenderer(Loader.loadPDF(
         write(Builder.PDF, sheet, null))).renderImage(0));

      // Takes the hex digits that follow \pngblip, up to the closing brace of the picture group.
      Matcher rtf = Pattern.compile("\\\\pngblip[^\n]*([0-9a-f\n]+)\\}")
         .matcher(new String(write(Builder.RTF, sheet, null), "ISO-8859-1"));
      // The result is not checked: without a match, group(1) throws.
      rtf.find();
      images.addElement(ImageIO.read(new ByteArrayInputStream(
         Encoder.decodeAsciiHex(rtf.group(1)))));

      // Writes each type from EXCEL to EXCEL_SHEET and reads back the workbook's first picture.
      for(int type = Builder.EXCEL; type <= Builder.EXCEL_SHEET; type++) {
         HSSFPictureData pic = (HSSFPictureData) new HSSFWorkbook(
            new ByteArrayInputStream(write(type, sheet, null)))
            .getAllPictures().get(0);

         images.addElement(ImageIO.read(new ByteArrayInputStream(pic.getData())));
      }

      for(int i = 0; i < images.size(); i++) {
         BufferedImage img = (BufferedImage) images.elementAt(i);
         int reds = 0;

         for(int x = 0; x < img.getWidth(); x++) {
            for(int y = 0; y < img.getHeight(); y++) {
               // Alpha is masked off, and only pure red counts.
               reds += (img.getRGB(x, y) & 0xffffff) == 0xff0000 ? 1 : 0;
            }
         }

         // 1000 is over half of the 60 by 30 = 1800 red pixels of the source, so most of the
         // picture must come through unblended.
         assertTrue("image " + i, reds >= 1000);
      }
   }

   /**
    * A template with a text highlighted where it reads Overdue and a table
    * whose Units are highlighted over 20, written as PDF, RTF (flowing and
    * laid out) and Excel: the text and the cell 30 are red, the cell on
    * yellow; 10 is not.
    */
   @Test
   public void highlightsOfATemplateInEachFormat() throws Exception {
      String pdf = new String(new PdfReader(write(Builder.PDF,
         readHighlights(), null)).getPageContent(1), "ISO-8859-1");
      // In the content stream, 1 0 0 rg sets the fill to red and BT opens a text object. [^E]*
      // allows no ET before the string, so the text is drawn red within one text object.
      String red = "1 0 0 rg\\s+BT[^E]*\\(";

      assertTrue(pdf, Pattern.compile(red + "Overdue\\)").matcher(pdf).find());
      // 1 1 0 rg is a yellow fill. [^T]* allows no BT or ET in between, so the yellow is set just
      // before the red text.
      assertTrue(pdf, Pattern.compile("1 1 0 rg[^T]*" + red + "30\\)")
                 .matcher(pdf).find());
      assertTrue(pdf, !Pattern.compile(red + "10\\)").matcher(pdf).find());

      // red is the first color of the table, yellow follows black
      String rtf = new String(write(Builder.RTF, readHighlights(), null),
                              "ISO-8859-1");

      // Color 1 is red, 2 black and 3 yellow. The ";" right after \colortbl leaves entry 0 as the
      // default.
      assertTrue(rtf, rtf.contains("\\colortbl;\\red255\\green0\\blue0;" +
                                   "\\red0\\green0\\blue0;\\red255\\green255\\blue0;"));
      // \cf1 gives red text and \clcbpat3 a yellow cell background; \cf2 keeps 10 black.
      assertTrue(rtf, rtf.contains("\\cf1 Overdue") &&
                 rtf.contains("\\clcbpat3") && rtf.contains("\\cf1 30") &&
                 rtf.contains("\\cf2 10"));

      // in the layout, black (of the elements) comes first
      String layout = new String(write(Builder.RTF_LAYOUT, readHighlights(),
                                       null), "ISO-8859-1");

      assertTrue(layout, layout.contains("\\colortbl;\\red0\\green0\\blue0;" +
         "\\red255\\green0\\blue0;\\red255\\green255\\blue0;"));
      // Here red is color 2, so Overdue and 30 use \cf2.
      assertTrue(layout, layout.contains("\\cf2 {Overdue}") &&
                 layout.contains("\\clcbpat3") &&
                 layout.contains("\\cf2 {30}") && layout.contains("\\fs20 {10}"));

      HSSFSheet xls = readExcel(write(Builder.EXCEL, readHighlights(), null));
      HSSFWorkbook book = xls.getWorkbook();
      short[] triplet = {255, 0, 0};

      assertArrayEquals(triplet, find(xls, "Overdue").getCellStyle()
                        .getFont(book).getHSSFColor(book).getTriplet());
      assertArrayEquals(triplet, find(xls, "30").getCellStyle()
                        .getFont(book).getHSSFColor(book).getTriplet());
      assertArrayEquals(new short[] {255, 255, 0}, ((HSSFColor) find(xls, "30")
         .getCellStyle().getFillForegroundColorColor()).getTriplet());
      // A red channel of 0 means 10 is not red.
      assertEquals(0, find(xls, "10").getCellStyle().getFont(book)
                   .getHSSFColor(book).getTriplet()[0]);
   }

   /**
    * A template with a section whose Region is highlighted where Units is
    * over 20 and a text box highlighted where it reads Late, written as
    * PDF, RTF and Excel: South and Late are red, Late on yellow; North is
    * not.
    */
   @Test
   public void highlightsOfBandsAndTextBoxesInEachFormat() throws Exception {
      String pdf = new String(new PdfReader(write(Builder.PDF,
         readHighlights("highlight-band.srt"), null)).getPageContent(1),
         "ISO-8859-1");
      String red = "1 0 0 rg\\s+BT[^E]*\\(";

      assertTrue(pdf, Pattern.compile(red + "South\\)").matcher(pdf).find());
      assertTrue(pdf, Pattern.compile("1 1 0 rg[^T]*" + red + "Late\\)")
                 .matcher(pdf).find());
      assertTrue(pdf, !Pattern.compile(red + "North\\)").matcher(pdf).find());

      String rtf = new String(write(Builder.RTF,
         readHighlights("highlight-band.srt"), null), "ISO-8859-1");

      // red is the first color of the table, black and yellow follow
      assertTrue(rtf, rtf.contains("\\colortbl;\\red255\\green0\\blue0;" +
         "\\red0\\green0\\blue0;\\red255\\green255\\blue0;"));
      // \chcbpat3 sets a yellow character background behind Late.
      assertTrue(rtf, rtf.contains("\\cf1 South") &&
                 rtf.contains("\\cf2 North") &&
                 rtf.contains("\\cf1\\chcbpat3 Late"));

      HSSFSheet xls = readExcel(write(Builder.EXCEL,
         readHighlights("highlight-band.srt"), null));
      HSSFWorkbook book = xls.getWorkbook();
      String[] texts = {"South", "Late"};

      for(int i = 0; i < texts.length; i++) {
         // Only the red channel is checked.
         assertEquals(texts[i], 255, find(xls, texts[i]).getCellStyle()
                      .getFont(book).getHSSFColor(book).getTriplet()[0]);
      }
   }

   private static StyleSheet readHighlights() throws Exception {
      return readHighlights("highlight.srt");
   }

   private static StyleSheet readHighlights(String name) throws Exception {
      return (StyleSheet) Builder.getBuilder(Builder.TEMPLATE,
         OutputTest.class.getResourceAsStream(name)).read(".");
   }
}
