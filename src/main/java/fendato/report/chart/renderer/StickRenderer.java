/*
 * Draws each value as a vertical line from the Y origin to the translated value, placing the
 * datasets of one category side by side inside that category's slot. Bar width, spacing and total
 * slice width come from ChartUtil.calculateBarDimensions for length bars per slot, and each stick
 * also registers a rectangle in the shape container under its dataset and category. The return
 * value is the index of the first dataset this call did not consume.
 */
package fendato.report.chart.renderer;

import fendato.report.ChartLens;
import fendato.report.Common;
import fendato.report.chart.ChartRenderer;
import fendato.report.chart.CoordDescriptor;
import fendato.report.chart.CoordTranslator;
import fendato.report.chart.PlotDescriptor;
import fendato.report.chart.internal.ChartUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public class StickRenderer extends ChartRenderer implements ScalarCoordRenderer {
   public int paint(Graphics g, int start) {
      PlotDescriptor desc = this.getChartDescriptor().getPlotDescriptor();
      CoordDescriptor coord = getChartDescriptor().getCoordDescriptor();
      CoordTranslator translator = getCoordTranslator();
      ChartLens lens = getChartLens();
      Rectangle bounds = getBounds();
      int length = getDatasetCount(start);
      int i;
      int j;
      Color oc = g.getColor();

      float[] barDims = ChartUtil.calculateBarDimensions(length, dsize,
         getChartDescriptor(), bounds, true);
      int barSpace = (int) barDims[0];
      int barClusterSpace = (int) barDims[1];
      float barWidth = barDims[2];
      float slotSize = barDims[3];
      float sliceWidth = barDims[4];

      // Example: with a category center of 100, slice width 30, bar width 8 and bar space 2, the
      // third dataset (j - start = 2) begins at 100 - 15 + 2 * 10 = 105.
      float halfSliceWidth = sliceWidth / 2.0f;
      int pos = getYOrigin();

      for(i = 0; i < dsize; i++) {
         for(j = start; j < start + length; j++) {
            boolean isSecShape = coord.getFirstDatasetOfSecondaryAxis() >= 0 &&
               j >= coord.getFirstDatasetOfSecondaryAxis();
            Number val = lens.getData(j, i);
            float y = translator.translateY(val, isSecShape).floatValue();
            float x = translator.translateX(new Integer(i)).floatValue() -
               halfSliceWidth + (j - start) * (barWidth + barSpace);

            Rectangle rect = new Rectangle();

            rect.x = (int)x;
            rect.width = (int)barWidth;

            // A y greater than pos lies below the origin on screen, so the rectangle spans from
            // the origin down to y; otherwise it spans from y down to the origin.
            if(y > pos) {
               rect.y = pos + 1;
               rect.height = (int)(y - pos);
            }
            else {
               rect.y = (int)y + 1;
               rect.height = (int)(pos - y);
            }

            // The shape is stored under its dataset j and category i.
            getShapeContainer().addShape(j, i, rect);

            // Any color entry that is not a Color falls back to black because only a plain color
            // is set before the line is drawn.
            g.setColor((desc.getColor(j) instanceof Color) ?
                       (Color) desc.getColor(j) : Color.black);
            // The line style comes from the first dataset of the group (start) for every dataset
            // j.
            Common.drawVLine(g, x, y, pos, desc.getLineStyle(start), 0, 0);
         }
      }

      g.setColor(oc);
      return start + length;
   }

   public void setVisibleDatapoints(int dsize) {
      this.dsize = dsize;
   }

   /**
    * The number of categories painted; it stays 0 until setVisibleDatapoints is called.
    */
   private int dsize = 0;
}
