/*
 * Plots a group of datasets as scatter points. The group's first dataset supplies the x value of
 * each sample, and each later dataset supplies y values that are plotted against it using the
 * color and point style of the dataset before it. A group with fewer than two datasets is logged
 * and skipped. A point whose x or y is null is left out. Trendlines are drawn for the y datasets
 * against the x dataset.
 */
package fendato.report.chart.renderer;

import fendato.report.ChartLens;
import fendato.report.ReportLog;
import fendato.report.chart.ChartRenderer;
import fendato.report.chart.CoordTranslator;
import fendato.report.chart.PlotDescriptor;
import fendato.report.chart.internal.ChartUtil;
import fendato.report.internal.Util;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;

public class ScatterRenderer extends ChartRenderer implements Coord2DRenderer {
   /**
    * Paint data onto the graph.
    */
   @Override
   public int paint(Graphics g, int idx) {
      PlotDescriptor plot = getChartDescriptor().getPlotDescriptor();
      ChartLens lens = getChartLens();
      CoordTranslator trans = getCoordTranslator();
      Color oc = g.getColor();
      Color fl;
      int num = getDatasetCount(idx);

      if(num < 2) {
         ReportLog.print("Scatter charts must have at least 2 datasets.",
                         4);
         return idx + num;
      }

      // The point size is truncated to whole pixels and also widens the gap between a point and
      // its label.
      final int sx = (int) plot.getPointSize();

      for(int i = idx + 1; i < idx + num; i++) {
         // Color and style are read at index i-1, so the first y dataset uses the x dataset's
         // settings; a value that is not a Color falls back to black.
         g.setColor(plot.getColor(i - 1) instanceof Color ?
            (Color) plot.getColor(i - 1) : Color.black);
         int st = plot.getPointStyle(i - 1);
         boolean secondary =
            getChartDescriptor().getCoordDescriptor().getFirstDatasetOfSecondaryAxis() >= 0 &&
               i >= getChartDescriptor().getCoordDescriptor().getFirstDatasetOfSecondaryAxis();

         for(int j = 0; j < lens.getDatasetSize(); j++) {
            Number val1 = (Number) lens.getData(idx, j);
            Number val2 = (Number) lens.getData(i, j);

            if(val2 != null && val1 != null) {
               float x = trans.translateX(val1).floatValue();
               float y = trans.translateY(val2, secondary).floatValue();
               int[] xs = new int[] {
                  (int) x - 2, (int) x + 2, (int) x + 2, (int) x - 2 };
               int[] ys = new int[] {
                  (int) y - 2, (int) y - 2, (int) y + 2, (int) y + 2 };
               // The hit region is a fixed 4 by 4 pixel square around the point, whatever the
               // point size.
               getShapeContainer().addShape(i, j, new Polygon(xs, ys, 4));
               Util.drawPoint(g, (int) x, (int) y, sx, st);
               // Keeps the point color so it can be restored after a label switches to the
               // foreground color.
               fl = g.getColor();

               if(plot.isShowValue()) {
                  if(val2 != null) {
                     String label = getValueLabel(val2);
                     g.setColor(getChartElement().getForeground());
                     g.setFont(getChartElement().getFont());
                     g.getFontMetrics();
                     // The label also clears half the point, so an offset of 3 with a point size
                     // of 8 puts the label 7 pixels above the center.
                     int m = plot.getValueLabelOffset() + sx / 2;
                     double rotation = plot.getValueRotation();
                     // label alignment flags
                     int mod = 32;

                     if(rotation < 0) {
                        mod |= 1;
                     }
                     else if(rotation > 0) {
                        mod |= 4;
                     }
                     else {
                        mod |= 2;
                     }

                     ChartUtil.drawLabel(g, label, x, (double) y - m, rotation, mod);
                  }
               }

               g.setColor(fl);
            }
         }
      }

      // Trendlines cover the num-1 datasets starting at idx+1, with idx, the x dataset, passed as
      // the last argument.
      paintTrendlines(g, idx + 1, num - 1, idx);
      g.setColor(oc); // restore to original color before we started
      return idx + num;
   }
}
