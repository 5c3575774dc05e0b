/*
 * Paints a horizontal bar chart, with values on the horizontal axis and categories on the vertical
 * one. paint walks every category and, inside it, the batch of datasets from start, putting each
 * dataset's bar one bar slot further down within the category band. Each bar is registered with
 * the shape container and then filled. Value labels go past the bar's end, trendlines are painted
 * last, and the returned start+n tells the caller where the next renderer begins.
 */
package fendato.report.chart.renderer;

import fendato.report.ChartLens;
import fendato.report.Common;
import fendato.report.chart.ChartRenderer;
import fendato.report.chart.CoordDescriptor;
import fendato.report.chart.CoordTranslator;
import fendato.report.chart.PlotDescriptor;
import fendato.report.chart.internal.ChartUtil;
import fendato.report.internal.Util;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public class InvertedBarRenderer extends ChartRenderer
   implements InvertedCoordRenderer
{
   public int paint(Graphics g, int start) {
      PlotDescriptor plotDesc = getChartDescriptor().getPlotDescriptor();
      CoordDescriptor coordDesc = getChartDescriptor().getCoordDescriptor();
      CoordTranslator trans = getCoordTranslator();
      ChartLens lens = getChartLens();
      Rectangle bounds = getBounds();
      boolean flat = Util.isFlatDatasetChart(lens, getChartDescriptor());
      Color color = g.getColor();
      int n = getDatasetCount(start);

      int d1, d2;
      float barWidth, gapSize, barSize;
      float[] dim = ChartUtil.calculateBarDimensions(n, lens.getDatasetSize(),
            getChartDescriptor(), bounds, true);
      d1 = (int) dim[0];
      d2 = (int) dim[1];
      barWidth = dim[2];
      gapSize = dim[3];
      barSize = dim[4];
      float b2 = barSize/2;
      boolean border = plotDesc.isBarBorder();
      float xcur = 0;

      int origin = getYOrigin();

      for(int i = 0; i < lens.getDatasetSize(); i++) {
         float y, x;

         for(int j = start; j < start + n; j++) {
            boolean axis2 = coordDesc.getFirstDatasetOfSecondaryAxis() >= 0 &&
               j >= coordDesc.getFirstDatasetOfSecondaryAxis();
            Number num = lens.getData(j, i);

            if(num == null) {
               continue;
            }

            y = trans.translateY(num, axis2).floatValue();
            // The category centre from translateX is moved up by half the bar slot, then down by
            // one bar width plus d1 per dataset; e.g. centre 200, b2 15, barWidth 10, d1 2, second
            // dataset: 200-15+12 = 197.
            x = trans.translateX(new Integer(i)).floatValue()-b2 +
               (j-start)*(barWidth+d1);

            Rectangle rect = new Rectangle();
            rect.y = (int) x;
            rect.height = (int) barWidth;

            // The bar spans from the value position to the origin, whichever side it is on: origin
            // 100 and value at 60 give x 60, width 40; a value at 150 gives x 100, width 50.
            if(origin > y) {
               rect.x = (int) y;
               rect.width = origin-rect.x;
            }
            else {
               rect.x = origin;
               rect.width = (int) (y-origin);
            }

            // The shape is registered before the zero-height check, so bars that are not filled
            // still get a hit area.
            getShapeContainer().addShape(j, i, rect);

            if(rect.height != 0) {
               // A bar image is used in place of a color when one is set; flat charts choose both
               // by category rather than by dataset.
               Object c = plotDesc.getBarImage(flat ? i : j);

               if(c == null) {
                  c = plotDesc.getColor(flat ? i : j);
               }

               ChartUtil.fillRect(g, rect, c, false);

               if(border) {
                  g.setColor(getChartElement().getForeground());
                  g.drawRect(rect.x, rect.y, rect.width, rect.height);
               }
            }

            if(plotDesc.isShowValue()) {
               Common.getFontMetrics(g.getFont());
               String label = getValueLabel(num);
               g.setColor(getChartElement().getForeground());
               g.setFont(getChartElement().getFont());
               int offset = plotDesc.getValueLabelOffset();
               double rot = plotDesc.getValueRotation();
               // The label starts offset pixels past the bar's right edge and is centred
               // vertically; for a bar left of the origin that edge is the origin itself.
               ChartUtil.drawLabel(g, label, rect.x+rect.width+offset,
                  rect.y+rect.height/2D, rot, 17);
            }
         }
      }

      paintTrendlines(g, start, n, -1);
      // Restores the caller's color, which the border and label code changed.
      g.setColor(color);

      return start+n;
   }
}
