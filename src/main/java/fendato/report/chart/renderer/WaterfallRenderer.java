/*
 * Draws a waterfall chart from the first dataset only: each data point becomes a floating bar that
 * starts where the previous bar of the same sign ended, and one extra total bar spans the whole
 * range. Positive values stack upward from zero, while negative values stack from the sum of all
 * negatives up toward zero, so the two kinds never overlap. setVisibleDatapoints must set the
 * point count before paint, since paint uses it for the bar layout and the loop bounds. Each bar
 * is registered with the shape container and can be labelled with its value.
 */
package fendato.report.chart.renderer;

import fendato.report.ChartLens;
import fendato.report.Common;
import fendato.report.ReportLog;
import fendato.report.chart.ChartRenderer;
import fendato.report.chart.CoordDescriptor;
import fendato.report.chart.CoordTranslator;
import fendato.report.chart.PlotDescriptor;
import fendato.report.chart.internal.ChartUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public class WaterfallRenderer extends ChartRenderer implements ScalarCoordRenderer {
   public int paint(Graphics g, int index) {
      // Every dataset after the first is consumed without drawing, so a caller stepping through
      // datasets moves on by one.
      if(index > 0) {
         return index + 1;
      }

      PlotDescriptor pdesc = getChartDescriptor().getPlotDescriptor();
      CoordDescriptor cdesc = getChartDescriptor().getCoordDescriptor();
      CoordTranslator trans = getCoordTranslator();
      ChartLens data = getChartLens();
      Rectangle bounds = getBounds();

      // Lays out a single series of dsize+1 bars; the extra slot holds the total bar, drawn when i
      // equals dsize.
      float[] bdim = ChartUtil.calculateBarDimensions(1, dsize+1,
         getChartDescriptor(), bounds, true);
      int start = (int) bdim[0];
      int gap = (int) bdim[1];
      float size = bdim[2];
      float step = bdim[3];
      float offset = bdim[4] / 2.0f;

      boolean hasBorder = pdesc.isBarBorder();
      Rectangle bar;
      Number val;
      Color color = g.getColor();
      int yorigin = getYOrigin();
      float maxval = 0;
      float minval = 0;
      float midval = 0;
      boolean mid = cdesc.getFirstDatasetOfSecondaryAxis() >= 0 &&
                       index >= cdesc.getFirstDatasetOfSecondaryAxis();
      int i = dsize-1;

      for(int j = 0; j < dsize; j++) {
         val = data.getData(index, j);

         if(val != null && val.floatValue() < 0) {
            minval += val.floatValue();
         }
      }

      // Negative bars stack upward from the sum of all negatives, so for the values 5, -2, 3 the
      // one negative bar spans -2 to 0.
      midval = minval;

      float y1 = yorigin;
      float y2 = yorigin;
      float oldy3 = trans.translateY(new Double(minval), false).intValue();
      float y3 = oldy3;

      // Points are visited from last to first and then the total bar: for dsize 3 the order is 2,
      // 1, 0, 3, and getNextIndexValue then returns -1 to stop. With dsize 0 nothing is visited.
      while(i != -1) {

         // The total bar spans from the negative sum to the positive sum; maxval is never
         // negative, so the bar takes the positive branch below. For 5, -2, 3 it runs from -2 to
         // 8.
         if(i == dsize) {
            val = new Float(maxval);
            y2 = trans.translateY(val, mid).floatValue();
            y1 = trans.translateY(new Float(minval), mid).floatValue();
         }
         else {
            val = data.getData(index, i);

            // A null point gets no bar, shape or label and leaves the running totals unchanged.
            if(val == null) {
               ReportLog.print("Null value found in dataset of waterfall chart", 4);
               i = getNextIndexValue(i, dsize);
               continue;
            }
            else if(val.floatValue() >= 0) {
               maxval += val.floatValue();
               y1 = y2;
               y2 = trans.translateY(new Double(maxval), mid).floatValue();
            }
            else {
               midval -= val.floatValue();
               oldy3 = y3;
               y3 = trans.translateY(new Double(midval), mid).floatValue();
            }
         }

         float x = trans.translateX(new Integer(i)).floatValue() - offset;
         bar = new Rectangle();
         bar.x = (int) x;
         bar.width = (int) size;

         if(val.doubleValue() >= 0) {
            // Screen y may grow either way with the value, so the bar starts at whichever of the
            // two edges is smaller.
            if(y2 > y1) {
               bar.y = (int) (y1 + 1);
               bar.height = (int) (y2 - y1);
            }
            else {
               bar.y = ((int) y2 + 1);
               bar.height = (int) (y1 - y2);
            }
         }
         else {
            // A negative bar spans from the previous negative top, oldy3, to the new one, y3.
            bar.y = (int) y3;
            bar.height = (int) (oldy3 - y3);
         }

         // The shape is registered even when the bar has zero height and is not painted.
         getShapeContainer().addShape(index, i, bar);

         if(bar.height > 0) {
            ChartUtil.fillRect(g, bar, pdesc.getColor(i), true);

            if(hasBorder) {
               g.setColor(getChartElement().getForeground());
               g.drawRect(bar.x, bar.y, bar.width, bar.height);
            }
         }

         if(pdesc.isShowValue()) {
            g.setColor(getChartElement().getForeground());
            g.setFont(getChartElement().getFont());
            Common.getFontMetrics(g.getFont());
            String text = getValueLabel(val);
            int offset2 = pdesc.getValueLabelOffset();
            double rot = pdesc.getValueRotation();
            // label alignment flags: 32 bottom, 1 left, 4 right, 2 center
            int va = 32;

            if(rot < 0.0) {
               va = va | 1;
            }
            else if(rot > 0.0) {
               va = va | 4;
            }
            else {
               va = va | 2;
            }

            double centerx = bar.x + bar.width / 2.0;
            float y = 0;

            // Positive labels sit above the bar top; negative labels sit at oldy3, the edge the
            // bar grew from, shifted by 10 plus the offset.
            if(val.doubleValue() >= 0) {
               y = y2 - offset2;
            }
            else {
               y = oldy3 + 10 + offset2;
            }

            ChartUtil.drawLabel(g, text, centerx, y, rot, va);

            // The total bar also labels the negative sum beyond its lower edge.
            if(i == dsize && minval < 0) {
               y = y1 + 10 + offset2;
               text = getValueLabel(new Double(minval));
               ChartUtil.drawLabel(g, text, centerx, y, rot, va);
            }
         }

         i = getNextIndexValue(i, dsize);
      }

      g.setColor(color);
      return index + 1;
   }

   /**
    * Must be called before paint; until then dsize is 0 and paint draws no bars.
    */
   public void setVisibleDatapoints(int size) {
      this.dsize = size;
   }

   /**
    * Steps from i to i-1 down to 0, then from 0 to the total slot ds, then from ds to -1, which
    * ends the loop.
    */
   private int getNextIndexValue(int i, int ds) {
      if(i == 0) {
         return ds;
      }
      if(i == ds) {
         return -1;
      }
      else {
         return (i - 1);
      }
   }

   private int dsize = 0;
}
