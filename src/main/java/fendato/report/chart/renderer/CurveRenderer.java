/*
 * Draws each dataset as smoothed curves through its values, breaking the curve wherever a value is
 * null. paint translates consecutive values into screen points, collects them into runs in a
 * buffer and hands each finished run to CurveHelper.drawSpline, drawing point markers and optional
 * value labels and registering hit shapes along the way. The category count comes from
 * setVisibleDatapoints, and trend lines are painted after all datasets.
 */
package fendato.report.chart.renderer;

import fendato.report.ChartLens;
import fendato.report.chart.ChartRenderer;
import fendato.report.chart.CoordTranslator;
import fendato.report.chart.PlotDescriptor;
import fendato.report.chart.internal.ChartUtil;
import fendato.report.internal.Util;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;

public class CurveRenderer extends ChartRenderer implements ScalarCoordRenderer {
   public CurveRenderer() {
      super();
   }

   /**
    * Paint the specified element.
    * @param g graphics context.
    * @param start index of current dataset.
    */
   public int paint(Graphics g, int start) {
      PlotDescriptor plotDesc = getChartDescriptor().getPlotDescriptor();
      ChartLens lens = getChartLens();
      CoordTranslator trans = getCoordTranslator();
      int count = getDatasetCount(start);
      int i, j;
      Color color0 = g.getColor();
      int pointSize = (int) plotDesc.getPointSize();

      for(i = start; i < start + count; i++) {
         int n = 0;

         float[][] datas = new float[dsize][2];
         boolean secondAxis = getChartDescriptor().getCoordDescriptor().getFirstDatasetOfSecondaryAxis() >= 0 &&
            i >= getChartDescriptor().getCoordDescriptor().getFirstDatasetOfSecondaryAxis();
         // A line width other than 1 replaces the line style with the width plus a flag bit;
         // either way two more fixed flag bits are added before the value reaches the spline
         // drawing.
         int linestyle = ((plotDesc.getLineWidth(i) != 1) ?
            (int) plotDesc.getLineWidth(i) | 0x1000 : plotDesc.getLineStyle(i)) |
            0x200000 | 0x1000000;

         g.setColor(plotDesc.getColor(i) instanceof Color ?
            (Color) plotDesc.getColor(i) : Color.black);

         int pometype = plotDesc.getPointStyle(i);

         // only paint 1 point when only 1 point in dataset
         for(j = (dsize == 1 ? 0 : 1); j < dsize; j++) {
            Number p1, p2;
            // Each step handles the pair (j-1, j), so every point but the last is seen as p1; with
            // a single category p1 is null and only p2 is used.
            p1 = j == 0 ? null : (Number) lens.getData(i, j - 1);
            p2 = (Number) lens.getData(i, j);
            float x1 = trans.translateX(new Integer(j - 1)).floatValue();
            float y1 = trans.translateY(p1, secondAxis).floatValue();
            float x2 = trans.translateX(new Integer(j)).floatValue();
            float y2 = trans.translateY(p2, secondAxis).floatValue();

            // datas[n] takes the previous point and the last step also stores the current one a
            // slot further, so three valid categories fill datas[0..2].
            datas[n][0] = x1;
            datas[n][1] = y1;

            if(j == dsize - 1 && j != 0) {
               datas[n+1][0] = x2;
               datas[n+1][1] = y2;
            }

            int[] xpoints = new int[4];
            int[] ypoints = new int[4];
            xpoints[0] = (int) x1;
            xpoints[1] = (int) x2;
            xpoints[2] = (int) x2;
            xpoints[3] = (int) x1;
            ypoints[0] = (int) y1 - 2;
            ypoints[1] = (int) y2 - 2;
            ypoints[2] = (int) y2 + 2;
            ypoints[3] = (int) y1 + 2;

            // The hit shape for (i, j) is a band four pixels tall along the segment from the
            // previous point.
            getShapeContainer().addShape(i, j, new Polygon(xpoints, ypoints, 4));

            Polygon poly = null;

            if(p1 != null) {
               poly = Util.drawPoint(g, (int) x1, (int) y1, pointSize,
                                  pometype);

               // Insert poly into container
               getShapeContainer().addShape(i, j - 1, poly);
            }

            if(j == dsize - 1 && p2 != null) {
               poly = Util.drawPoint(g, (int) x2, (int) y2, pointSize,
                                     pometype);

               getShapeContainer().addShape(i, j, poly);
            }

            // Draw curve only if p1 has valid data
            if(p1 == null) {
               // A null previous value ends the run: datas[0..n-1] are drawn if at least two, and
               // n becomes -1 so the increment below restarts the next run at slot 0.
               if(n > 1) {
                  helper.drawSpline(g, datas, n, linestyle);
               }

               n = -1;
            }
            else if(p2 == null && j == dsize - 1) {
               // A null last value cancels the increment below, so the final spline leaves out its
               // slot; values (a, b, null) end with n at 1 and draw just a to b.
               n--;
            }

            Color color1 = g.getColor();

            if(plotDesc.isShowValue()) {
               if(p1 != null || (p2 != null && j == dsize - 1)) {
                  g.setColor(getChartElement().getForeground());
                  g.setFont(getChartElement().getFont());
                  g.getFontMetrics();
                  double valueRotation = plotDesc.getValueRotation();
                  // Alignment starts from a fixed bit and adds a different one for negative,
                  // positive or zero rotation.
                  int align = 32;

                  if(valueRotation < 0) {
                     align |= 1;
                  }
                  else if(valueRotation > 0) {
                     align |= 4;
                  }
                  else {
                     align |= 2;
                  }

                  if(p1 != null) {
                     ChartUtil.drawLabel(g, getValueLabel(p1),
                        x1, y1, valueRotation, align); 
                  }

                  if(p2 != null && j == dsize - 1) {
                     ChartUtil.drawLabel(g, getValueLabel(p2),
                        x2, y2, valueRotation, align);
                  }
               }
            }

            g.setColor(color1);
            n++;
         }

         // n + 1 slots hold the last run; with one category n stays 0 and only the marker appears.
         if(n > 0) {
            helper.drawSpline(g, datas, n + 1, linestyle);
         }
      }

      // paint any trend lines.
      paintTrendlines(g, start, count, -1);

      g.setColor(color0);
      return start + count;
   }

   public void setVisibleDatapoints(int dsize) {
      this.dsize = dsize;
   }

   private int dsize = 0;
   private CurveHelper helper = new CurveHelper();
}
