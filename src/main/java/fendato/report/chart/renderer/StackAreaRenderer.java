/*
 * Draws a stacked area chart. Each dataset's values are added onto a running total per sample, and
 * the dataset's area is the band between the previous dataset's top line and its own. The lowest
 * dataset's band runs down to the baseline instead. Each polygon is filled in order and can be
 * outlined; labels are collected and drawn last, and trendlines are then drawn from the final
 * totals. Every dataset in the group shares the secondary-axis choice made for the first one.
 */
package fendato.report.chart.renderer;

import fendato.report.ChartLens;
import fendato.report.Common;
import fendato.report.chart.CoordTranslator;
import fendato.report.chart.PlotDescriptor;
import fendato.report.chart.internal.ChartUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.util.ArrayList;

import javax.vecmath.Point2d;

/**
 * StackAreaRenderer, the stacked renderer for the area chart.
 */
public class StackAreaRenderer extends StackRenderer
   implements ScalarCoordRenderer
{
   /**
    * Paint data onto the graph.
    */
   @Override
   public int paint(Graphics g, int idx) {
      PlotDescriptor plot = getChartDescriptor().getPlotDescriptor();
      ChartLens lens = getChartLens();
      CoordTranslator trans = getCoordTranslator();
      int num = getDatasetCount(idx);
      Point p;
      int by = getYOrigin();
      boolean secondary =
         getChartDescriptor().getCoordDescriptor().getFirstDatasetOfSecondaryAxis() >= 0 &&
            idx >= getChartDescriptor().getCoordDescriptor().getFirstDatasetOfSecondaryAxis();
      Color oc = g.getColor(); // save original color before we started
      ArrayList labels = new ArrayList(); // labels are drawn after all areas

      // points of the previous dataset
      ArrayList pdata = new ArrayList();
      ArrayList cdata;
      // Running totals per sample across datasets. For values A=[2,3] and then B=[1,4], it holds
      // [2,3] while A is drawn and [3,7] while B is drawn.
      double[] data1 = new double[dsize];

      for(int i = idx; i < idx + num; i++) {
         Polygon shape = new Polygon();
         cdata = new ArrayList();

         for(int j = 1; j < dsize; j++) {
            Number prev = (Number) lens.getData(i, j - 1);
            Number val2 = (Number) lens.getData(i, j);
            float sx, sy, ex, ey;

            // Sample 0 is only ever a segment start, so its value is added once, on the first
            // segment; every other sample is added as a segment end.
            if(j == 1 && prev != null) {
               data1[j - 1] += prev.doubleValue();
            }

            if(val2 != null) {
               data1[j] += val2.doubleValue();
            }

            // the lowest dataset uses its own values
            if(i == idx) {
               sy = trans.translateY(prev, secondary).floatValue();
               ey = trans.translateY(val2, secondary).floatValue();
            }
            else { // stack data points on top of each other
               p = (Point) pdata.get(j - 1);
               // Upper datasets are placed at the running total, so the top of each band is the
               // sum of that dataset and every dataset below it.
               sy = trans.translateY(new Double(data1[j - 1]), secondary).floatValue();
               p = (Point) pdata.get(j);
               ey = trans.translateY(new Double(data1[j]), secondary).floatValue();
            }
            sx = trans.translateX(new Integer(j - 1)).floatValue();
            ex = trans.translateX(new Integer(j)).floatValue();

            // The polygon starts at the bottom-left corner, which is the baseline for the lowest
            // dataset or the first point of the dataset below for the others.
            if(j == 1) {
               if(i == idx) {
                  shape.addPoint((int) sx, by);
               }
               else {
                  p = (Point) pdata.get(0);
                  shape.addPoint(p.x, p.y);
               }

               shape.addPoint((int) sx, (int) sy);
               // cdata records this dataset's top line, one point per sample, so it can serve as
               // the lower edge of the next dataset.
               cdata.add(new Point((int) sx, (int) sy));
            }

            shape.addPoint((int) ex, (int) ey);
            cdata.add(new Point((int) ex, (int) ey));

            // After the last top point the polygon closes along the bottom: straight down to the
            // baseline, or back along the lower dataset's points from the last down to index 1,
            // because index 0 is the starting point.
            if(j == dsize - 1) {
               if(i == idx) {
                  shape.addPoint((int) ex, by);
               }
               else {
                  for(int k = pdata.size() - 1; k > 0; k--) {
                     p = (Point) pdata.get(k);
                     shape.addPoint(p.x, p.y);
                  }
               }
            }

            // The hit region for each segment spans from the baseline up to this dataset's top,
            // even for stacked datasets.
            int[] xs = new int[] {(int) sx, (int) sx, (int) ex, (int) ex};
            int[] ys = new int[] {by, (int) sy, (int) ey, by};
            getShapeContainer().addShape(i, j, new Polygon(xs, ys, 4));
            Color fl = g.getColor();

            // Each segment labels its start, and the last one also labels its end, so each
            // non-null sample is labeled once at its stacked height.
            if(plot.isShowValue()) {
               if(prev != null) {
                  String label = getValueLabel(prev);
                  Common.getFontMetrics(getChartElement().getFont());
                  int m = plot.getValueLabelOffset();
                  labels.add(new Object[] {new Point2d(sx, sy - m), label});
               }

               if(j == dsize - 1 && val2 != null) {
                  String label = getValueLabel(val2);
                  Common.getFontMetrics(getChartElement().getFont());
                  int m = plot.getValueLabelOffset();
                  labels.add(new Object[] {new Point2d(ex, ey - m), label});
               }
            }

            g.setColor(fl);
         }

         // With fewer than two samples no points are added and the dataset is not filled.
         if(shape.npoints > 0) {
            Common.fill(g, shape, plot.getColor(i));

            if(plot.isBarBorder()) {
               Color fl = g.getColor();
               g.setColor(getChartElement().getForeground());

               // The border joins consecutive vertices only; no line is drawn from the last vertex
               // back to the first.
               for(int j = 1; j < shape.npoints; j++) {
                  g.drawLine(shape.xpoints[j - 1], shape.ypoints[j - 1],
                             shape.xpoints[j], shape.ypoints[j]);
               }

               g.setColor(fl);
            }
         }

         // This dataset's top line becomes the lower edge for the next dataset.
         pdata = cdata;
      }

      g.setColor(getChartElement().getForeground());
      g.setFont(getChartElement().getFont());

      for(int i = 0; i < labels.size(); i++) {
         Object[] arr = (Object[]) labels.get(i);
         Point2d loc = (Point2d) arr[0];
         String label = (String) arr[1];
         double rotation = plot.getValueRotation();
         // label alignment flags
         int mod = 32;

         // Same alignment rule as the other renderers: the base 32 plus 1, 4 or 2 for a negative,
         // positive or zero rotation.
         if(rotation < 0) {
            mod |= 1;
         }
         else if(rotation > 0) {
            mod |= 4;
         }
         else {
            mod |= 2;
         }

         ChartUtil.drawLabel(g, label, loc.x, loc.y, rotation, mod);
      }

      // Trendlines use the totals across the whole group, not the values of single datasets.
      paintTrendlines(g, data1);
      g.setColor(oc); // restore to original color before we started
      return idx + num;
   }

   /**
    * Set the number of visible points.
    */
   @Override
   public void setVisibleDatapoints(int size) {
      // Stores the sample count that paint iterates over; it starts at 0, so it must be set before
      // paint draws anything.
      this.dsize = size;
   }

   private int dsize = 0;
}
