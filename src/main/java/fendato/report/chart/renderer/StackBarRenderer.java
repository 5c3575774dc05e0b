/*
 * For each category up to dsize, stacks the values of datasets start to start+length in one
 * column, growing positive values upward from the Y origin and negative values downward, each side
 * with its own running total converted to a pixel position. Each segment rectangle is registered
 * in the shape container under its dataset and category, then filled with the bar image or color
 * and optionally outlined. Value labels are collected during this pass and drawn only after all
 * bars. The net total of each category feeds paintTrendlines. dsize stays 0 until
 * setVisibleDatapoints is called, and with 0 the method paints nothing.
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

import javax.vecmath.Point2d;

public class StackBarRenderer extends StackRenderer implements ScalarCoordRenderer {
   public int paint(Graphics g, int start) {
      PlotDescriptor desc = this.getChartDescriptor().getPlotDescriptor();
      CoordDescriptor coord = getChartDescriptor().getCoordDescriptor();
      CoordTranslator translator = getCoordTranslator();
      ChartLens lens = getChartLens();
      Rectangle bounds = getBounds();
      int length = getDatasetCount(start);
      boolean flatten = Util.isFlatDatasetChart(lens, this.getChartDescriptor());
      int i;
      int j;
      Color oc = g.getColor();

      // One bar per slot is requested (first argument 1) because stacked segments share a single
      // column. Elements 0 to 3 are the bar space, cluster space, bar width and slot size.
      float[] barDims = ChartUtil.calculateBarDimensions(1, dsize,
         getChartDescriptor(), bounds, false);
      int barSpace = (int) barDims[0];
      int barClusterSpace = (int) barDims[1];
      float barWidth = barDims[2];
      float slotSize = barDims[3];

      float halfBarWidth = barWidth / 2.0f;
      boolean border = desc.isBarBorder();
      // Pixel Y of the value zero; both the positive and the negative stack start here for every
      // category.
      int zeroPosition = getYOrigin();
      double[] values = new double[dsize];
      ArrayList<Object[]> labels = new ArrayList<>();

      for(i = 0; i < dsize; i++) {
         // nm and pm are the running negative and positive sums, and npos and pos are the pixel
         // edges each stack has reached, so a negative value never moves the positive stack.
         double nm = 0;
         double pm = 0;
         float pos = zeroPosition;
         float npos = pos;

         for(j = start; j < start + length; j++) {
            boolean isSecShape = coord.getFirstDatasetOfSecondaryAxis() >= 0 &&
               start >= coord.getFirstDatasetOfSecondaryAxis();

            Number val = lens.getData(j, i);

            if(val != null) {
               double value = val.doubleValue();
               Rectangle rect = new Rectangle();

               // negative values stack downwards from the origin
               if(value < 0) {
                  // Example: values -2 then -3 give nm -2 then -5; each segment runs from the
                  // previous edge npos down to the translated new sum, so rect.y is the upper edge
                  // because screen Y grows downward.
                  nm += value;
                  float last = npos;
                  npos = translator.translateY(
                     new Double(nm), isSecShape).floatValue();
                  rect.height = (int) Math.ceil(npos - last);
                  rect.y = (int) last;
               }
               else {
                  // Example: with the origin at pixel 200 and 10 pixels per unit, values 3 then 2
                  // move pos to 170 then 150, so the second segment has y 150 and height 20.
                  pm += value;
                  float last = pos;
                  pos = translator.translateY(
                     new Double(pm), isSecShape).floatValue();
                  rect.y = (int) pos;
                  rect.height = (int) (last - rect.y);
               }

               rect.x = (int) (translator.translateX(new Integer(i)).floatValue() -
                               halfBarWidth);
               rect.width = (int)barWidth;
               getShapeContainer().addShape(j, i, rect);

               // A zero value still gets a shape and a label but leaves pos unchanged, so it gets
               // no fill or border.
               if(value != 0) {
                  // In a flattened chart images and colors are chosen per category i instead of
                  // per dataset j.
                  Object bar = desc.getBarImage(flatten ? i : j);

                  if(bar == null) {
                     bar = desc.getColor(flatten ? i : j);
                  }

                  ChartUtil.fillRect(g, rect, bar, true);

                  if(border) {
                     g.setColor(getChartElement().getForeground());
                     g.drawRect(rect.x, rect.y, rect.width, rect.height);
                  }
               }

               if (desc.isShowValue()) {
                  Common.getFontMetrics(g.getFont());
                  String msg = getValueLabel(val);
                  Point2d pt = new Point2d();
                  // Labels are centered horizontally on the segment and vertically in its middle,
                  // or at its edge for a zero value, whose height is 0.
                  pt.x = rect.x + rect.width / 2.0;

                  // zero values are labeled at the bar position itself
                  if(value != 0) {
                     pt.y = rect.y + rect.height / 2.0;
                  } else {
                     pt.y = rect.y;
                  }

                  labels.add(new Object[] { pt, msg });
               }
            }
         }

         // The net total (positive sum plus negative sum) becomes this category's value for the
         // trendlines.
         values[i] = nm + pm;
      }

      // Labels are drawn after every bar so that no later segment paints over them.
      g.setColor(getChartElement().getForeground());
      g.setFont(getChartElement().getFont());

      for(i = 0; i < labels.size(); i++) {
         Object[] obj = labels.get(i);
         Point2d pt = (Point2d) obj[0];
         String msg = (String) obj[1];
         double rot = desc.getValueRotation();
         // The alignment flag always includes 16 and adds 1, 4 or 2 when the value rotation is
         // negative, positive or zero.
         int rotation = 16;

         if(rot < 0) {
            rotation |= 1;
         }
         else if(rot > 0) {
            rotation |= 4;
         }
         else {
            rotation |= 2;
         }

         ChartUtil.drawLabel(g, msg, pt.x, pt.y, rot, rotation);
      }

      // StackRenderer.paintTrendlines swaps in a one-dataset lens over these totals for the
      // duration of the call.
      paintTrendlines(g, values);
      g.setColor(oc);

      return start + length;
   }

   public void setVisibleDatapoints(int dsize) {
      this.dsize = dsize;
   }

   private int dsize = 0;
}
