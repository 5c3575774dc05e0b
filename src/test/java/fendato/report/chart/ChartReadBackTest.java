package fendato.report.chart;

import fendato.report.ChartElement;
import fendato.report.ReportSheet;
import fendato.report.internal.ChartElementDef;
import fendato.report.internal.ElementIterator;
import fendato.report.io.Builder;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Charts of templates read with Builder: written as a laid-out report and
 * read back, and painted with their line widths and secondary title.
 */
public class ChartReadBackTest {
   /**
    * Read a template of the writers' test data.
    */
   private static ReportSheet read(String name) throws Exception {
      // The path is absolute, so the templates come from the writers' test data and not from this
      // class's package.
      return Builder.getBuilder(Builder.TEMPLATE, ChartReadBackTest.class.
         getResourceAsStream("/fendato/report/writers/" + name)).read(".");
   }

   /**
    * The charts of a report by ID.
    */
   private static Hashtable charts(ReportSheet sheet) {
      Hashtable charts = new Hashtable();

      for(Enumeration e = ElementIterator.elements(sheet); e.hasMoreElements();) {
         Object elem = e.nextElement();

         if(elem instanceof ChartElement) {
            // Keyed by ID: charts sharing an ID replace each other, and a null ID throws in
            // Hashtable.put.
            charts.put(((ChartElement) elem).getID(), elem);
         }
      }

      return charts;
   }

   /**
    * Paint a chart, 300 by 200 pixels.
    */
   private static BufferedImage paint(ChartElementDef chart) {
      BufferedImage img = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
      Graphics2D g = img.createGraphics();

      g.setColor(java.awt.Color.white);
      g.fillRect(0, 0, 300, 200);
      g.setColor(java.awt.Color.black);
      chart.getPainter().paint(g, 0, 0, 300, 200);
      g.dispose();
      return img;
   }

   private static int inked(BufferedImage img) {
      int n = 0;

      for(int y = 0; y < img.getHeight(); y++) {
         for(int x = 0; x < img.getWidth(); x++) {
            // Alpha is masked off; every pixel that is not pure white counts as ink.
            n += ((img.getRGB(x, y) & 0xffffff) != 0xffffff) ? 1 : 0;
         }
      }

      return n;
   }

   /**
    * Both images are 300 by 200, since paint always makes that size.
    */
   private static boolean same(BufferedImage a, BufferedImage b) {
      for(int y = 0; y < a.getHeight(); y++) {
         for(int x = 0; x < a.getWidth(); x++) {
            if(a.getRGB(x, y) != b.getRGB(x, y)) {
               return false;
            }
         }
      }

      return true;
   }

   /**
    * A chart of each style written as REPORT and read back keeps its style
    * and is painted the same.
    */
   @Test
   public void chartsReadBackFromLaidOutReport() throws Exception {
      ReportSheet sheet = read("chart-styles.srt");
      ByteArrayOutputStream out = new ByteArrayOutputStream();

      Builder.getBuilder(Builder.REPORT, out).write(sheet);

      ReportSheet back = Builder.getBuilder(Builder.REPORT,
         new ByteArrayInputStream(out.toByteArray())).read(".");
      Hashtable written = charts(sheet);
      Hashtable read = charts(back);

      // A chart missing after the read makes read.get return null, and the cast chart2 then fails
      // below.
      assertEquals(written.size(), read.size());

      for(Enumeration e = written.keys(); e.hasMoreElements();) {
         String id = (String) e.nextElement();
         ChartElementDef chart = (ChartElementDef) written.get(id);
         ChartElementDef chart2 = (ChartElementDef) read.get(id);

         assertEquals(id, chart.getStyle(), chart2.getStyle());
         assertTrue(id, same(paint(chart), paint(chart2)));
      }
   }

   /**
    * Curve, inverted curve and ribbon charts are drawn with their line
    * width; the secondary title is drawn when the secondary axis starts at
    * the first dataset.
    */
   @Test
   public void lineWidthAndSecondaryTitle() throws Exception {
      Hashtable charts = charts(read("chart-lines.srt"));
      String[] ids = {"Curve", "InvCurve", "Ribbon"};

      for(int i = 0; i < ids.length; i++) {
         ChartElementDef chart = (ChartElementDef) charts.get(ids[i]);
         int wide = inked(paint(chart));

         // The chart is changed in place: dataset 0 gets width 1. The template's width must ink
         // over 200 pixels more than that.
         chart.getChartDescriptor().getPlotDescriptor().setLineWidth(0, 1);
         assertTrue(ids[i], wide > inked(paint(chart)) + 200);
      }

      ChartElementDef chart = (ChartElementDef) charts.get("Second");
      BufferedImage titled = paint(chart);

      // The image must change when the title is removed, which shows the title was drawn.
      chart.getChartDescriptor().setSecondaryYTitle(null);
      assertFalse(same(titled, paint(chart)));
   }
}
