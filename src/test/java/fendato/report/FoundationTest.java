/*
 * Checks the report foundation from the outside by running work in threads of chosen thread groups
 * and asserting on the results. ReportEnv properties and ReportLog levels are set and read per
 * KeyRing key. Line styles, text layout, paged tables, chart flags, printing, formats, images,
 * fonts, sorting, number text and catalog messages are also covered. The helper run starts a
 * Runnable in a new thread of a group, joins it and rethrows anything it threw, so values written
 * into shared arrays can be read after it returns. Each home() call writes a sree.properties file
 * into a fresh temporary folder for a thread to load with setConfigurationHome.
 */
package fendato.report;

import static org.junit.Assert.*;

import fendato.report.filter.DateComparer;
import fendato.report.filter.DateTimeComparer;
import fendato.report.filter.DefaultComparer;
import fendato.report.filter.TimeComparer;
import fendato.report.internal.KeyRing;
import fendato.util.GroupedThread;
import fendato.util.Tool;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.*;
import org.junit.rules.TemporaryFolder;

/**
 * The foundation: ReportEnv and ReportLog kept per KeyRing key, and the
 * rules of Common and Tool (line styles, formats, fonts, sorting).
 */
public class FoundationTest {
   /**
    * Gives each test new folders, which are deleted after it; home() makes its configuration homes
    * here.
    */
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   @Test
   public void propertiesAreKeptApartPerKey() throws Exception {
      // Home a sets color to red and home b sets it to blue, so each group's reads show which file
      // it sees.
      final File homeA = home("a", "color=red\nlog.detail.level=3\n");
      final File homeB = home("b", "color=blue\n");
      final ThreadGroup groupA = new ThreadGroup("a");
      // Slots filled by worker threads; run joins each thread before returning, so reading them
      // afterwards sees the writes.
      final String[] seen = new String[6];

      // Group a loads home a and sets size to "$(color)-10"; seen[3] expects "red-10", so the
      // reference is resolved against group a's color when read.
      run(groupA, new Runnable() {
         public void run() {
            ReportEnv.setConfigurationHome(homeA.getPath());
            seen[0] = ReportEnv.getProperty("color");
            ReportEnv.setProperty("size", "$(color)-10");
         }
      });
      // Group b gets its own key: color comes from home b and size is null, because size was set
      // only under group a.
      run(new ThreadGroup("b"), new Runnable() {
         public void run() {
            ReportEnv.setConfigurationHome(homeB.getPath());
            seen[1] = ReportEnv.getProperty("color");
            seen[2] = ReportEnv.getProperty("size");
         }
      });
      // a thread of a subgroup, and the threads it makes, keep the key
      run(new ThreadGroup(groupA, "a1"), new Runnable() {
         public void run() {
            seen[3] = ReportEnv.getProperty("size");
            // Started from the subgroup's thread, this thread is expected to read group a's color
            // (seen[4] is "red").
            GroupedThread child = new GroupedThread(new Runnable() {
               public void run() {
                  seen[4] = ReportEnv.getProperty("color");
               }
            });
            child.start();

            try {
               // Joining makes sure seen[4] is written before run returns; an interrupt is
               // ignored.
               child.join();
            }
            catch(InterruptedException ex) {
            }
         }
      });
      // this thread works for group a for a while
      Tool.invokeThread(groupA, new Runnable() {
         public void run() {
            // The expected value is homeA/red, so the property's value is turned into a path under
            // group a's configuration home.
            seen[5] = ReportEnv.getPath("color", "x");
         }
      });

      assertEquals("red", seen[0]);
      assertEquals("blue", seen[1]);
      assertNull(seen[2]);
      assertEquals("red-10", seen[3]);
      assertEquals("red", seen[4]);
      assertEquals(new File(homeA, "red").getPath(), seen[5]);
      // The test's own thread loaded neither home, so color is null here and its key differs from
      // group a's.
      assertNull(ReportEnv.getProperty("color"));
      assertNotSame(KeyRing.getKey(), keyOf(groupA));
   }

   @Test
   public void logWritesMessagesAtItsLevels() throws Exception {
      // With detail level 3, the asserts expect INFO to be hidden while WARNING and errors are
      // shown.
      final File homeA = home("log", "log.detail.level=3\n");
      final String[] out = new String[1];

      run(new ThreadGroup("log"), new Runnable() {
         public void run() {
            ReportEnv.setConfigurationHome(homeA.getPath());
            // System.err is swapped for an autoflushing buffer so the log output can be read; the
            // finally block restores it even if printing throws.
            PrintStream err = System.err;
            ByteArrayOutputStream buf = new ByteArrayOutputStream();

            System.setErr(new PrintStream(buf, true));

            try {
               ReportLog.print("hidden info", ReportLog.INFO);
               ReportLog.print("shown warning", ReportLog.WARNING);
               ReportLog.print(new Exception("shown error"));
               // After lowering the threshold to DEBUG, the timing print with a start time is
               // expected to appear tagged [DEBUG].
               ReportLog.setThreshold(ReportLog.DEBUG);
               ReportLog.print("task", System.currentTimeMillis());
            }
            finally {
               System.setErr(err);
            }

            // Read after System.err is restored, so nothing more is written into the buffer.
            out[0] = buf.toString();
         }
      });

      // Passing the whole output as the message shows it when an assert fails.
      assertFalse(out[0], out[0].contains("hidden info"));
      assertTrue(out[0], out[0].contains("[WARNING]"));
      assertTrue(out[0], out[0].contains("shown warning"));
      assertTrue(out[0], out[0].contains("[ERROR]"));
      assertTrue(out[0], out[0].contains("shown error"));
      assertTrue(out[0], out[0].contains("[DEBUG]"));
      assertTrue(out[0], out[0].contains("Task {task} completed in"));
   }

   @Test
   public void lineStylesHaveTheirWidthsAndNames() {
      // Parallel arrays: widths[i] is the width of names[i], e.g. DOUBLE_LINE is 3, the same as
      // THICK_LINE.
      String[] names = {"ULTRA_THIN_LINE", "THIN_THIN_LINE", "THIN_LINE",
         "MEDIUM_LINE", "THICK_LINE", "DOUBLE_LINE", "RAISED_3D", "LOWERED_3D",
         "DOUBLE_3D_RAISED", "DOUBLE_3D_LOWERED", "DOT_LINE", "DASH_LINE",
         "MEDIUM_DASH", "LARGE_DASH"};
      float[] widths = {0.25f, 0.5f, 1, 2, 3, 3, 2, 2, 3, 3, 1, 1, 1, 1};

      // Each name must map to a constant and back to the same name, and that constant must have
      // its width exactly (delta 0).
      for(int i = 0; i < names.length; i++) {
         int style = Tool.getStyleConstantsFromString(names[i]);

         assertEquals(names[i], names[i], Tool.getLineStyleName(style));
         assertEquals(names[i], widths[i], Common.getLineWidth(style), 0);
      }

      // Names outside the line styles, from chart and alignment constants, map too.
      assertEquals(StyleConstants.DOUBLE_LINE,
                   Tool.getStyleConstantsFromString("DOUBLE_LINE"));
      assertEquals(StyleConstants.CHART_WATERFALL,
                   Tool.getStyleConstantsFromString("CHART_WATERFALL"));
      assertEquals(StyleConstants.V_BASELINE,
                   Tool.getStyleConstantsFromString("V_BASELINE"));
   }

   @Test
   public void linesCoverTheirWidthBelowAndRightOfThePosition() {
      // A white 20 x 20 image is drawn on in black; rows[y] records whether pixel (2, y) is black.
      BufferedImage img = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
      Graphics2D g = img.createGraphics();

      g.setColor(Color.white);
      g.fillRect(0, 0, 20, 20);
      g.setColor(Color.black);
      // MEDIUM_LINE at y 5 must blacken rows 5 and 6 only, and DOUBLE_LINE at 10 rows 10 and 12
      // with 11 and 13 white; a line grows down from its position, and a double line has a gap.
      // NO_BORDER at 16 must draw nothing.
      Common.drawHLine(g, 5, 0, 20, StyleConstants.MEDIUM_LINE, 0, 0);
      Common.drawHLine(g, 10, 0, 20, StyleConstants.DOUBLE_LINE, 0, 0);
      Common.drawVLine(g, 15, 0, 4, StyleConstants.THIN_LINE, 0, 0);
      Common.drawHLine(g, 16, 0, 20, StyleConstants.NO_BORDER, 0, 0);
      g.dispose();

      boolean[] rows = new boolean[20];

      for(int y = 0; y < 20; y++) {
         // The mask drops the alpha byte that getRGB returns, so black compares as 0.
         rows[y] = (img.getRGB(2, y) & 0xFFFFFF) == 0;
      }

      assertFalse(rows[4]);
      assertTrue(rows[5]);
      assertTrue(rows[6]);
      assertFalse(rows[7]);
      assertTrue(rows[10]);
      assertFalse(rows[11]);
      assertTrue(rows[12]);
      assertFalse(rows[13]);
      assertFalse(rows[16]);
      // The THIN_LINE at x 15 must cover column 15 only, not 14 or 16.
      assertEquals(0, img.getRGB(15, 2) & 0xFFFFFF);
      assertEquals(0xFFFFFF, img.getRGB(16, 2) & 0xFFFFFF);
      assertEquals(0xFFFFFF, img.getRGB(14, 2) & 0xFFFFFF);
   }

   @Test
   public void textIsBrokenIntoLinesThatFitAndPlacedByTheAlignment() {
      // The width is that of "aaa bbb" plus one, so "aaa bbb" fits but "aaa bbb ccc" doesn't.
      Font font = new Font("Dialog", Font.PLAIN, 12);
      java.awt.FontMetrics fm = Common.getFontMetrics(font);
      String text = "aaa bbb ccc\nd abcdefghij";
      float width = Common.stringWidth("aaa bbb", font, fm) + 1;
      fendato.report.internal.Bounds area =
         new fendato.report.internal.Bounds(10, 20, width, 100);
      fendato.report.internal.Bounds used = new fendato.report.internal.Bounds();
      java.util.Vector places = new java.util.Vector();
      // Lines are wrapped, placed at the right and bottom with 2 units between lines. used
      // receives the total size and places one Bounds per line. The result holds int[] {start,
      // end} offsets into text.
      java.util.Vector lines = Common.processText(text, area,
         StyleConstants.H_RIGHT | StyleConstants.V_BOTTOM, true, font, used,
         places, 2, fm);
      StringBuffer buf = new StringBuffer();

      for(int i = 0; i < lines.size(); i++) {
         int[] line = (int[]) lines.elementAt(i);

         // Joins the lines with '|' and checks each one fits the area width.
         buf.append(text.substring(line[0], line[1])).append('|');
         assertTrue(Common.stringWidth(text.substring(line[0], line[1]), font,
                                       fm) <= width);
      }

      // a word wider than the area is broken where it stops fitting
      String broken = buf.substring("aaa bbb|ccc|d|".length());

      // The newline forces a break after "ccc", so "d" stands alone before the long word.
      assertTrue(buf.toString(), buf.toString().startsWith("aaa bbb|ccc|d|"));
      assertEquals("abcdefghij", broken.replace("|", ""));
      // A '|' before the trailing one means the word is split over at least two lines.
      assertTrue(broken, broken.indexOf('|') < broken.length() - 1);

      float lh = Common.getHeight(font, fm);
      fendato.report.internal.Bounds last =
         (fendato.report.internal.Bounds) places.lastElement();

      int n = lines.size();

      // The height is n lines plus n - 1 gaps: with n = 5 and a line height of 15 that is 75 + 8 =
      // 83.
      assertEquals(n * lh + (n - 1) * 2, used.height, 0.01);
      // Bottom alignment puts the last line at area.y + height - lh = 120 - lh; right alignment
      // ends it at area.x + width.
      assertEquals(120 - lh, last.y, 0.01);
      assertEquals(10 + width, last.x + last.width, 0.01);

      // not wrapped, a line is as long as its paragraph
      lines = Common.processText(text, area, 0, false, font, used,
                                 new java.util.Vector(), 0, fm);
      assertEquals(2, lines.size());
   }

   @Test
   public void pagedTableRowsGoToAFileAndComeBack() throws Exception {
      // The static threshold is set to 5 by reflection so that 40 rows exceed it; the finally
      // block restores it because other tests share it.
      java.lang.reflect.Field threshold =
         fendato.report.lens.PagedTableLens.class.getDeclaredField("threshold");

      threshold.setAccessible(true);
      int old = threshold.getInt(null);
      threshold.setInt(null, 5);

      // An empty configuration home; the lens's cache directory is expected under it.
      final File home = home("paged", "");
      final String[] seen = new String[2];

      try {
         run(new ThreadGroup("paged"), new Runnable() {
            public void run() {
               ReportEnv.setConfigurationHome(home.getPath());
               // The anonymous subclass gives the lens three columns.
               fendato.report.lens.PagedTableLens lens =
                  new fendato.report.lens.PagedTableLens() {
                     public int getColCount() {
                        return 3;
                     }
                  };

               // Every third row has a null in column 1 so the round trip is checked for nulls;
               // column 2 is a Date of i seconds.
               for(int i = 0; i < 40; i++) {
                  lens.addRow(new Object[] {"row" + i,
                     (i % 3 == 0) ? null : new Integer(i), new Date(i * 1000L)});
               }

               lens.complete();

               // Yields until the lens reports no pending rows, so the cache folder is counted
               // only after that.
               while(lens.getPendingRows() != 0) {
                  Thread.yield();
               }

               // Exactly one cache file is expected.
               seen[0] = "" + new File(home, "cache").list().length;
               StringBuffer buf = new StringBuffer();

               // moreRows(i) ends the loop, so every row is read back, through the cache.
               for(int i = 0; lens.moreRows(i); i++) {
                  buf.append(lens.getObject(i, 0)).append(lens.getObject(i, 1))
                     .append(((Date) lens.getObject(i, 2)).getTime() / 1000)
                     .append(',');
               }

               seen[1] = buf.toString();
            }
         });
      }
      finally {
         threshold.setInt(null, old);
      }

      StringBuffer expected = new StringBuffer();

      // Builds the same text: a null String appends "null" just as the null cell does, so row 3
      // gives "row3null3,".
      for(int i = 0; i < 40; i++) {
         expected.append("row" + i).append((i % 3 == 0) ? null : "" + i)
            .append(i).append(',');
      }

      assertEquals("1", seen[0]);
      assertEquals(expected.toString(), seen[1]);
   }

   @Test
   public void flatChartsGiveEachValueItsOwnItem() {
      // The first constructor argument is 1 for one and 2 for two; the asserts show when a chart
      // counts as flat for each.
      fendato.report.lens.DefaultChartLens one =
         new fendato.report.lens.DefaultChartLens(1, 4);
      fendato.report.lens.DefaultChartLens two =
         new fendato.report.lens.DefaultChartLens(2, 4);
      fendato.report.chart.ChartDescriptor desc =
         new fendato.report.chart.ChartDescriptor();

      desc.setChartStyle(StyleConstants.CHART_BAR);
      // A bar chart is flat only with bar-as-one-dataset set and a single dataset; a bubble or pie
      // chart with two is flat, and a line chart is not.
      assertFalse(Common.isFlatDatasetChart(one, desc));
      desc.getPlotDescriptor().setBarAsOneDataset(true);
      assertTrue(Common.isFlatDatasetChart(one, desc));
      assertFalse(Common.isFlatDatasetChart(two, desc));
      // one bubble series is two datasets
      desc.setChartStyle(StyleConstants.CHART_BUBBLE);
      assertTrue(Common.isFlatDatasetChart(two, desc));
      desc.setChartStyle(StyleConstants.CHART_LINE);
      assertFalse(Common.isFlatDatasetChart(one, desc));
      desc.setChartStyle(StyleConstants.CHART_PIE);
      assertTrue(Common.isFlatDatasetChart(two, desc));
   }

   @Test
   public void aReportIsPrintedAPageOfThePrintJobAPage() {
      // A sheet with one text element is printed into PagesJob, which returns the 612 x 792 page
      // size: 8.5 by 11 inches at 72 per inch.
      StyleSheet sheet = new StyleSheet();

      sheet.addElement(new fendato.report.internal.TextElementDef(sheet,
                                                                  "Hello"));

      PagesJob job = new PagesJob();
      java.awt.Dimension size = Common.print(sheet, null, null, job);

      assertEquals(new java.awt.Dimension(612, 792), size);
      // The job must be ended, with one page that has something drawn on it.
      assertTrue(job.ended);
      assertEquals(1, job.pages.size());
      assertTrue("text printed", inked((BufferedImage) job.pages.elementAt(0)));

      // of the pages laid out, only those of the range
      java.util.Vector pages = new java.util.Vector();

      for(int i = 0; i < 3; i++) {
         pages.addElement(new StylePage(new java.awt.Dimension(612, 792)));
      }

      job = new PagesJob();
      // With no sheet, the three laid-out pages are printed for the range {1, 2}, which yields two
      // pages.
      Common.print(null, pages.elements(), new int[] {1, 2}, job);
      assertEquals(2, job.pages.size());
   }

   @Test
   public void formatsAreStoredAsTypeAndPattern() {
      // A decimal, a date and a message format are each stored as a type and a pattern and rebuilt
      // into an equal Format.
      Format[] fmts = {new DecimalFormat("#,##0.00"),
                       new SimpleDateFormat("yyyy-MM-dd HH:mm"),
                       new java.text.MessageFormat("{0} items")};

      for(int i = 0; i < fmts.length; i++) {
         Format fmt = Common.getFormat(Common.getFormatType(fmts[i]),
                                       Common.getFormatPattern(fmts[i]));

         assertEquals(fmts[i], fmt);
      }

      assertEquals(new DecimalFormat("0.0"),
                   Common.getFormat(Common.DECIMALFORMAT, "0.0"));
      // An unknown type name yields null.
      assertNull(Common.getFormat("NoSuchFormat", "0"));
   }

   @Test
   public void imagesAreWrittenInTheirTypeAndReadBack() throws Exception {
      // A 3 x 2 red image is written as PNG by default (first byte 0x89) and as JPEG when named
      // (FF D8).
      java.awt.Image img = Common.createImage(3, 2);
      java.awt.Graphics g = img.getGraphics();

      g.setColor(Color.red);
      g.fillRect(0, 0, 3, 2);
      g.dispose();

      ByteArrayOutputStream png = new ByteArrayOutputStream();
      ByteArrayOutputStream jpeg = new ByteArrayOutputStream();

      Common.writeImage(img, png);
      Common.writeImage(img, jpeg, "jpeg");

      // Only the PNG is read back, since PNG is lossless and the red value can be compared
      // exactly.
      BufferedImage back = (BufferedImage) Common.getImage(
         new java.io.ByteArrayInputStream(png.toByteArray()));

      assertEquals(3, back.getWidth());
      assertEquals(2, back.getHeight());
      assertEquals(0xFF0000, back.getRGB(1, 1) & 0xFFFFFF);
      assertEquals(0x89, png.toByteArray()[0] & 0xFF); // PNG signature
      assertEquals(0xFF, jpeg.toByteArray()[0] & 0xFF); // JPEG SOI
      assertEquals(0xD8, jpeg.toByteArray()[1] & 0xFF);
      // A missing image path yields null.
      assertNull(Common.getImage(null, "/no/such/image.gif"));
   }

   @Test
   public void fontsAreStoredAsTextWithTheirExtraStyles() {
      // The style mixes AWT BOLD with the extra flags UNDERLINE and ALLCAPS and has a DOUBLE_LINE
      // underline; all must survive toString and decode.
      StyleFont font = new StyleFont("Serif",
         Font.BOLD | StyleFont.UNDERLINE | StyleFont.ALLCAPS, 10,
         StyleConstants.DOUBLE_LINE);
      Font font2 = StyleFont.decode(StyleFont.toString(font));

      assertEquals(font, font2);
      assertEquals(StyleConstants.DOUBLE_LINE,
                   ((StyleFont) font2).getUnderlineStyle());
      assertTrue(font2.isBold());
      assertEquals(Font.BOLD | StyleFont.UNDERLINE | StyleFont.ALLCAPS,
                   font2.getStyle());

      // A plain AWT font keeps its name, style and size over the round trip.
      Font plain = StyleFont.decode(StyleFont.toString(new Font("Sans-Serif",
                                                                Font.ITALIC, 12)));

      assertEquals("Sans-Serif", plain.getName());
      assertEquals(Font.ITALIC, plain.getStyle());
      assertEquals(12, plain.getSize());
   }

   @Test
   public void sortingUsesTheComparers() throws Exception {
      // every caller passes true for ascending order (see PaintableContainer)
      Object[] data = {new Integer(10), "b", null, new Double(2.5), "a",
                       new Integer(-1)};

      // Sorting indices 0 to 2 turns {10, "b", null} into {null, 10, "b"}: the range includes
      // index 2 and null comes first.
      Tool.qsort(data, 0, 2, true, new DefaultComparer());
      assertArrayEquals(new Object[] {null, new Integer(10), "b"},
                        new Object[] {data[0], data[1], data[2]});

      Object[] nums = {new Integer(10), new Double(2.5), new Integer(-1),
                       new Long(3)};

      // Mixed Number types are ordered by value, -1 < 2.5 < 3 < 10, and false reverses the order.
      Tool.qsort(nums, true);
      assertArrayEquals(new Object[] {new Integer(-1), new Double(2.5),
                                      new Long(3), new Integer(10)}, nums);
      Tool.qsort(nums, false);
      assertArrayEquals(new Object[] {new Integer(10), new Long(3),
                                      new Double(2.5), new Integer(-1)}, nums);

      SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
      Date morning = fmt.parse("2020-03-04 08:00");

      // Strings are parsed with fmt. DateComparer compares days only (08:00 and 23:00 of one day
      // are equal), TimeComparer times of day only (08:00 > 07:00 despite 1999), and
      // DateTimeComparer both.
      assertEquals(0, new DateComparer(fmt).compare(morning, "2020-03-04 23:00"));
      assertTrue(new DateComparer(fmt).compare(morning, "2020-03-05 01:00") < 0);
      assertTrue(new TimeComparer(fmt).compare(morning, "1999-01-01 07:00") > 0);
      assertTrue(new DateTimeComparer(fmt).compare(morning, "2020-03-04 23:00") < 0);
      // what the format can't read is compared as text
      assertTrue(new DateComparer(fmt).compare("x", "y") < 0);
   }

   @Test
   public void numbersInScientificNotationAreWrittenOut() {
      // Doubles are written without an exponent: -1.5E-5 becomes "-0.000015" and -1.2345E7 becomes
      // "-12345000".
      assertEquals("-0.000015", Tool.toString(-1.5E-5));
      assertEquals("-12345000", Tool.toString(-1.2345E7));
   }

   @Test
   public void messagesAreLocalizedWhereTheCatalogHasThem() {
      // The default locale is global to the JVM, so it is saved and restored in finally.
      java.util.Locale locale = java.util.Locale.getDefault();

      try {
         java.util.Locale.setDefault(java.util.Locale.FRENCH);
         // French has "Printing" but not "Cancel", and German has neither; a missing message comes
         // back as its key.
         assertEquals("Impression", fendato.util.Catalog.getString("Printing"));
         assertEquals("Cancel", fendato.util.Catalog.getString("Cancel"));
         java.util.Locale.setDefault(java.util.Locale.GERMAN);
         assertEquals("Printing", fendato.util.Catalog.getString("Printing"));
      }
      finally {
         java.util.Locale.setDefault(locale);
      }
   }

   /**
    * A print job that paints its pages on images.
    */
   private static class PagesJob extends java.awt.PrintJob {
      /**
       * Each call makes a white 612 x 792 page, records it in pages and returns its graphics set
       * to black, so every printed page can be inspected.
       */
      public java.awt.Graphics getGraphics() {
         BufferedImage page = new BufferedImage(612, 792,
                                                BufferedImage.TYPE_INT_RGB);
         Graphics2D g = page.createGraphics();

         g.setColor(Color.white);
         g.fillRect(0, 0, 612, 792);
         g.setColor(Color.black);
         pages.addElement(page);
         return g;
      }

      /**
       * Matches the page images and the 72 per inch resolution, one unit per pixel.
       */
      public java.awt.Dimension getPageDimension() {
         return new java.awt.Dimension(612, 792);
      }

      public int getPageResolution() {
         return 72;
      }

      public boolean lastPageFirst() {
         return false;
      }

      /**
       * Recorded so the print test can check that the job was ended.
       */
      public void end() {
         ended = true;
      }

      /**
       * Read by the test after Common.print returns on the same thread.
       */
      java.util.Vector pages = new java.util.Vector();
      boolean ended = false;
   }

   /**
    * Returns true at the first pixel that isn't pure white, scanning column by column.
    */
   private static boolean inked(BufferedImage img) {
      for(int x = 0; x < img.getWidth(); x++) {
         for(int y = 0; y < img.getHeight(); y++) {
            if((img.getRGB(x, y) & 0xFFFFFF) != 0xFFFFFF) {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * newFolder fails if the name already exists in this test's folder, so each name is used once
    * per test.
    */
   private File home(String name, String props) throws Exception {
      File dir = tmp.newFolder(name);
      FileWriter out = new FileWriter(new File(dir, "sree.properties"));

      out.write(props);
      out.close();
      return dir;
   }

   /**
    * Reads the key from inside a thread of the group, to compare it with another thread's key.
    */
   private static Object keyOf(ThreadGroup group) throws Exception {
      final Object[] key = new Object[1];

      run(group, new Runnable() {
         public void run() {
            key[0] = KeyRing.getKey();
         }
      });

      return key[0];
   }

   private static void run(ThreadGroup group, Runnable runner)
      throws Exception
   {
      // A one-slot array lets the inner Runnable hand the failure back to this thread.
      final Throwable[] error = new Throwable[1];
      final Runnable target = runner;
      Thread thread = new Thread(group, new Runnable() {
         public void run() {
            try {
               target.run();
            }
            catch(Throwable ex) {
               error[0] = ex;
            }
         }
      });

      // Joining first makes sure error[0] is set before it is checked.
      thread.start();
      thread.join();

      // Errors, including failed asserts inside the Runnable, are rethrown as they are and
      // anything else is wrapped, so a failure on the worker fails the test.
      if(error[0] instanceof Error) {
         throw (Error) error[0];
      }
      else if(error[0] != null) {
         throw new Exception(error[0]);
      }
   }
}
