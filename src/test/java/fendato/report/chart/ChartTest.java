package fendato.report.chart;

import fendato.report.ChartPainter;
import fendato.report.StyleSheet;
import fendato.report.internal.ChartElementDef;
import fendato.report.internal.chart50.ChartPainter50;
import fendato.report.lens.DefaultChartLens;

import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Charts drawn by ChartPainter from a DefaultChartLens: the shapes of every
 * style against the data, and the rules of scaling, stacking and trendline
 * fitting.
 */
public class ChartTest {
   private static final Number[][] DATA = {
      {3, 5, 2, 8, 6}, {4, 2, 6, 3, 7}, {6, 8, 7, 9, 10}};

   private BufferedImage image;

   /**
    * Paint the data as a chart of a style, 400 by 300 pixels.
    */
   private ChartPainter paint(int style, Number[][] data, ChartDescriptor desc) {
      String[] labels = new String[data[0].length];

      for(int i = 0; i < labels.length; i++) {
         labels[i] = "L" + i;
      }

      DefaultChartLens lens = new DefaultChartLens(labels, data);
      ChartElementDef elem = new ChartElementDef(new StyleSheet(), lens);
      desc.setChartStyle(style);
      ChartPainter painter = new ChartPainter(lens, elem, desc);
      paint(painter);
      return painter;
   }

   private void paint(ChartPainter painter) {
      image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
      Graphics2D g = image.createGraphics();
      painter.paint(g, 0, 0, 400, 300);
      g.dispose();
   }

   private ChartPainter paint(int style, Number[][] data) {
      return paint(style, data, new ChartDescriptor());
   }

   /**
    * The one shape of a data point that is of a class, or the smallest one
    * (the point marker) for Polygon when there are several.
    */
   private static Shape shape(ChartPainter painter, int ds, int idx, Class cls) {
      Shape found = null;
      Shape[] shapes = painter.getShapes(ds, idx);

      for(int i = 0; i < shapes.length; i++) {
         if(cls.isInstance(shapes[i]) && (found == null ||
            area(shapes[i].getBounds2D()) < area(found.getBounds2D())))
         {
            found = shapes[i];
         }
      }

      assertNotNull("shape of " + ds + "," + idx, found);
      return found;
   }

   private static Rectangle2D box(ChartPainter painter, int ds, int idx, Class cls) {
      return shape(painter, ds, idx, cls).getBounds2D();
   }

   private static double area(Rectangle2D r) {
      return r.getWidth() * r.getHeight();
   }

   /**
    * Area of a polygon (shoelace).
    */
   private static double area(Shape shape) {
      double sum = 0;
      double[] c = new double[6];
      List pts = new ArrayList();

      for(PathIterator it = shape.getPathIterator(null); !it.isDone(); it.next()) {
         if(it.currentSegment(c) != PathIterator.SEG_CLOSE) {
            pts.add(new double[] {c[0], c[1]});
         }
      }

      for(int i = 0; i < pts.size(); i++) {
         double[] p = (double[]) pts.get(i);
         double[] q = (double[]) pts.get((i + 1) % pts.size());
         sum += p[0] * q[1] - q[0] * p[1];
      }

      return Math.abs(sum) / 2;
   }

   /**
    * Check that y = a + b * x holds for all points within tol pixels, and
    * return {a, b}.
    */
   private static double[] linear(String msg, double[] x, double[] y, double tol) {
      double n = x.length, sx = 0, sy = 0, sxx = 0, sxy = 0;

      for(int i = 0; i < x.length; i++) {
         sx += x[i];
         sy += y[i];
         sxx += x[i] * x[i];
         sxy += x[i] * y[i];
      }

      double b = (n * sxy - sx * sy) / (n * sxx - sx * sx);
      double a = (sy - b * sx) / n;

      for(int i = 0; i < x.length; i++) {
         assertEquals(msg + " point " + i, a + b * x[i], y[i], tol);
      }

      assertTrue(msg + " slope", Math.abs(b) > 1);
      return new double[] {a, b};
   }

   /**
    * Check that y is proportional to x (a line through the origin).
    */
   private static void proportional(String msg, double[] x, double[] y, double tol) {
      assertEquals(msg + " at 0", 0, linear(msg, x, y, tol)[0], tol);
   }

   private static double[] values(Number[][] data, int ds) {
      double[] v = new double[data[ds].length];

      for(int i = 0; i < v.length; i++) {
         v[i] = data[ds][i].doubleValue();
      }

      return v;
   }

   private static double[] all(Number[][] data) {
      double[] v = new double[data.length * data[0].length];

      for(int i = 0; i < v.length; i++) {
         v[i] = data[i / data[0].length][i % data[0].length].doubleValue();
      }

      return v;
   }

   @Test
   public void testEveryStylePlotsTheData() {
      int[] types = ChartConfig.getChartTypes();

      assertEquals(30, types.length);

      for(int t = 0; t < types.length; t++) {
         int style = types[t];
         String name = ChartConfig.getDisplayName(style);
         int n = DATA[0].length;
         double[] v = all(DATA);
         double[] a = new double[v.length];
         double[] b = new double[v.length];
         ChartPainter p;

         switch(style) {
         case 1: case 5: case 7: case 18: case 30: // bars up from zero
            p = paint(style, DATA);

            for(int i = 0; i < v.length; i++) {
               a[i] = box(p, i / n, i % n, Rectangle.class).getHeight();
            }

            proportional(name, v, a, 1.5);
            break;
         case 2: // bars to the right
            p = paint(style, DATA);

            for(int i = 0; i < v.length; i++) {
               a[i] = box(p, i / n, i % n, Rectangle.class).getWidth();
            }

            proportional(name, v, a, 1.5);
            break;
         case 3: case 6: case 4: // stacks: each dataset starts where the one before ends
            p = paint(style, DATA);

            for(int i = 0; i < v.length; i++) {
               Rectangle2D r = box(p, i / n, i % n, Rectangle.class);
               a[i] = style == 4 ? r.getWidth() : r.getHeight();

               if(i >= n) {
                  Rectangle2D below = box(p, i / n - 1, i % n, Rectangle.class);

                  if(style == 4) {
                     assertEquals(name + " " + i, below.getMaxX(), r.getX(), 1);
                  }
                  else {
                     assertEquals(name + " " + i, below.getY(), r.getMaxY(), 1);
                  }
               }
            }

            proportional(name, v, a, 2);
            break;
         case 10: case 13: case 19: case 11: case 14: case 20: // point markers
            p = paint(style, DATA);
            boolean inverted = style == 11 || style == 14 || style == 20;

            for(int i = 0; i < v.length; i++) {
               Rectangle2D r = box(p, i / n, i % n, Polygon.class);
               assertTrue(name + " marker " + i, r.getWidth() <= 8 && r.getHeight() <= 8);
               a[i] = inverted ? r.getCenterX() : r.getCenterY();
            }

            // later datasets with an equal value move one pixel aside
            assertTrue(name, linear(name, v, a, 2.5)[1] > 0 == inverted);
            break;
         case 12: case 15: case 16: // areas: segment i-1 to i reaches the larger end
            p = paint(style, DATA);
            double[] sum = new double[n];
            int k = 0;
            a = new double[DATA.length * (n - 1)];
            b = new double[a.length];

            for(int ds = 0; ds < DATA.length; ds++) {
               double[] prev = (double[]) sum.clone();

               for(int i = 0; i < n; i++) {
                  sum[i] = (style == 16 ? prev[i] : 0) + DATA[ds][i].doubleValue();
               }

               for(int i = 1; i < n; i++, k++) {
                  a[k] = Math.max(sum[i - 1], sum[i]);
                  b[k] = box(p, ds, i, Polygon.class).getY();
               }
            }

            linear(name, a, b, 2);
            break;
         case 8: case 9: // pies: each slice takes its share of the pie
            p = paint(style, DATA);

            for(int ds = 0; ds < DATA.length; ds++) {
               double total = 0, atotal = 0;
               double[] share = values(DATA, ds);

               for(int i = 0; i < n; i++) {
                  total += share[i];
                  atotal += area(shape(p, ds, i, Polygon.class));
               }

               for(int i = 0; i < n; i++) {
                  assertEquals(name + " " + ds + "," + i, share[i] / total,
                     area(shape(p, ds, i, Polygon.class)) / atotal, 0.02);
               }
            }

            break;
         case 17: { // stock: a range from low to high
            Number[][] data = {{2, 3, 1, 5, 4}, {6, 9, 4, 8, 7}, {4, 5, 3, 8, 5}};
            p = paint(style, data);
            a = new double[n];
            b = new double[n];

            for(int i = 0; i < n; i++) {
               a[i] = data[1][i].doubleValue() - data[0][i].doubleValue();
               b[i] = box(p, 0, i, Polygon.class).getHeight() - 4;
            }

            proportional(name, a, b, 1.5);
            break;
         }
         case 26: { // candle: open, low, high, close; the body spans open to close
            Number[][] data = {{3, 5, 4, 7, 6}, {2, 3, 2, 5, 4},
                               {6, 7, 6, 9, 8}, {5, 4, 7, 6, 8}};
            p = paint(style, data);
            a = new double[n];
            b = new double[n];

            for(int i = 0; i < n; i++) {
               a[i] = Math.abs(data[0][i].doubleValue() - data[3][i].doubleValue());
               b[i] = box(p, 0, i, Rectangle.class).getHeight();
            }

            proportional(name, a, b, 1.5);
            break;
         }
         case 21: case 22: { // xy: dataset 0 holds the x values
            Number[][] data = {DATA[0], DATA[1]};
            p = paint(style, data);
            a = new double[n];
            b = new double[n];

            for(int i = 0; i < n; i++) {
               Rectangle2D r = box(p, 1, i, Polygon.class);
               a[i] = r.getCenterX();
               b[i] = r.getCenterY();
            }

            assertTrue(name, linear(name + " x", values(data, 0), a, 1.5)[1] > 0);
            assertTrue(name, linear(name + " y", values(data, 1), b, 1.5)[1] < 0);
            break;
         }
         case 23: { // bubble: y values and bubble sizes
            Number[][] data = {DATA[0], DATA[1]};
            p = paint(style, data);
            a = new double[n];
            b = new double[n];

            for(int i = 0; i < n; i++) {
               Rectangle2D r = box(p, 0, i, Ellipse2D.class);
               a[i] = r.getWidth();
               b[i] = r.getCenterY();
            }

            proportional(name + " size", values(data, 1), a, 1.5);
            linear(name + " y", values(data, 0), b, 1.5);
            break;
         }
         case 24: case 25: { // radar: the distance from the center
            p = paint(25, DATA);
            Polygon tri = (Polygon) shape(p, 0, 1, Polygon.class);
            double cx = tri.xpoints[2], cy = tri.ypoints[2];
            ChartPainter radar = style == 24 ? paint(24, DATA) : null;
            a = new double[DATA.length * (n - 2)];
            b = new double[a.length];

            // the last point also closes the radar, so it has two bands
            for(int ds = 0, k2 = 0; ds < DATA.length; ds++) {
               for(int i = 1; i < n - 1; i++, k2++) {
                  Polygon poly = (Polygon) shape(style == 24 ? radar : p, ds, i, Polygon.class);
                  // the segment band ends 2 pixels above the point
                  double x = poly.xpoints[1];
                  double y = poly.ypoints[1] + (style == 24 ? 2 : 0);
                  a[k2] = DATA[ds][i].doubleValue();
                  b[k2] = Math.sqrt((x - cx) * (x - cx) + (y - cy) * (y - cy));
               }
            }

            proportional(name, a, b, 2);
            break;
         }
         case 27: case 28: { // surface, volume: drawn, no shapes
            p = paint(style, DATA);
            int colored = 0;

            for(int x = 0; x < image.getWidth(); x++) {
               for(int y = 0; y < image.getHeight(); y++) {
                  int rgb = image.getRGB(x, y);

                  if((rgb & 0xff) > ((rgb >> 16) & 0xff) + 60) {
                     colored++;
                  }
               }
            }

            assertTrue(name + " " + colored, colored > 5000);
            assertEquals(name, 0, p.getShapes(-1, -1).length);
            break;
         }
         case 29: { // waterfall: each bar starts where the next one ends
            Number[][] data = {DATA[0]};
            p = paint(style, data);
            a = new double[n];

            for(int i = 0; i < n; i++) {
               Rectangle2D r = box(p, 0, i, Rectangle.class);
               a[i] = r.getHeight();

               if(i > 0) {
                  assertEquals(name + " " + i, r.getY(),
                     box(p, 0, i - 1, Rectangle.class).getMaxY(), 1);
               }
            }

            proportional(name, values(data, 0), a, 1.5);
            break;
         }
         default:
            fail("style not tried: " + style + " " + name);
         }
      }
   }

   /**
    * Height of the bar of dataset 0 at an index.
    */
   private double height(ChartPainter p, int idx) {
      return box(p, 0, idx, Rectangle.class).getHeight();
   }

   @Test
   public void testScaling() {
      Number[][] data = {{10, 20}};
      ChartDescriptor desc = new ChartDescriptor();

      // a maximum that is set is used as it is
      desc.getCoordDescriptor().setMaximum(new Integer(20));
      double k20 = height(paint(1, data, desc), 0);
      desc.getCoordDescriptor().setMaximum(new Integer(40));
      double k40 = height(paint(1, data, desc), 0);
      assertEquals(2, k20 / k40, 0.03);

      // a computed maximum is rounded up to the increment: 37 to 40
      double auto = height(paint(1, new Number[][] {{10, 37}}), 0);
      assertEquals(k40, auto, 1);

      // a target line widens the axis to include it
      desc = new ChartDescriptor();
      ChartTarget target = new ChartTarget();
      target.setValue(new Double(36.5));
      desc.getPlotDescriptor().addTarget(target);
      assertEquals(k40, height(paint(1, data, desc), 0), 1);

      // bars of values far from zero still start at zero
      ChartPainter p = paint(1, new Number[][] {{520, 580}});
      assertEquals(580 / 520.0, height(p, 1) / height(p, 0), 0.02);

      // a negative value hangs below the axis
      p = paint(1, new Number[][] {{-4, 8}});
      Rectangle2D neg = box(p, 0, 0, Rectangle.class);
      Rectangle2D pos = box(p, 0, 1, Rectangle.class);
      assertEquals(pos.getMaxY(), neg.getY(), 1);
      assertEquals(0.5, neg.getHeight() / pos.getHeight(), 0.03);

      // a logarithmic axis gives each power of ten the same height
      desc = new ChartDescriptor();
      desc.getCoordDescriptor().setLogarithmicYScale(true);
      p = paint(1, new Number[][] {{10, 100, 1000}}, desc);
      assertEquals(height(p, 1) - height(p, 0), height(p, 2) - height(p, 1), 1.5);
   }

   @Test
   public void testStacking() {
      // positive values stack up from the axis, negative ones down from it
      ChartPainter p = paint(3, new Number[][] {{5, -2}, {3, -4}});
      Rectangle2D up0 = box(p, 0, 0, Rectangle.class);
      Rectangle2D up1 = box(p, 1, 0, Rectangle.class);
      Rectangle2D down0 = box(p, 0, 1, Rectangle.class);
      Rectangle2D down1 = box(p, 1, 1, Rectangle.class);

      assertEquals(up0.getY(), up1.getMaxY(), 1);
      assertEquals(up0.getMaxY(), down0.getY(), 1);
      assertEquals(down0.getMaxY(), down1.getY(), 1);
      assertEquals(5 / 3.0, up0.getHeight() / up1.getHeight(), 0.05);
      assertEquals(4 / 2.0, down1.getHeight() / down0.getHeight(), 0.05);

      // the axis of a stack reaches its sum: 5 + 5 takes twice the room of 5
      Number[][] data = {{5, 1}, {5, 1}};
      double stacked = height(paint(3, data), 0);
      double plain = height(paint(1, data), 0);
      assertEquals(2, plain / stacked, 0.05);

      // a dataset of style 0 joins the stack of the one before it, a line does
      // not: the axis reaches 20, not 30
      ChartDescriptor desc = new ChartDescriptor();
      desc.setChartStyle(2, 10);
      p = paint(3, new Number[][] {{5, 1}, {5, 1}, {20, 1}}, desc);
      assertEquals(box(p, 0, 0, Rectangle.class).getY(),
                   box(p, 1, 0, Rectangle.class).getMaxY(), 1);
      assertEquals(plain / 4, box(p, 0, 0, Rectangle.class).getHeight(), 1);
   }

   /**
    * A translator that keeps the values a trendline draws through.
    */
   private static class Recorder implements CoordTranslator {
      public Number translateX(Number x) {
         xs.add(x);
         return x;
      }

      public Number translateY(Number y, boolean aux) {
         ys.add(y);
         return y;
      }

      public int getDepth() {
         return 0;
      }

      public Point2d translatePoint(double x, double y, boolean aux) {
         return new Point2d(x, y);
      }

      public Point2d translatePoint(Point3d point) {
         return new Point2d(point.x, point.y);
      }

      public double getXStart() {
         return 0;
      }

      public double getYStart() {
         return 0;
      }

      public double getZStart() {
         return 0;
      }

      List xs = new ArrayList();
      List ys = new ArrayList();
   }

   /**
    * Fit a trendline type to the points (x, y) and check every point it
    * draws through lies on f.
    */
   private static int fit(int type, double[] x, double[] y, Function f) throws Exception {
      Number[][] data = new Number[2][x.length];

      for(int i = 0; i < x.length; i++) {
         data[0][i] = new Double(x[i]);
         data[1][i] = new Double(y[i]);
      }

      Trendline line = (Trendline) ChartConfig.getTrendline(type).newInstance();
      Recorder rec = new Recorder();
      line.setChartLens(new DefaultChartLens(new String[x.length], data));
      line.setCoordTranslator(rec);
      BufferedImage img = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
      line.paint(img.createGraphics(), 0, 1, false, false);

      assertEquals(rec.xs.size(), rec.ys.size());

      for(int i = 0; i < rec.xs.size(); i++) {
         double px = ((Number) rec.xs.get(i)).doubleValue();
         double py = ((Number) rec.ys.get(i)).doubleValue();
         assertEquals(ChartConfig.getTrendlineName(type) + " at " + px, f.at(px), py,
                      1e-6 * Math.max(1, Math.abs(py)));
      }

      return rec.xs.size();
   }

   private interface Function {
      double at(double x);
   }

   @Test
   public void testTrendlineFitting() throws Exception {
      double[] x = {1, 2, 3, 4, 5};
      int[] types = ChartConfig.getTrendlineTypes();
      Function[] f = {
         new Function() { public double at(double v) { return 2 * v + 1; } },
         new Function() { public double at(double v) { return v * v - 2 * v + 3; } },
         new Function() { public double at(double v) { return v * v * v - v; } },
         new Function() { public double at(double v) { return 2 * Math.exp(0.5 * v); } },
         new Function() { public double at(double v) { return 3 + 2 * Math.log(v); } },
         new Function() { public double at(double v) { return 3 * Math.pow(v, 1.5); } }};

      assertEquals(f.length, types.length);

      for(int t = 0; t < types.length; t++) {
         double[] y = new double[x.length];

         for(int i = 0; i < x.length; i++) {
            y[i] = f[t].at(x[i]);
         }

         assertTrue(ChartConfig.getTrendlineName(types[t]), fit(types[t], x, y, f[t]) >= 2);
      }

      // points an exponential or logarithmic fit cannot take are left out of it
      assertTrue(fit(4, new double[] {1, 2, 3, 4}, new double[] {
         f[3].at(1), f[3].at(2), 0, f[3].at(4)}, f[3]) > 0);
      assertTrue(fit(5, new double[] {1, 2, 0, 4}, new double[] {
         f[4].at(1), f[4].at(2), 7, f[4].at(4)}, f[4]) > 0);

      // a cubic needs four points
      assertEquals(0, fit(3, new double[] {1, 2, 3}, new double[] {0, 6, 24}, f[2]));

      // a quadratic through x values that are all equal draws nothing
      assertEquals(0, fit(2, new double[] {5, 5, 5, 5}, new double[] {1, 2, 3, 4}, f[1]));
   }

   /**
    * A descriptor with images that are not serializable is serialized
    * without them.
    */
   @Test
   public void descriptorWithImagesIsSerialized() throws Exception {
      ChartDescriptor desc = new ChartDescriptor();
      BufferedImage img = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);

      desc.setBackgroundImage(img);
      desc.getPlotDescriptor().setBarImage(0, img);
      new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(desc);
      assertSame(img, desc.getPlotDescriptor().getBarImage(0));
   }

   @Test
   public void testPainter50DrawsThe50Styles() {
      Number[][] data = {DATA[0], DATA[1]};
      DefaultChartLens lens = new DefaultChartLens(new String[5], data);
      ChartElementDef elem = new ChartElementDef(new StyleSheet(), lens);
      ChartDescriptor desc = new ChartDescriptor();
      ChartPainter p = new ChartPainter50(lens, elem, desc);

      // a waterfall has no 5.0 code: drawn as 3D bars, front and top of each
      desc.setChartStyle(29);
      paint(p);
      assertEquals(4, p.getShapes(1, 4).length + p.getShapes(0, 4).length);
      assertEquals(29, p.getChartDescriptor().getChartStyle());

      // a ribbon is drawn as a line, with point markers
      desc.setChartStyle(12);
      paint(p);
      Rectangle2D r = box(p, 0, 0, Polygon.class);
      assertTrue(r.getWidth() <= 8 && r.getHeight() <= 8);
   }
}
