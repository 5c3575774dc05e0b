/*
 * Drives the report engine end to end: each test builds a StyleSheet or TabularSheet, or reads a
 * template, runs ReportGenerator.generateAll to get a Vector of StylePage, and then searches the
 * pages' paintables by type or by text. Positions are checked in points at 72 per inch; for
 * example, a 1 inch margin comes out as x 72 and a portrait page as 612 by 792. The helpers
 * createReport, findTable and findText are shared by the tests. One test changes a global property
 * and puts it back in a finally block.
 */
package fendato.report;

import fendato.report.internal.AreaBreakElementDef;
import fendato.report.internal.CompositeElementDef;
import fendato.report.internal.CondPageBreakElementDef;
import fendato.report.internal.GridPaintable;
import fendato.report.internal.PageBreakElementDef;
import fendato.report.internal.PageLayoutElementDef;
import fendato.report.internal.PainterPaintable;
import fendato.report.internal.ReportGenerator;
import fendato.report.internal.SectionElementDef;
import fendato.report.internal.TableElementDef;
import fendato.report.internal.TablePaintable;
import fendato.report.internal.TextElementDef;
import fendato.report.internal.TextPaintable;
import fendato.report.internal.TextPainter;
import fendato.report.io.Builder;
import fendato.report.io.TextGenerator;
import fendato.report.lens.DefaultTableLens;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The report engine: pagination, text output and the layout rules.
 */
public class EngineTest {
   /**
    * A report with a title and a table of rows.
    */
   static StyleSheet createReport(int rows) {
      StyleSheet sheet = new StyleSheet();
      // The table has one more row than asked for, because row 0 is the header; createReport(200)
      // gives 201 rows. The amounts are r times 10, so row 120 holds 1200.
      DefaultTableLens table = new DefaultTableLens(rows + 1, 2);

      table.setObject(0, 0, "Name");
      table.setObject(0, 1, "Amount");

      for(int r = 1; r <= rows; r++) {
         table.setObject(r, 0, "Item " + r);
         table.setObject(r, 1, Integer.valueOf(r * 10));
      }

      sheet.addElement(new TextElementDef(sheet, "Sales Report"));
      sheet.addElement(new TableElementDef(sheet, table));
      return sheet;
   }

   /**
    * Returns the first table on the page or null; callers that use the result directly expect
    * every page to hold a table.
    */
   static TablePaintable findTable(StylePage page) {
      for(int i = 0; i < page.getPaintableCount(); i++) {
         if(page.getPaintable(i) instanceof TablePaintable) {
            return (TablePaintable) page.getPaintable(i);
         }
      }

      return null;
   }

   /**
    * Matches the whole text exactly, so a search for "Page 1 of 5" does not find "Page 1 of 6".
    */
   static TextPaintable findText(StylePage page, String text) {
      for(int i = 0; i < page.getPaintableCount(); i++) {
         if(page.getPaintable(i) instanceof TextPaintable &&
            ((TextPaintable) page.getPaintable(i)).getText().equals(text))
         {
            return (TextPaintable) page.getPaintable(i);
         }
      }

      return null;
   }

   @Test
   public void tableIsSplitOverPagesWithItsHeaderRowRepeated() {
      Vector pages = ReportGenerator.generateAll(createReport(200));

      // 200 rows must need at least three pages.
      assertTrue(pages.size() > 2);

      TablePaintable t1 = findTable((StylePage) pages.elementAt(0));
      TablePaintable t2 = findTable((StylePage) pages.elementAt(1));
      Rectangle r1 = t1.getTableRegion();
      Rectangle r2 = t2.getTableRegion();

      // page 2 goes on with the row after the last row of page 1
      assertEquals(1, r1.y);
      // The table region counts body rows. Page 1 starts at row 1, after the header, and page 2
      // starts where page 1 ends; if page 1 held rows 1 to 45, r1 would be y 1, height 45, and
      // r2.y would be 46.
      assertEquals(r1.y + r1.height, r2.y);
      // the header row is printed again at the top of page 2
      assertTrue(t2.getCellBounds(0, 0, false).width > 0);
      // The header cell sits at the very top of the table's bounds on page 2.
      assertEquals(t2.getBounds().y, (int) t2.getCellBounds(0, 0, false).y);

      // painting the page draws the header row of the table
      BufferedImage img = new BufferedImage(612, 792,
                                            BufferedImage.TYPE_INT_RGB);
      Graphics g = img.getGraphics();
      Rectangle hdr = t2.getCellBounds(0, 0, false).getRectangle();
      int dark = 0;

      g.setColor(Color.white);
      g.fillRect(0, 0, 612, 792);
      ((StylePage) pages.elementAt(1)).paint(g);

      for(int x = hdr.x; x < hdr.x + hdr.width; x++) {
         for(int y = hdr.y; y < hdr.y + hdr.height; y++) {
            // On the white background, a pixel counts as dark when its blue channel is below 128;
            // more than 20 dark pixels means something was drawn in the header cell.
            dark += (img.getRGB(x, y) & 0xff) < 128 ? 1 : 0;
         }
      }

      assertTrue(dark > 20);

      // every row is printed once
      int rows = 0;

      // The region heights count body rows only, so the repeated headers are not included and the
      // sum must equal exactly 200.
      for(int i = 0; i < pages.size(); i++) {
         rows += findTable((StylePage) pages.elementAt(i)).getTableRegion()
            .height;
      }

      assertEquals(200, rows);

      // a short report is one page, an empty report is one empty page
      assertEquals(1, ReportGenerator.generateAll(createReport(5)).size());

      // A sheet with no elements still yields one page, and that page has no paintables.
      Vector empty = ReportGenerator.generateAll(new StyleSheet());

      assertEquals(1, empty.size());
      assertEquals(0, ((StylePage) empty.elementAt(0)).getPaintableCount());
   }

   @Test
   public void textOutputWritesEveryPage() throws Exception {
      StyleSheet sheet = createReport(120);
      // The page count comes from a separate generateAll run on the same sheet, so both runs must
      // paginate the same way.
      int npages = ReportGenerator.generateAll(sheet).size();
      ByteArrayOutputStream out = new ByteArrayOutputStream();

      new TextGenerator(out).generate(sheet);

      String text = out.toString("UTF8");

      assertTrue(text.contains("Sales Report"));
      // The trailing space keeps "Item 1" from matching "Item 10" or "Item 120".
      assertTrue(text.contains("Item 1 "));
      assertTrue(text.contains("Item 120 "));
      // 1200 is the amount of row 120, that is 120 times 10.
      assertTrue(text.contains("1200"));
      // the header row once on each page
      assertEquals(npages, text.split("Amount").length - 1);
   }

   @Test
   public void marginsAndBreaksPlaceTheElements() {
      StyleSheet sheet = new StyleSheet();

      // Margins are in inches, so 0.5 and 1 become the 36 and 72 point offsets checked below.
      sheet.setMargin(new Margin(0.5, 1, 0.5, 1));
      sheet.addElement(new TextElementDef(sheet, "one"));
      sheet.addElement(new PageBreakElementDef(sheet));
      sheet.addElement(new TextElementDef(sheet, "two"));

      Vector pages = ReportGenerator.generateAll(sheet);

      assertEquals(2, pages.size());

      TextPaintable one = findText((StylePage) pages.elementAt(0), "one");

      assertEquals(72, one.getLocation().x);
      assertEquals(36, one.getLocation().y);
      assertNotNull(findText((StylePage) pages.elementAt(1), "two"));

      // landscape: the page is wider than high
      sheet.setOrientation(java.awt.print.PageFormat.LANDSCAPE);
      // In landscape the width and height swap to 792 by 612.
      StylePage page = (StylePage) ReportGenerator.generateAll(sheet)
         .elementAt(0);

      assertEquals(792, page.getPageDimension().width);
      assertEquals(612, page.getPageDimension().height);

      // a conditional break breaks only if less than its height is left
      StyleSheet cond = new StyleSheet();

      cond.addElement(new TextElementDef(cond, "a"));
      // After "a" there is room for the small break height, so no break happens there; after "b"
      // less than 20 is left, so "c" starts page 2. The two-page count also checks that neither
      // break adds an empty page.
      cond.addElement(new CondPageBreakElementDef(cond, 2));
      cond.addElement(new TextElementDef(cond, "b"));
      cond.addElement(new CondPageBreakElementDef(cond, 20));
      cond.addElement(new TextElementDef(cond, "c"));

      pages = ReportGenerator.generateAll(cond);

      assertEquals(2, pages.size());
      assertNotNull(findText((StylePage) pages.elementAt(0), "b"));
      assertNotNull(findText((StylePage) pages.elementAt(1), "c"));
   }

   @Test
   public void headersAndFootersByPageWithPageNumbers() {
      StyleSheet sheet = createReport(200);

      // The assertions below expect the text added under the first code only on page 1, and the
      // text under the second code on page 2 but not page 1, with {P} and {N} filled with the page
      // number and the page count.
      sheet.setCurrentHeader(257);
      sheet.addHeaderElement(new TextElementDef(sheet, "First page"));
      sheet.setCurrentHeader(256);
      sheet.addHeaderElement(new TextElementDef(sheet, "Page {P} of {N}"));
      sheet.setCurrentFooter(512);
      sheet.addFooterElement(new TextElementDef(sheet, "Footer"));

      Vector pages = ReportGenerator.generateAll(sheet);
      int n = pages.size();
      StylePage p1 = (StylePage) pages.elementAt(0);
      StylePage p2 = (StylePage) pages.elementAt(1);

      assertNotNull(findText(p1, "First page"));
      assertNull(findText(p1, "Page 1 of " + n));
      assertNotNull(findText(p2, "Page 2 of " + n));
      assertNull(findText(p2, "First page"));

      // the footer ends at footerFromEdge from the bottom, below the body
      TextPaintable footer = findText(p2, "Footer");
      Rectangle fb = footer.getBounds();
      // footerFromEdge is in inches, so it is multiplied by 72; the +1 in the check allows for
      // rounding.
      int bottom = p2.getPageDimension().height -
         (int) (sheet.getFooterFromEdge() * 72);

      assertTrue(fb.y + fb.height <= bottom + 1);
      // The footer must start at or below the bottom of the table on the same page.
      assertTrue(fb.y >= findTable(p2).getBounds().y +
                 findTable(p2).getBounds().height);
   }

   /**
    * A text box in a band of the page footer, where Migrator puts the page
    * number, shows its page fields filled.
    */
   @Test
   public void textBoxInAFooterBandShowsThePageNumbers() {
      StyleSheet sheet = createReport(200);
      SectionElementDef footer = new SectionElementDef(sheet);

      ((SectionBand[]) footer.getSection().getSectionContent())[0]
         .addTextBox("{P} of {N}", 0, 0, new Rectangle(0, 0, 100, 14));
      sheet.addFooterElement(footer);

      Vector pages = ReportGenerator.generateAll(sheet);
      StylePage p2 = (StylePage) pages.elementAt(1);
      String text = null;

      // Keeps the text of the last PainterPaintable on page 2; the cast requires each one found to
      // hold a TextPainter.
      for(int i = 0; i < p2.getPaintableCount(); i++) {
         if(p2.getPaintable(i) instanceof PainterPaintable) {
            text = ((TextPainter) ((PainterPaintable) p2.getPaintable(i))
                    .getPainter()).getText();
         }
      }

      assertEquals("2 of " + pages.size(), text);
   }

   /**
    * The elements of a band of a template fill their boxes in the band: a
    * text box whose text fits its box is not cut to the width the text
    * measures, and a chart without a size of its own is shown.
    */
   @Test
   public void bandElementsFillTheirBoxes() throws Exception {
      // One band holds a 100 by 16 text box at the band origin and a 216 by 100 chart 20 below it.
      String xml = "<Report version=\"6.0\" type=\"StyleSheet\">" +
         "<SectionElement ID=\"S1\"><Section><SectionContent>" +
         "<SectionBand Height=\"2\"><TextBoxElement ID=\"Box1\">" +
         "<![CDATA[winter rota]]></TextBoxElement>" +
         "<FieldProperty X=\"0\" Y=\"0\" Width=\"100\" Height=\"16\"/>" +
         "<ChartElement ID=\"Chart1\"/>" +
         "<FieldProperty X=\"0\" Y=\"20\" Width=\"216\" Height=\"100\"/>" +
         "</SectionBand></SectionContent></Section></SectionElement></Report>";
      ReportSheet sheet = Builder.getBuilder(Builder.TEMPLATE,
         new ByteArrayInputStream(xml.getBytes("UTF-8"))).read(".");
      StylePage page = (StylePage) ReportGenerator.generateAll(sheet)
         .elementAt(0);
      Vector boxes = new Vector();

      for(int i = 0; i < page.getPaintableCount(); i++) {
         if(page.getPaintable(i) instanceof PainterPaintable) {
            boxes.addElement(page.getPaintable(i).getBounds());
         }
      }

      // The band offsets are added to (72, 72), so the chart at Y 20 lands at 92; the text box is
      // the first painter found and the chart the second.
      assertEquals(new Rectangle(72, 72, 100, 16), boxes.elementAt(0));
      assertEquals(new Rectangle(72, 92, 216, 100), boxes.elementAt(1));
   }

   @Test
   public void tabularSheetRowsGoOnOnTheNextPage() {
      TabularSheet sheet = new TabularSheet();

      // 80 rows at a minimum height of 20 each need at least 1600, so the grid must spread over
      // several pages.
      sheet.setGridSize(80, 2);
      sheet.setColWidth(0, "100");

      for(int r = 0; r < 80; r++) {
         sheet.addElement(r, 0, new TextElementDef(sheet, "Row " + r));
         sheet.addElement(r, 1, new TextElementDef(sheet, "Value " + r));
         sheet.setMinRowHeight(r, 20);
      }

      // Marks both cells of row 0 to repeat; page 2 is then expected to start with row 0 at y 72.
      sheet.setCellRepeat(0, 0, true);
      sheet.setCellRepeat(0, 1, true);

      Vector pages = ReportGenerator.generateAll(sheet);

      assertTrue(pages.size() > 1);
      // the repeated first row at the top of page 2
      StylePage p2 = (StylePage) pages.elementAt(1);
      TextPaintable row0 = findText(p2, "Row 0");

      // Keeps the last grid painted on page 2; the test expects one to be there.
      GridPaintable grid = null;

      for(int i = 0; i < p2.getPaintableCount(); i++) {
         if(p2.getPaintable(i) instanceof GridPaintable) {
            grid = (GridPaintable) p2.getPaintable(i);
         }
      }

      assertNotNull(row0);
      assertEquals(0, grid.getTopRow());
      assertEquals(72, grid.getCellBounds(0, 0).y);
      assertTrue(grid.getCellBounds(0, 0).contains(row0.getLocation()));
      assertNotNull(findText((StylePage) pages.elementAt(pages.size() - 1),
                             "Row 79"));
   }

   @Test
   public void pageAreasCompositesAndEvenOddHeaders() {
      StyleSheet sheet = new StyleSheet();
      // The first area starts 1 inch from the left (72 points) and the second 4.5 inches (324
      // points); 324 is the x checked for "c1".
      PageArea left = new PageArea(1, 1, 3, 9);
      PageArea right = new PageArea(4.5, 1, 3, 9);

      left.setFlow(true);
      right.setFlow(true);
      sheet.addElement(new PageLayoutElementDef(sheet, new PageLayout(
         new PageArea[] {left, right})));
      sheet.addElement(new TextElementDef(sheet, "left"));
      sheet.addElement(new AreaBreakElementDef(sheet));

      // a composite prints the elements its lens gives, in the flow
      final String[] items = {"c1", "c2", "c3"};

      sheet.addElement(new CompositeElementDef(sheet, new CompositeLens() {
         public Object nextElement(Context ctx) {
            // Returns null after the last item to end the composite; reset sets idx back to 0 so
            // the lens can be read again from the start.
            return idx < items.length ? items[idx++] : null;
         }

         public void reset() {
            idx = 0;
         }

         int idx = 0;
      }));
      sheet.addElement(new PageBreakElementDef(sheet));
      sheet.addElement(new TextElementDef(sheet, "page 2"));
      // The assertions expect the text added under 259 on page 1 and the text under 258 on page 2.
      sheet.setCurrentHeader(258);
      sheet.addHeaderElement(new TextElementDef(sheet, "even"));
      sheet.setCurrentHeader(259);
      sheet.addHeaderElement(new TextElementDef(sheet, "odd"));

      Vector pages = ReportGenerator.generateAll(sheet);
      StylePage p1 = (StylePage) pages.elementAt(0);

      // The area break and the composite stay on page 1, and only the page break starts page 2.
      assertEquals(2, pages.size());
      // the area break moves the flow to the right area
      assertEquals(72, findText(p1, "left").getLocation().x);
      assertEquals(324, findText(p1, "c1").getLocation().x);
      assertNotNull(findText(p1, "c3"));
      assertNotNull(findText(p1, "odd"));
      assertNotNull(findText((StylePage) pages.elementAt(1), "even"));
   }

   @Test
   public void textIsLocalizedThroughTheCatalog() throws Exception {
      // Saves the global bundle property so the finally block can restore it for the other tests.
      String old = ReportEnv.getProperty("sree.bundle");

      ReportEnv.setProperty("sree.bundle", "fendato.report.EngineTestBundle");

      try {
         StyleSheet sheet = new StyleSheet();
         TextElementDef text = new TextElementDef(sheet, "untranslated");
         TextElementDef other = new TextElementDef(sheet, " kept");

         text.setTextID("title");
         other.setTextID("nothing");
         sheet.addElement(text);
         sheet.addElement(other);
         // The expected output joins the translation of "title" with " kept". The text whose ID
         // has no translation keeps its original text, including its leading space, which gives
         // the two spaces.
         new UserCatalog("fr").localize(sheet);

         ByteArrayOutputStream out = new ByteArrayOutputStream();

         new TextGenerator(out).generate(sheet);
         // a text without a translation keeps its text
         assertEquals("Rapport des ventes  kept", out.toString("UTF8").trim());
      }
      finally {
         ReportEnv.setProperty("sree.bundle", old);
      }
   }
}
