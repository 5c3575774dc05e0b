package fendato.report;

import fendato.report.internal.CompositeElementDef;
import fendato.report.internal.ReportGenerator;
import fendato.report.internal.TextElementDef;
import fendato.report.io.Builder;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.Vector;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Painters, page areas and composite elements laid out from templates:
 * an anchored painter with text wrapped around it, a painter on one page,
 * the border of a page area, the IDs of the parts of a composite.
 */
public class PainterLayoutTest {
   /**
    * Read a template of the test resources under fendato/report.
    */
   public static ReportSheet read(String name) throws Exception {
      InputStream in = PainterLayoutTest.class.getResourceAsStream(name);
      ReportSheet sheet = Builder.getBuilder(Builder.TEMPLATE, in).read(".");

      in.close();
      return sheet;
   }

   /**
    * The bounds of the paintables of an element on a page.
    */
   public static Vector bounds(StylePage page, String id) {
      Vector vec = new Vector();

      for(int i = 0; i < page.getPaintableCount(); i++) {
         Paintable pt = page.getPaintable(i);

         if(pt.getElement() != null && id.equals(pt.getElement().getID())) {
            vec.addElement(pt.getBounds());
         }
      }

      return vec;
   }

   @Test
   public void anchoredPainterHasTheTextWrappedAroundIt() throws Exception {
      ReportSheet sheet = read("painter/wrap.srt");
      StylePage page = (StylePage) ReportGenerator.generateAll(sheet)
         .elementAt(0);
      Rectangle box = (Rectangle) bounds(page, "Box1").elementAt(0);
      Vector lines = bounds(page, "Text1");
      Rectangle first = (Rectangle) lines.elementAt(0);
      Rectangle beside = (Rectangle) lines.elementAt(1);

      // the box at its anchor, the text on both sides of it
      assertEquals(new Rectangle(288, 72, 144, 72), box);
      assertEquals(72, first.x);
      assertEquals(72, first.y);
      assertTrue(first.x + first.width <= 288);
      assertEquals(432, beside.x);
      assertEquals(72, beside.y);

      // wrapped above and below: no text beside the box
      ((PainterElement) sheet.getElement("Box1")).setWrapping(256);
      page = (StylePage) ReportGenerator.generateAll(sheet).elementAt(0);
      first = (Rectangle) bounds(page, "Text1").elementAt(0);
      assertEquals(72, first.x);
      assertEquals(144, first.y);
   }

   @Test
   public void painterWithLayoutZeroIsPrintedOnOnePage() throws Exception {
      ReportSheet sheet = read("painter/tall.srt");
      Vector pages = ReportGenerator.generateAll(sheet);

      assertEquals(2, pages.size());
      assertEquals(1, bounds((StylePage) pages.elementAt(0), "Tall").size());
      assertEquals(0, bounds((StylePage) pages.elementAt(1), "Tall").size());
      assertEquals(1, bounds((StylePage) pages.elementAt(1), "Text1").size());

      // layout 1 splits it over the pages
      ((PainterElement) sheet.getElement("Tall")).setLayout(1);
      pages = ReportGenerator.generateAll(sheet);
      assertEquals(1, bounds((StylePage) pages.elementAt(1), "Tall").size());
   }

   @Test
   public void pageAreaIsOutlinedInItsBorderColor() throws Exception {
      StylePage page = (StylePage) ReportGenerator.generateAll(
         read("painter/area.srt")).elementAt(0);
      BufferedImage img = new BufferedImage(612, 792,
                                            BufferedImage.TYPE_INT_RGB);
      Graphics g = img.getGraphics();
      int red = 0;

      g.setColor(Color.white);
      g.fillRect(0, 0, 612, 792);
      page.paint(g);

      // the four sides of the area at (72, 72) 216 x 144
      for(int i = 0; i < 100; i++) {
         red += isRed(img, 100 + i, 72) + isRed(img, 100 + i, 216) +
            isRed(img, 72, 100 + i) + isRed(img, 288, 100 + i);
      }

      assertEquals(400, red);
   }

   static int isRed(BufferedImage img, int x, int y) {
      int rgb = img.getRGB(x, y);
      int r = (rgb >> 16) & 0xff;

      return (r > 200 && (rgb & 0xff) < 80) ? 1 : 0;
   }

   @Test
   public void compositePartsKeepTheirIDsOverRuns() {
      StyleSheet sheet = new StyleSheet();
      final TextElementDef part = new TextElementDef(sheet, "part");
      CompositeElementDef comp = new CompositeElementDef(sheet,
         new CompositeLens() {
            public Object nextElement(Context ctx) {
               return (done = !done) ? part : null;
            }

            public void reset() {
               done = false;
            }

            boolean done = false;
         });

      part.setID("t1");
      comp.setID("C1");
      sheet.addElement(comp);
      ReportGenerator.generateAll(sheet);
      ReportGenerator.generateAll(sheet);
      assertEquals("C1.t1__Composite", part.getID());
   }
}
