/*
 * Draws candlestick charts from datasets in groups of four: per category, the second and third
 * values bound a vertical line and the first and fourth bound a filled box centred on it. The
 * category count comes only from setVisibleDatapoints, so with its default of zero nothing is
 * painted.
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

public class CandleRenderer extends ChartRenderer implements ScalarCoordRenderer {
   public CandleRenderer() {
      super();
   }

   /**
    * Paint the specified element.
    * @param g graphics context.
    * @param start index of current dataset.
    */
   public int paint(Graphics g, int start) {
      PlotDescriptor plotDesc = getChartDescriptor().getPlotDescriptor();
      CoordDescriptor coordDesc = getChartDescriptor().getCoordDescriptor();
      CoordTranslator trans = getCoordTranslator();
      ChartLens lens = getChartLens();
      Rectangle bounds = getBounds();
      Color color0 = g.getColor();

      int count = getDatasetCount(start);

      // A count that is not a multiple of four is skipped whole; a count of zero passes and draws
      // nothing.
      if(count % 4 != 0) {
         ReportLog.print("Candle charts require a multiple of 4 datasets.",
                         4);
         return start + count;
      }

      float[] params = ChartUtil.calculateBarDimensions(count, dsize,
                                                        getChartDescriptor(),
                                                        bounds, false);
      int width = (int) params[0];
      int gapping = (int) params[1];
      float clusterWidth = params[2];
      float barGap = params[3];
      float barWidth = clusterWidth / 2;

      // Categories form the outer loop, so every group is drawn for one category before the next.
      for(int j = 0; j < dsize; j++) {
         for(int i = start; i < start + count; i += 4) {
            boolean secondAxis =
               coordDesc.getFirstDatasetOfSecondaryAxis() >= 0 &&
               i >= coordDesc.getFirstDatasetOfSecondaryAxis();
            Number n1 = lens.getData(i, j);
            Number n2 = lens.getData(i + 1, j);
            Number n3 = lens.getData(i + 2, j);
            Number n4 = lens.getData(i + 3, j);

            if(n1 == null || n2 == null || n3 == null || n4 == null) {
               continue;
            }

            float low = trans.translateY(n2, secondAxis).floatValue();
            float high = trans.translateY(n3, secondAxis).floatValue();
            // Groups shift right by (i - start) times cluster width plus gap; as i advances by 4,
            // the second group sits four such steps along.
            float xp = trans.translateX(new Integer(j)).floatValue() - barWidth +
               (i - start) * (clusterWidth + width);
            // At first the rectangle only carries the line's top y and length, taken from
            // whichever value is higher on screen; its fields are reused below for the box.
            Rectangle rect =
               new Rectangle((int) (xp + clusterWidth / 4), high > low ? (int) low :
                             (int) high, (int) (clusterWidth / 2),
                             (int) Math.abs(high - low));

            // One colour and style index per group: start 0 and i 8 give index 2.
            int index = start + (i - start) / 4;

            g.setColor(plotDesc.getColor(index) instanceof Color ?
                       (Color) plotDesc.getColor(index) : Color.black);
            Common.drawVLine(g, xp + clusterWidth / 2, rect.y,
                             rect.y + rect.height,
                             plotDesc.getLineStyle(index), 0, 0);

            float top = trans.translateY(n1, secondAxis).floatValue();
            float bottom = trans.translateY(n4, secondAxis).floatValue();

            rect.x = (int) xp;
            rect.y = (int) Math.min(top, bottom);
            rect.width = (int) clusterWidth;
            rect.height = (int) Math.abs(top - bottom);

            // A box whose first value lies lower on screen than its fourth is filled white;
            // otherwise it takes the group's colour or paint.
            if(top > bottom) {
               Common.fill(g, rect, Color.white);
            }
            else {
               Common.fill(g, rect, plotDesc.getColor(index));
            }

            // The outline goes over the fill, and the same rectangle becomes the group's hit shape
            // for this category.
            g.drawRect(rect.x, rect.y, rect.width, rect.height);
            getShapeContainer().addShape(i, j, rect);
         }
      }

      g.setColor(color0);
      return start + count;
   }

   public void setVisibleDatapoints(int dsize) {
      this.dsize = dsize;
   }

   private int dsize = 0;
}
