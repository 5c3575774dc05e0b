/*
 * Fits y = a + b ln x to one y dataset against an x dataset, or against point positions when
 * xIndex is negative, and draws the curve as short segments across the x range. Points with x at
 * or below zero are excluded because ln x is undefined there, but they still count toward xmin and
 * xmax.
 */
package fendato.report.chart.trendline;

import fendato.report.chart.Trendline;
import fendato.report.chart.internal.ChartUtil;
import fendato.report.internal.Util;

import java.awt.Graphics;
import java.awt.geom.Line2D;

/**
 * Logarithmic trendline.
 *
 */
public class LogarithmicTrendline extends Trendline {
   @Override
   public void paint(Graphics g, int xIndex, int yIndex, boolean mid) {
      paint(g, xIndex, yIndex, mid, false);
   }

   @Override
   public void paint(Graphics g, int xIndex, int yIndex, boolean mid, boolean h) {
      double sumyln = 0, sumy = 0;
      double sumlnx = 0, sumln2x = 0;
      double xmin = Double.POSITIVE_INFINITY;
      double xmax = Double.NEGATIVE_INFINITY;
      double n = 0;

      for(double i = 1; i <= lens.getDatasetSize(); i++) {
         // With a negative xIndex, x is the zero-based position, so the first point has x 0 and is
         // always left out of the fit.
         double x = (xIndex < 0) ? i - 1 : Util.doubleValue(lens.getData(xIndex, (int) i - 1), 0);
         xmin = Math.min(xmin, x);
         xmax = Math.max(xmax, x);

         if(x <= 0) {
            continue;
         }

         double y = Util.doubleValue(lens.getData(yIndex, (int) i - 1), 0);
         n++;
         sumyln += y * Math.log(x);
         sumy += y;
         sumlnx += Math.log(x);
         sumln2x += Math.pow(Math.log(x), 2);
      }

      // n counts only the points in the sums, those with x > 0.
      // Least-squares fit of y = a + b ln x.
      double b = (n * sumyln - sumy * sumlnx) / (n * sumln2x - Math.pow(sumlnx, 2));
      // This intercept makes the fitted curve pass through the means of ln x and y.
      double a = (sumy - b * sumlnx) / n;
      // The range is split into 100 steps, each one hundredth of xmax minus xmin.
      double mult = (xmax - xmin) / 100.0;

      if(xmin == xmax || mult == 0d) {
         return;
      }

      for(double xcounter = xmin + mult; xcounter <= xmax; xcounter += mult) {
         // Segments touching x at or below zero are skipped; for x from -5 to 5 the step is 0.1
         // and drawing starts near x = 0.1.
         if(xcounter - mult <= 0 || xcounter <= 0) {
            continue;
         }

         double yprev = a + b * Math.log(xcounter - mult);
         double ycurr = a + b * Math.log(xcounter);

         double x1 = translator.translateX(new Double(xcounter - mult)).doubleValue();
         double y1 = translator.translateY(new Double(yprev), mid).doubleValue();
         double x2 = translator.translateX(new Double(xcounter)).doubleValue();
         double y2 = translator.translateY(new Double(ycurr), mid).doubleValue();

         // When h is set, the coordinates are swapped so the curve runs along the vertical axis.
         if(h) {
            ChartUtil.getGraphics2D(g).draw(new Line2D.Double(y1, x1, y2, x2));
         }
         else {
            ChartUtil.getGraphics2D(g).draw(new Line2D.Double(x1, y1, x2, y2));
         }
      }
   }
}
