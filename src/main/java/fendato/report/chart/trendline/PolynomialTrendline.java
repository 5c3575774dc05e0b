package fendato.report.chart.trendline;

import fendato.report.ReportLog;
import fendato.report.chart.Trendline;
import fendato.report.chart.internal.ChartUtil;
import fendato.report.internal.Util;

import java.awt.Graphics;
import java.awt.geom.Line2D;

import javax.vecmath.GMatrix;
import javax.vecmath.SingularMatrixException;

/**
 * Polynomial trendline.
 *
 */
public abstract class PolynomialTrendline extends Trendline {
   /**
    * Constructor.
    *
    * @param degree the degree of the polynomial.
    */
   protected PolynomialTrendline(int degree) {
      this.degree = degree;
   }

   /**
    * Method for paintTrendline() and painting the trendline.
    *
    * @param g       graphics.
    * @param xIndex  the index in the dataset for the x axis.
    * @param yIndex  the index in the dataset for the y axis.
    * @param mid whether the dataset is on the secondary y axis.
    */
   @Override
   public void paint(Graphics g, int xIndex, int yIndex, boolean mid) {
      paint(g, xIndex, yIndex, mid, false);
   }

   /**
    * Method for paintTrendline() and painting the trendline.
    * @param g       graphics.
    * @param xIndex  the index in the dataset for the x axis.
    * @param yIndex  the index in the dataset for the y axis.
    * @param mid whether the dataset is on the secondary y axis.
    * @param horizontal h axis.
    */
   @Override
   public void paint(Graphics g, int xIndex, int yIndex, boolean mid, boolean horizontal) {
      // xOffset is assigned but not read in this method.
      int xOffset = xIndex < 0 ? 1 : 0;
      int n = lens.getDatasetSize();
      int m = degree + 1;
      // The x range is reset on every paint because the subclasses read these fields to draw.
      xmin = Double.POSITIVE_INFINITY;
      xmax = Double.NEGATIVE_INFINITY;

      // A fit of degree d needs at least d+1 points; a quadratic needs 3.
      if(n < m) {
         ReportLog.print("A trendline of degree n needs at least n+1 points", 3);
         return;
      }

      // populate matrices
      GMatrix gmatrixA = new GMatrix(n, m);
      GMatrix gmatrixY = new GMatrix(n, 1);

      for (int i = 0; i < m; i++) {
         for(int j = 0; j < n; j++) {
            // With no x dataset the point index j serves as x.
            double x = (xIndex < 0) ? j : Util.doubleValue(lens.getData(xIndex, j), 0);
            gmatrixA.setElement(j, i, Math.pow(x, i));
            xmin = Math.min(xmin, x);
            xmax = Math.max(xmax, x);
         }
      }

      for(int i = 0; i < n; i++) {
         gmatrixY.setElement(i, 0, Util.doubleValue(lens.getData(yIndex, i), 0));
      }

      // find coefficients
      GMatrix gmatrixAT = new GMatrix(m, m);
      GMatrix gmatrixATY = new GMatrix(m, 1);
      gmatrixAT.mulTransposeLeft(gmatrixA, gmatrixA);
      gmatrixATY.mulTransposeLeft(gmatrixA, gmatrixY);
      // Duplicate x values leave fewer distinct points than m, which makes A^T A singular.
      try {
         gmatrixAT.invert();
      }
      catch(SingularMatrixException ex) {
         ReportLog.print("A trendline of degree n needs at least n+1 distinct x values", 3);
         return;
      }
      GMatrix gmatrixAX = new GMatrix(m, 1);
      gmatrixAX.mul(gmatrixAT, gmatrixATY);
      double[] coeff = new double[m];

      for(int i = 0; i < m; i++) {
         coeff[i] = gmatrixAX.getElement(i, 0);
      }

      paintTrendline(g, coeff, mid, horizontal);
   }

   /**
    * This is where a polynomial trendline is actually drawn.
    *
    * @param g          graphics.
    * @param coeff      an array of size degree + 1.
    * @param mid   whether the dataset is on the secondary y axis.
    */
   protected abstract void paintTrendline(Graphics g, double[] coeff, boolean mid,
                                          boolean horizontal);

   /**
    * Calculate the y-value based on the given x-value and an array of
    * coefficients.
    *
    * @param x the x-value.
    * @param coeff a series of coefficents to a polynomial.
    * @return y-value of the given function.
    */
   protected double calculateY(double x, double[] coeff) {
      // Sums coeff[i] * x^i with the lowest power first; coeff {1, 2, 3} at x = 2 gives 1 + 4 + 12
      // = 17.
      double y = 0;

      for(int i = 0; i < coeff.length; i++) {
         y += Math.pow(x, i) * coeff[i];
      }

      return y;
   }

   /**
    * ax^2 + bx + c.
    */
   public static class Quadratic extends PolynomialTrendline {
      public Quadratic() {
         super(2);
      }

      protected void paintTrendline(Graphics g, double[] coeff, boolean mid,
                                    boolean horizontal) {
         // The curve is drawn as 100 pieces; when xmin equals xmax, mult is 0 and nothing
         // is drawn.
         double mult = (xmax - xmin) / 100.0;

         if(mult == 0) {
            return;
         }

         // Each piece starts where the previous one ended, so every x value is evaluated only
         // once.
         for(double xcounter = xmin + mult, xprev = xmin, ycurr = calculateY(xmin, coeff),
                yprev = ycurr; xcounter <= xmax; xprev = xcounter, yprev = ycurr,
                xcounter += mult) {
            ycurr = calculateY(xcounter, coeff);

            double x1 = translator.translateX(new Double(xprev)).doubleValue();
            double y1 = translator.translateY(new Double(yprev), mid).doubleValue();
            double x2 = translator.translateX(new Double(xcounter)).doubleValue();
            double y2 = translator.translateY(new Double(ycurr), mid).doubleValue();

            if(horizontal) {
               ChartUtil.getGraphics2D(g).draw(new Line2D.Double(y1, x1, y2, x2));
            }
            else {
               ChartUtil.getGraphics2D(g).draw(new Line2D.Double(x1, y1, x2, y2));
            }
         }
      }
   }

   /**
    * ax^3 + bx^2 + cx + d.
    */
   public static class Cubic extends PolynomialTrendline {
      public Cubic() {
         super(3);
      }

      protected void paintTrendline(Graphics g, double[] coeff, boolean mid,
                                    boolean horizontal) {
         // The curve is drawn as 100 pieces across the x range, the same way as for the quadratic.
         double mult = (xmax - xmin) / 100.0;

         if(mult == 0) {
            return;
         }

         for(double xcounter = xmin + mult, xprev = xmin, ycurr = calculateY(xmin, coeff),
                yprev = ycurr; xcounter <= xmax; xprev = xcounter, yprev = ycurr,
                xcounter += mult) {
            ycurr = calculateY(xcounter, coeff);

            double x1 = translator.translateX(new Double(xprev)).doubleValue();
            double y1 = translator.translateY(new Double(yprev), mid).doubleValue();
            double x2 = translator.translateX(new Double(xcounter)).doubleValue();
            double y2 = translator.translateY(new Double(ycurr), mid).doubleValue();

            if(horizontal) {
               ChartUtil.getGraphics2D(g).draw(new Line2D.Double(y1, x1, y2, x2));
            }
            else {
               ChartUtil.getGraphics2D(g).draw(new Line2D.Double(x1, y1, x2, y2));
            }
         }
      }
   }

   /**
    * ax + b.
    */
   public static class Linear extends PolynomialTrendline {
      public Linear() {
         super(1);
      }

      /**
       * A straight line needs only its two end points, at xmin and xmax.
       */
      protected void paintTrendline(Graphics g, double[] coeff, boolean mid, boolean horizontal) {
         // Here y1 and y3 are screen x positions and y2 and y4 are screen y positions.
         double y1 = translator.translateX(new Double(xmin)).doubleValue();
         double y2 = translator.translateY(new Double(calculateY(xmin, coeff)), mid).doubleValue();
         double y3 = translator.translateX(new Double(xmax)).doubleValue();
         double y4 = translator.translateY(new Double(calculateY(xmax, coeff)), mid).doubleValue();

         if(horizontal) {
            ChartUtil.getGraphics2D(g).draw(new Line2D.Double(y2, y1, y4, y3));
         }
         else {
            ChartUtil.getGraphics2D(g).draw(new Line2D.Double(y1, y2, y3, y4));
         }
      }
   }

   // largest and smallest x values, used in paintTrendline()
   double xmin = Double.POSITIVE_INFINITY;
   double xmax = Double.NEGATIVE_INFINITY;

   // the degree of the polynomial (the largest exponent)
   private int degree = 2;
}
