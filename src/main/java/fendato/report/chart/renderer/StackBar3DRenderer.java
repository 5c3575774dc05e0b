/*
 * Draws stacked 3D bars. For each visible sample it walks the group's datasets, stacks positive
 * values upward from the baseline and negative values downward, and records each piece with its
 * dataset, sample and value. The pieces are then painted through the helper with every negative
 * piece ahead of every positive one, followed by the value labels and by trendlines built from the
 * net total of each sample. With a flat dataset layout, colors and images are chosen per sample
 * instead of per dataset.
 */
package fendato.report.chart.renderer;

import fendato.report.ChartLens;
import fendato.report.Common;
import fendato.report.chart.CoordDescriptor;
import fendato.report.chart.CoordTranslator;
import fendato.report.chart.PlotDescriptor;
import fendato.report.chart.internal.ChartUtil;
import fendato.report.internal.Util;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Vector;

import javax.vecmath.Point2d;

/**
 * StackBar3DRenderer, the stacked renderer for the 3D bar chart.
 */
public class StackBar3DRenderer extends StackRenderer
   implements ScalarCoordRenderer
{
   /**
    * Paint data onto the graph.
    */
   @Override
   public int paint(Graphics g, int idx) {
      PlotDescriptor plot = getChartDescriptor().getPlotDescriptor();
      CoordDescriptor coord = getChartDescriptor().getCoordDescriptor();
      CoordTranslator trans = getCoordTranslator();
      ChartLens lens = getChartLens();
      Rectangle bounds = getBounds();
      int num = getDatasetCount(idx);
      boolean flatDataset = Util.isFlatDatasetChart(lens, getChartDescriptor());
      Color oc = g.getColor(); // save original color before we started
      // Index 2 holds the full bar width; each bar is centered on its sample's x position, with
      // half of that width on either side.
      float[] dim = ChartUtil.calculateBarDimensions(1, dsize, getChartDescriptor(), bounds, false);
      int x_off = (int) dim[0]; // the x offset from the min
      int y_off = (int) (dim[1]); // the y offset of the axis
      float tw = dim[2]; // the total width of the bar
      float ta = dim[3];
      float mw = (tw) / 2F;
      boolean bl = plot.isBarBorder();
      int by = getYOrigin(); // baseline y offset
      double[] data1 = new double[dsize];
      ArrayList labels = new ArrayList(); // labels are drawn after all bars
      Vector clear = new Vector();

      // gather data points
      for(int j = 0; j < dsize; j++) {
         // low and high are separate running sums for negative and positive values, and tl and th
         // are the screen edges they have reached; for the values 3, -2 and 4, high goes to 3 and
         // then 7 while low is -2.
         double low = 0, high = 0;
         float tl = by, th = by;// bottom point and top point respectively

         // dig through datasets
         for(int i = idx; i < idx + num; i++) {
            // The axis test uses idx, so every dataset in the group follows the axis of the first
            // one.
            boolean secondary =
               coord.getFirstDatasetOfSecondaryAxis() >= 0 &&
               idx >= coord.getFirstDatasetOfSecondaryAxis();
            Number val2 = (Number) lens.getData(i, j);

            if(val2 != null) {
               Rectangle bar = new Rectangle(); // bar element

               // A negative piece starts at the current bottom edge and extends to the new one,
               // with its height rounded up.
               if(val2.doubleValue() < 0) {
                  low += val2.doubleValue();
                  float last = tl;

                  tl = trans.translateY(new Double(low), secondary).floatValue();
                  int height = (int) Math.ceil(tl - last);
                  bar.height = height;
                  bar.y = (int) last;
               }
               else {
                  high += val2.doubleValue();
                  float last = th;
                  // A positive piece's top is the new upper edge, and its height runs down to the
                  // previous upper edge.
                  th = trans.translateY(new Double(high), secondary).floatValue();
                  bar.y = (int) th;
                  bar.height = (int) (last - bar.y);
               }

               bar.x = (int) (trans.translateX(new Integer(j)).floatValue() - mw);
               bar.width = (int) tw;

               // make z-ordering right
               if(val2.doubleValue() < 0) {
                  clear.add(0, new BarInfo(bar, i, j, val2));
               }
               else {
                  clear.add(new BarInfo(bar, i, j, val2));
               }

               if(plot.isShowValue()) {
                  Common.getFontMetrics(
                     g.getFont());
                  String label = getValueLabel(val2);
                  Point2d pt = new Point2d();
                  pt.x = bar.x + bar.width / 2.0;

                  // The label goes in the middle of the piece; a zero value has no height, so its
                  // label sits at the piece's y.
                  if(val2.doubleValue() != 0) {
                     pt.y = bar.y + bar.height / 2.0;
                  }
                  else {
                     pt.y = bar.y;
                  }

                  labels.add(new Object[] {pt, label});
               }
            }
         }

         // Net total per sample, for example 3 - 2 + 4 = 5, which feeds the trendlines.
         data1[j] = low + high;
      }

      // paint the 3D bars in z-order
      while(!clear.isEmpty()) {
         BarInfo info = (BarInfo) clear.remove(0);
         Rectangle bar = info.rect;
         int i = info.dataset;
         int j = info.sample;
         // Every piece is registered as a hit region, including zero ones, but only nonzero pieces
         // are drawn.
         getShapeContainer().addShape(i, j, bar);

         if(info.value.doubleValue() != 0) {
            // With a flat dataset layout the image and color follow the sample index, and a
            // missing image falls back to the color.
            Object image = plot.getBarImage(flatDataset ? j : i);

            if(image == null) {
               image = plot.getColor(flatDataset ? j : i);
            }

            helper.draw3DBar(bar, trans.getDepth(), g, image, bl,
                             getChartElement().getForeground(), getShapeContainer(),
                             i, j);
         }
      }

      g.setColor(getChartElement().getForeground());
      g.setFont(getChartElement().getFont());

      for(int i = 0; i < labels.size(); i++) {
         Object[] arr = (Object[]) labels.get(i);
         Point2d loc = (Point2d) arr[0];
         String label = (String) arr[1];
         double rotation = plot.getValueRotation();
         // label alignment flags
         int mod = 16;

         // The alignment bits here start from 16 and add 1, 4 or 2 for a negative, positive or
         // zero rotation.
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

      paintTrendlines(g, data1);
      g.setColor(oc); // restore to original color before we started
      return idx + num;
   }

   // helper class to track dataset, sample and bar position
   private class BarInfo {
      /**
       * Holds one stacked piece with its dataset, sample and value until the painting pass takes
       * it from the queue.
       */
      private BarInfo(Rectangle rect, int dataset, int sample, Number value) {
         this.rect = rect;
         this.dataset = dataset;
         this.sample = sample;
         this.value = value;
      }

      private Rectangle rect;
      private int dataset;
      private int sample;
      private Number value;
   }

   /**
    * Set the number of visible points.
    */
   @Override
   public void setVisibleDatapoints(int size) {
      this.dsize = size;
   }

   private int dsize = 0;
   /**
    * Helper that draws the 3D faces and border of each piece.
    */
   Bar3DHelper helper = new Bar3DHelper();
}
