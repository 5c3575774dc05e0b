package fendato.report;

import fendato.report.internal.ReportGenerator;
import fendato.report.internal.TabPaintable;
import fendato.report.internal.TablePaintable;
import fendato.report.internal.TextPaintable;
import fendato.report.io.Builder;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Vector;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The layout of texts, headings, tables of contents and tables by the
 * attributes their templates set: text advance, tab stops, orphan control,
 * heading numbers, table of contents styles, maximum column width, cell
 * padding and the fit-content table layouts.
 */
public class TextLayoutTest {
   /**
    * Read a template of the test data and run its scripts.
    */
   private static ReportSheet read(String name) throws Exception {
      ReportSheet sheet = Builder.getBuilder(Builder.TEMPLATE,
         TextLayoutTest.class.getResourceAsStream("textlayout/" + name))
         .read(".");

      // The template's scripts run here, before any layout, so the attributes they set are in
      // place when generateAll lays out the returned sheet.
      XSessionManager.getSessionManager().execute(sheet);
      return sheet;
   }

   /**
    * Find the paintables of an element (by ID) on a page.
    */
   private static Vector find(StylePage page, String id) {
      // An empty vector, never null, comes back when nothing matches. Callers that take
      // elementAt(0) then throw instead of asserting.
      Vector found = new Vector();

      for(int i = 0; i < page.getPaintableCount(); i++) {
         Paintable pt = page.getPaintable(i);

         // Paintables without an element are skipped. The id must not be null, since equals is
         // called on it.
         if(pt.getElement() != null && id.equals(pt.getElement().getID())) {
            found.addElement(pt);
         }
      }

      return found;
   }

   /**
    * Find the text paintable of an element showing a text.
    */
   private static TextPaintable findText(StylePage page, String id,
                                         String text) {
      Vector pts = find(page, id);

      for(int i = 0; i < pts.size(); i++) {
         if(pts.elementAt(i) instanceof TextPaintable &&
            text.equals(((TextPaintable) pts.elementAt(i)).getText()))
         {
            return (TextPaintable) pts.elementAt(i);
         }
      }

      // Gives null when no text matches. Callers dereference the result directly, so a missing
      // text fails the test with a NullPointerException rather than an assertion.
      return null;
   }

   /**
    * The text advance is the space after a text; a tab in a text goes to
    * the text's own tab stop, filling the gap with its fill line, or
    * without stops of its own to the report's.
    */
   @Test
   public void textAdvanceAndTabStops() throws Exception {
      StylePage page = (StylePage) ReportGenerator.generateAll(
         read("texts.srt")).elementAt(0);

      // This y includes the text advance of the text above.
      assertEquals(125, findText(page, "Second", "Second").getBounds().y);
      // 72 is the margin, where a new line starts (see "Next" below). At 72 points per inch, 144
      // is two inches, the text's own stop.
      assertEquals(72 + 144, findText(page, "Own", "right").getBounds().x);
      // "Plain" has no stops of its own, so the report's stop at three inches (216) applies.
      assertEquals(72 + 216, findText(page, "Plain", "Repstop")
                   .getBounds().x);

      Vector own = find(page, "Own");
      TabPaintable gap = null;

      // If "Own" has several tab paintables, the last one is kept.
      for(int i = 0; i < own.size(); i++) {
         if(own.elementAt(i) instanceof TabPaintable) {
            gap = (TabPaintable) own.elementAt(i);
         }
      }

      assertNotNull(gap);
      assertEquals(StyleConstants.DOT_LINE, gap.getFill());
   }

   /**
    * A text after a right tab that is wider than the room starts where
    * the tab began; the fill line of a right tab ends where its text starts,
    * or at its stop when the line ends after it.
    */
   @Test
   public void wideTextAndFillAfterARightTab() throws Exception {
      StylePage page = (StylePage) ReportGenerator.generateAll(
         read("texts.srt")).elementAt(0);
      Rectangle name = findText(page, "Name", "Name").getBounds();
      Rectangle lead = ((Paintable) find(page, "Lead").elementAt(0))
         .getBounds();

      // A tolerance of 1 point allows for rounding: the wide text starts at the right edge of
      // "Name", where the tab began.
      assertEquals(name.x + name.width,
                   findText(page, "Wide", "Wider than an inch").getBounds().x, 1);
      assertEquals(findText(page, "Sum", "1,234").getBounds().x,
                   lead.x + lead.width, 1);

      // a right tab that ends its line keeps its fill to the stop, and the
      // next line starts at the margin
      Rectangle berth = ((Paintable) find(page, "Berth").elementAt(0))
         .getBounds();

      // The fill ends at the stop, three inches (216) from the margin.
      assertEquals(72 + 216, berth.x + berth.width, 1);
      assertEquals(72, findText(page, "Next", "Kittiwake").getBounds().x);
   }

   /**
    * With orphan control, no page holds only the first or only the last
    * line of a text, or a single body row of a table.
    */
   @Test
   public void orphanControlOfTextsAndTables() throws Exception {
      Vector pages = ReportGenerator.generateAll(read("orphans.srt"));
      String[] ids = {"TextA", "TextB", "TableA", "TableB"};

      for(int k = 0; k < ids.length; k++) {
         int total = 0;

         for(int i = 0; i < pages.size(); i++) {
            Vector pts = find((StylePage) pages.elementAt(i), ids[k]);
            int cnt = pts.size();

            // A table has one paintable per page, so its count is taken from the rows of its
            // region on that page instead.
            if(cnt > 0 && pts.elementAt(0) instanceof TablePaintable) {
               cnt = ((TablePaintable) pts.elementAt(0)).getTableRegion()
                  .height;
            }

            // A count of 1 on a page is an orphan. A count of 0 (the element is not on that page)
            // is allowed.
            assertTrue(ids[k] + " alone on page " + (i + 1), cnt != 1);
            total += cnt;
         }

         // Matching totals show that nothing was lost or repeated across pages: 4 paintables for
         // each text, 5 rows for each table.
         assertEquals(ids[k].startsWith("Table") ? 5 : 4, total);
      }
   }

   /**
    * Headings show their numbers (by the heading format of each) in the
    * page and in the tables of contents; the tables of contents take the
    * styles their scripts set, as a string and as a TOC constant.
    */
   @Test
   public void headingNumbersAndTOCStyles() throws Exception {
      StylePage page = (StylePage) ReportGenerator.generateAll(
         read("headings.srt")).elementAt(0);
      String[][] heads = {{"H1", "1 Alpha"}, {"H2", "1.1 Beta"},
                          {"H3", "2 Gamma"}, {"H4", "II.I Delta"},
                          {"H5", "Epsilon"}};

      for(int i = 0; i < heads.length; i++) {
         assertNotNull(heads[i][1], findText(page, heads[i][0], heads[i][1]));
         assertNotNull(heads[i][1], findText(page, "Contents", heads[i][1]));
      }

      // the indents of the second level: CLASSIC half an inch, SIMPLE an
      // eighth
      assertEquals(72 + 36, findText(page, "Contents", "1.1 Beta")
                   .getBounds().x);
      // "Short" is the SIMPLE table of contents: an eighth of an inch is 72 / 8 = 9.
      assertEquals(72 + 9, findText(page, "Short", "1.1 Beta")
                   .getBounds().x);
   }

   /**
    * A maximum column width limits the columns; cell padding moves the
    * cell text; layout 3 keeps a wide table on one page even with
    * horizontal wrap, layout 4 wraps its columns to the next page without
    * it.
    */
   @Test
   public void tableWidthsPaddingAndFitContentLayouts() throws Exception {
      ReportSheet sheet = read("tables.srt");
      StylePage page = (StylePage) ReportGenerator.generateAll(sheet)
         .elementAt(0);
      TablePaintable narrow = (TablePaintable) find(page, "Narrow")
         .elementAt(0);

      // 72 points is one inch.
      assertTrue(narrow.getColWidth(0) <= 72 && narrow.getColWidth(1) <= 72);

      TablePaintable padded = (TablePaintable) find(page, "Padded")
         .elementAt(0);
      Rectangle cell = padded.getCellBounds(1, 0, false).getRectangle();
      // A 612 by 792 image is 8.5 by 11 inches at one pixel per point, so the page coordinates of
      // the cell index the image directly.
      BufferedImage img = new BufferedImage(612, 792,
                                            BufferedImage.TYPE_INT_RGB);
      Graphics g = img.getGraphics();
      int left = -1;

      g.setColor(Color.white);
      g.fillRect(0, 0, 612, 792);
      padded.paint(g);

      // Columns are scanned left to right inside a 2-pixel inset, which keeps the cell borders
      // out. The first column holding a dark pixel is the left edge of the text. left stays -1 in
      // an empty cell, and the assertion below then fails.
      for(int x = cell.x + 2; x < cell.x + cell.width - 2 && left < 0; x++) {
         for(int y = cell.y + 2; y < cell.y + cell.height - 2; y++) {
            // On a white background, black text lowers the blue channel below half.
            if((img.getRGB(x, y) & 0xff) < 128) {
               left = x;
               break;
            }
         }
      }

      // The text must start at least 30 points inside the cell's left edge.
      assertTrue("text at " + left, left >= cell.x + 30);

      // the template has horizontal wrap
      TablePaintable one = (TablePaintable) find(page, "OnePage")
         .elementAt(0);

      // All 6 columns stay in the region on the first page.
      assertEquals(6, one.getTableRegion().width);

      // The same sheet is laid out again with horizontal wrap off, which layout 4 needs to wrap
      // its columns.
      sheet.setHorizontalWrap(false);
      page = (StylePage) ReportGenerator.generateAll(sheet).elementAt(0);

      TablePaintable wrapped = (TablePaintable) find(page, "Wrapped")
         .elementAt(0);

      // Fewer than 6 columns on the first page means the rest moved to the next page.
      assertTrue(wrapped.getTableRegion().width < 6);
   }
}
