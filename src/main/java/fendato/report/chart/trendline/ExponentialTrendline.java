/*
 * Fits an exponential curve to one y dataset against an x dataset, or against point positions when
 * xIndex is negative, and draws it as short straight segments across the observed x range. Points
 * with y at or below zero are left out of the fit because ln y is undefined there, but they still
 * widen the x range.
 */
package fendato.report.chart.trendline;

import fendato.report.chart.Trendline;
import fendato.report.chart.internal.ChartUtil;
import fendato.report.internal.Util;

import java.awt.Graphics;
import java.awt.geom.Line2D;

/**
 * Powers of a constant.
 *
 */
public class ExponentialTrendline extends Trendline {
   @Override
   public void paint(Graphics g, int xIndex, int yIndex, boolean mid) {
      paint(g, xIndex, yIndex, mid, false);
   }

   @Override
   public void paint(Graphics g, int xIndex, int yIndex, boolean mid, boolean h) {
      double sumyln = 0, sumx2 = 0;
      double sumx = 0, sumxlny = 0;
      double xmin = Double.POSITIVE_INFINITY;
      double xmax = Double.NEGATIVE_INFINITY;
      double n = 0;

      for(double i = 1; i <= lens.getDatasetSize(); i++) {
         // A negative xIndex uses the zero-based point position as x, so five points give x from 0
         // to 4.
         double x = (xIndex < 0) ? i - 1 : Util.doubleValue(lens.getData(xIndex, (int) i - 1), 0);

         xmin = Math.min(xmin, x);
         xmax = Math.max(xmax, x);

         double y = Util.doubleValue(lens.getData(yIndex, (int) i - 1), 0);

         if(y <= 0) {
            continue;
         }

         n++;
         sumyln += Math.log(y);
         sumx2 += Math.pow(x, 2);
         sumx += x;
         sumxlny += x * Math.log(y);
      }

      // n counts only the points in the sums, those with y > 0.
      // Least-squares fit of ln y = a + b x; the curve drawn is e^a * e^(b x).
      double a = (sumyln * sumx2 - sumx * sumxlny) / (n * sumx2 - Math.pow(sumx, 2));
      double b = (n * sumxlny - sumx * sumyln) / (n * sumx2 - Math.pow(sumx, 2));
      // am is e raised to the fitted intercept of ln y.
      double am = Math.exp(a);
      // The range is split into 100 steps; for x from 0 to 10 each step is 0.1 wide.
      double mult = (xmax - xmin) / 100.0;

      // A single distinct x value leaves no range to draw.
      if(xmin == xmax || mult == 0d) {
         return;
      }

      for(double xcounter = xmin + mult; xcounter <= xmax; xcounter += mult) {
         double yprev = am * Math.exp((xcounter - mult) * b);
         double ycurr = am * Math.exp(xcounter * b);

         double x1 = translator.translateX(new Double(xcounter - mult)).doubleValue();
         double y1 = translator.translateY(new Double(yprev), mid).doubleValue();
         double x2 = translator.translateX(new Double(xcounter)).doubleValue();
         double y2 = translator.translateY(new Double(ycurr), mid).doubleValue();

         // When h is set, the translated x and y are swapped so the curve runs along the vertical
         // axis.
         if(h) {
            ChartUtil.getGraphics2D(g).draw(new Line2D.Double(y1, x1, y2, x2));
         }
         else {
            ChartUtil.getGraphics2D(g).draw(new Line2D.Double(x1, y1, x2, y2));
         }
      }
   }
}
