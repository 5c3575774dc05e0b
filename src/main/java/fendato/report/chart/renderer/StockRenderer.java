/*
 * Reads datasets as a group: start holds the low value, start+1 the high value and, when present,
 * start+2 the close value. For each category it draws a vertical line from low to high in the
 * first dataset's color and registers a padded hit region. With a third dataset it adds a short
 * tick 3 pixels to the right at the close value. Fewer than two datasets only logs a warning and
 * skips the whole group.
 */
package fendato.report.chart.renderer;

import fendato.report.ChartLens;
import fendato.report.Common;
import fendato.report.ReportLog;
import fendato.report.chart.ChartRenderer;
import fendato.report.chart.CoordDescriptor;
import fendato.report.chart.CoordTranslator;
import fendato.report.chart.PlotDescriptor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;

public class StockRenderer extends ChartRenderer implements ScalarCoordRenderer {
   public int paint(Graphics g, int start) {
      PlotDescriptor desc = this.getChartDescriptor().getPlotDescriptor();
      CoordDescriptor coord = getChartDescriptor().getCoordDescriptor();
      CoordTranslator translator = getCoordTranslator();
      ChartLens lens = getChartLens();
      getBounds();
      int length = getDatasetCount(start);

      // The secondary-axis choice is made once from start and applies to all three series of the
      // group.
      boolean isSecShape = coord.getFirstDatasetOfSecondaryAxis() >= 0 &&
         start >= coord.getFirstDatasetOfSecondaryAxis();

      if(length < 2) {
         ReportLog.print("Warning: Stock chart requires three series datasets: " +
             "arrange the datasets in order of low price, high price, close price",
             4);

         return start + length;
      }

      Color oc = g.getColor();
      // A color entry that is not a Color falls back to black.
      g.setColor((desc.getColor(start) instanceof Color) ?
                 (Color) desc.getColor(start) : Color.black);
      int i;

      for(i = 0; i < dsize; i++) {
         float x = translator.translateX(new Integer(i)).floatValue();

         float y1 = translator.translateY(
            lens.getData(start, i), isSecShape).floatValue();
         float y2 = translator.translateY(
            lens.getData(start + 1, i), isSecShape).floatValue();

         Common.drawVLine(g, x, y1, y2, desc.getLineStyle(start), 0, 0);

         Polygon rect = new Polygon(); // region
         // Padding of 2 pixels keeps the hit region at least 4 by 4 pixels even when low equals
         // high. Example: y1 120 and y2 80 give top 78 and bottom 122.
         int top = (int) Math.min(y1, y2) - 2;
         int bottom = (int) Math.max(y1, y2) + 2;

         rect.addPoint((int) x - 2, top);
         rect.addPoint((int) x + 2, top);
         rect.addPoint((int) x + 2, bottom);
         rect.addPoint((int) x - 2, bottom);
         getShapeContainer().addShape(start, i, rect);

         // The close tick is drawn only when a third dataset exists, and it uses the first
         // dataset's line style.
         if(length > 2) {
            float v = translator.translateY(
               lens.getData(start + 2, i), isSecShape).floatValue();
            int ln = Math.round(v);
            float rn = x + 3f;
            int ls = desc.getLineStyle(start);
            Common.drawHLine(g, ln, x, rn, ls, 0, 0);
         }
      }

      g.setColor(oc);

      // Exactly two or three datasets are consumed even when more remain. Example: with a length
      // of 5 this returns start + 3, leaving the rest to the next call.
      return start + (length > 2 ? 3 : 2);
   }

   public void setVisibleDatapoints(int dsize) {
      this.dsize = dsize;
   }

   private int dsize = 0;
}
