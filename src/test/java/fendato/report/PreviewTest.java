/*
 * Builds a 200-row report and checks how it is previewed and printed. The first test opens the
 * preview window on the event thread. It pages through the report with the toolbar buttons and the
 * page field, zooms to 200%, then prints into a temporary directory and checks that each page has
 * a PNG there. The "print.image.dir" property is set before printing and cleared in the finally
 * block, so later tests do not see it. The second test gives Common.print a PrintJob that draws
 * into a BufferedImage, then samples its pixels.
 */
package fendato.report;

import fendato.report.internal.TableElementDef;
import fendato.report.internal.TextElementDef;
import fendato.report.lens.DefaultTableLens;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.PrintJob;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.DebugGraphics;
import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The preview window: paging, zoom and printing. Needs a display (Xvfb).
 */
public class PreviewTest {
   /**
    * A report with a title and a table of 200 rows, several pages long.
    */
   static StyleSheet createReport() {
      StyleSheet sheet = new StyleSheet();
      // Row 0 holds the two headers, so 200 data rows need 201 rows.
      DefaultTableLens table = new DefaultTableLens(201, 2);

      table.setObject(0, 0, "Name");
      table.setObject(0, 1, "Amount");

      for(int r = 1; r <= 200; r++) {
         table.setObject(r, 0, "Customer " + r);
         table.setObject(r, 1, Integer.valueOf(r * 10));
      }

      sheet.addElement(new TextElementDef(sheet, "Sales by Customer"));
      sheet.addElement(new TableElementDef(sheet, table));
      return sheet;
   }

   /**
    * Walks the tree depth first and adds matches in containment order. The toolbar checks depend
    * on that order when they take buttons by index.
    */
   static void collect(Container cont, Class cls, Vector found) {
      for(int i = 0; i < cont.getComponentCount(); i++) {
         Component comp = cont.getComponent(i);

         if(cls.isInstance(comp)) {
            found.addElement(comp);
         }

         if(comp instanceof Container) {
            collect((Container) comp, cls, found);
         }
      }
   }

   /**
    * Vector.elementAt throws ArrayIndexOutOfBoundsException when nothing matched, which fails the
    * test instead of returning null.
    */
   static Object find(Container cont, Class cls) {
      Vector found = new Vector();

      collect(cont, cls, found);
      return found.elementAt(0);
   }

   static void onEDT(Runnable run) throws Exception {
      // invokeAndWait blocks until the runnable has run on the event thread. An empty runnable
      // therefore waits for every event queued before it.
      SwingUtilities.invokeAndWait(run);
   }

   static int darkPixels(File file) throws Exception {
      BufferedImage img = ImageIO.read(file);
      int dark = 0;

      for(int x = 0; x < img.getWidth(); x++) {
         for(int y = 0; y < img.getHeight(); y++) {
            // The low 8 bits are the blue channel. White (255) counts as light and black (0)
            // counts as dark, which is enough for black ink on white.
            dark += (img.getRGB(x, y) & 0xff) < 128 ? 1 : 0;
         }
      }

      return dark;
   }

   @Test
   public void previewWindowPagesZoomsAndPrintsAReport() throws Exception {
      File dir = Files.createTempDirectory("print").toFile();
      // A one-element array lets the anonymous Runnable hand the window back, since the local it
      // captures must be final.
      final PreviewView[] view = new PreviewView[1];

      // The print step is expected to write one pageN.png per page into this directory.
      ReportEnv.setProperty("print.image.dir", dir.getPath());

      // opened as Migrator's main opens it
      onEDT(new Runnable() {
         public void run() {
            view[0] = Previewer.createPreviewer();
            view[0].zoom(-1);
            view[0].pack();
            view[0].setVisible(true);
         }
      });

      try {
         view[0].print(createReport());
         // let the window lay the page out
         onEDT(new Runnable() {
            public void run() {
            }
         });

         final PagedPreviewPane pane = (PagedPreviewPane)
            find(view[0].getContentPane(), PagedPreviewPane.class);
         Vector buttons = new Vector();
         final JTextField pageTF = (JTextField)
            find((Container) pane.getToolbar(), JTextField.class);
         final PreviewPage page = (PreviewPage)
            find(pane, PreviewPage.class);
         final int count = pane.getPageCount();

         collect((Container) pane.getToolbar(), JButton.class, buttons);
         // Indexes 0 to 3 assume the toolbar holds first, previous, next and last in that order,
         // ahead of any other button.
         final JButton first = (JButton) buttons.elementAt(0);
         final JButton prev = (JButton) buttons.elementAt(1);
         final JButton next = (JButton) buttons.elementAt(2);
         final JButton last = (JButton) buttons.elementAt(3);

         assertTrue(count > 2);
         assertTrue(pane.isCompleted());
         assertEquals(1, pane.getPageNumber());
         assertFalse(prev.isEnabled());
         // fitted to the width of the window
         assertTrue(page.isShowing() && page.getWidth() > 500);

         onEDT(new Runnable() {
            public void run() {
               next.doClick();
               next.doClick();
            }
         });
         assertEquals(3, pane.getPageNumber());
         assertEquals("3", pageTF.getText());
         // Page numbers start at 1 but getStylePage takes a zero-based index, so page 3 is index
         // 2.
         assertTrue(page.getStylePage() == pane.getStylePage(2));

         onEDT(new Runnable() {
            public void run() {
               prev.doClick();
            }
         });
         assertEquals(2, pane.getPageNumber());

         // a number past the last page goes to the last page
         onEDT(new Runnable() {
            public void run() {
               pageTF.setText("99");
               pageTF.postActionEvent();
            }
         });
         assertEquals(count, pane.getPageNumber());
         assertEquals("" + count, pageTF.getText());
         assertFalse(next.isEnabled() || last.isEnabled());

         onEDT(new Runnable() {
            public void run() {
               first.doClick();
            }
         });
         assertEquals(1, pane.getPageNumber());

         // 200% draws the page at twice its size in points
         onEDT(new Runnable() {
            public void run() {
               view[0].zoom(2);
            }
         });
         // 1224 is twice 612, the page width in points.
         assertEquals(1224, page.getPreferredSize().width);

         view[0].printAction();

         File lastImage = new File(dir, "page" + count + ".png");

         // Printing finishes in the background, so the test polls for the last page's image for up
         // to 100 × 100 ms, about 10 seconds.
         for(int i = 0; i < 100 && !lastImage.exists(); i++) {
            Thread.sleep(100);
         }

         // one image a page, each with the page's table on it
         assertTrue(lastImage.exists());
         // No page(count + 1).png shows that no image was written beyond the last page.
         assertFalse(new File(dir, "page" + (count + 1) + ".png").exists());
         assertTrue(darkPixels(new File(dir, "page1.png")) > 1000);
         assertTrue(darkPixels(lastImage) > 1000);
      }
      finally {
         // The files are removed before the directory, because File.delete removes only an empty
         // directory.
         ReportEnv.setProperty("print.image.dir", null);
         view[0].dispose();

         File[] files = dir.listFiles();

         for(int i = 0; i < files.length; i++) {
            files[i].delete();
         }

         dir.delete();
      }
   }

   /**
    * A printer's graphics is a plain Graphics, not a Graphics2D: each page
    * still reaches it with its texts and lines, and the job is ended.
    */
   @Test
   public void printsOnAPlainGraphics() throws Exception {
      // 612 by 792 points at the 72 per inch of the PrintJob below is 8.5 by 11 inches.
      final BufferedImage img =
         new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
      // pages[0] counts getGraphics calls and pages[1] counts end calls.
      final int[] pages = {0, 0};
      PrintJob pjob = new PrintJob() {
         public Graphics getGraphics() {
            pages[0]++;
            // DebugGraphics extends Graphics, not Graphics2D, so the report is drawn through a
            // plain Graphics.
            return new DebugGraphics(img.createGraphics());
         }

         public Dimension getPageDimension() {
            return new Dimension(612, 792);
         }

         public int getPageResolution() {
            return 72;
         }

         public boolean lastPageFirst() {
            return false;
         }

         public void end() {
            pages[1]++;
         }
      };

      Common.print(createReport(), null, new int[] {0, 0}, pjob);

      int title = 0;
      int border = 0;

      // The row at y 80 is scanned between the 72-point margins, from x 72 to 539, for the title's
      // ink.
      for(int x = 72; x < 540; x++) {
         title += (img.getRGB(x, 80) & 0xff) < 128 ? 1 : 0;
      }

      // the table's left border runs down the page
      for(int y = 100; y < 700; y++) {
         border += (img.getRGB(72, y) & 0xff) < 128 ? 1 : 0;
      }

      assertEquals(1, pages[0]);
      assertEquals(1, pages[1]);
      assertTrue(title > 10);
      // 600 is every pixel from y 100 to 699, so the border must be unbroken in that range.
      assertEquals(600, border);
   }
}
