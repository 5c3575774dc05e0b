/*
 * Draws a smooth curve through a sequence of points using a cubic spline parameterised by chord
 * length. drawSpline measures the distance between neighbours, solves a tridiagonal system for a
 * tangent at every point, then walks each segment by adaptive subdivision, evaluating the cubic in
 * splinePoint and drawing short lines once steps shrink to a pixel. With fewer than two points
 * nothing is drawn.
 */
package fendato.report.chart.renderer;

import fendato.report.Common;

import java.awt.Graphics;
import java.awt.Point;
import java.util.Stack;

/** 
 * Helper that draws spline curves.
 */
public class CurveHelper {

   /**
    * Draws a spline curve.
    * @param g graphics context.
    * @param data points for the curve to go through.
    * @param size number of data points.
    * @param style line style.
    */
   public void drawSpline(Graphics g, float[][] data, int size, int style) {
      int count = 0;
      double total_len = 0;
      int last = size - 1;
      double len[]= new double[last+1];
      double solv[][] = new double[last+1][3];
      double vec[][] = new double[last+1][2];
      double tar[][] = new double[last+1][2];
      int draw_pro, last_draw_pro;
      draw_pro = last_draw_pro = 0;

      // len[i] is the straight-line distance from point i-1 to point i; len[0] stays zero and is
      // not read.
      for(int i = 1; i <= last; i++) {
         float[] d1 = data[i];
         float[] d2 = data[i-1];

         len[i] = Math.sqrt(Math.pow(d1[0] - d2[0],2) +
                            Math.pow(d1[1] - d2[1],2));

         total_len += len[i];
      }

      for(int i = 1; i < last; i++) {
         double d1 = len[i], d2 = len[i+1];
         solv[i][0] = d2;
         solv[i][1] = 2 * (d1 + d2);
         solv[i][2] = d1;
         double k = 3 / (d1 * d2);

         for(int j = 0; j < 2; j++) {
            float[] D3 = data[i+1];
            float[] D2 = data[i];
            float[] D1 = data[i-1];
            vec[i][j] = k * (d1 * d1 * (D3[j] - D2[j]) +
                             d2 * d2 * (D2[j] - D1[j]));
         }
      }

      // The first and last rows set the end conditions and need at least two points, so the whole
      // solve sits behind last > 0.
      if(last > 0) {
         solv[0][1] = 1;
         solv[0][2] = 0.5d;
         solv[last][0] = 2;
         solv[last][1] = 4;
         double d1 = len[1];
         double d2 = len[last];
         float[] D0 = data[0];
         float[] D1 = data[1];
         float[] Dlm1 = data[last-1];
         float[] Dl = data[last];

         for(int j = 0; j < 2; j++) {
            vec[0][j] = 3.0d / (2 * d1) * (D1[j] - D0[j]);
            vec[last][j] = 6.0d / d2 * (Dl[j] - Dlm1[j]);
         }

         /*
          * Solve linar equations
          */
         int i;
         // Forward elimination then back substitution, first for x then for y; the diagonal is
         // reduced only in the x pass because both coordinates share one matrix, and reducing it
         // twice would corrupt the y solve.
         for(int j = 0; j < 2; j++) {
            for(i = 1; i <= last; i++) {
               double k = solv[i][0] / solv[i-1][1];
               if(j == 0) {
                  solv[i][1] -= k * solv[i-1][2];
               }
               vec[i][j] -= k * vec[i-1][j];
            }

            tar[last][j] = vec[last][j] / solv[last][1];
            for(i = last - 1; i >= 0; i--) {
               tar[i][j] = (vec[i][j] - solv[i][2] * tar[i+1][j]) /
                  solv[i][1];
            }
         }
      }

      int step=1; // Curve precision of the spline, unit: px
      Stack t_stack = new Stack();
      Stack p_stack = new Stack();

      /*
       * Draw one spline curve.
       */
      for(int i = 1; i <= last; i++) {
         float[] D1 = data[i-1];
         double[] tar_1 = tar[i-1];
         float[] Di = data[i];
         double[] tar_i = tar[i];
         double length = len[i];
         Point tempPoint;
         double temp_t = 1.0;
         tempPoint = splinePoint(temp_t, length, D1, Di, tar_1,tar_i);

         /*
          * Subdivide the segment until the steps are small enough
          */
         Double t = new Double(0);
         // The stacks hold left ends of pending intervals as parameter and point, while temp_t and
         // tempPoint track the right end, which starts at t = 1; the segment is traced from its
         // end back toward t = 0.
         t_stack.push(t);
         p_stack.push(splinePoint(0.0, length, D1, Di, tar_1, tar_i));

         while(!t_stack.empty()) {
            double mid_t = (((Double)t_stack.peek()).doubleValue() + temp_t) / 2;

            Point tempPoint2 =splinePoint(mid_t, length, D1, Di, tar_1, tar_i);
            // If the step is not more than "step" pixels, draw a line directly.
            if((Math.abs(tempPoint2.x - tempPoint.x) <= step) &&
                (Math.abs(tempPoint2.y - tempPoint.y)<=step)) {
               // Once the midpoint is within a pixel of the right end, the popped left end becomes
               // the new right end and a line joins it to the midpoint; the loop ends after the t
               // = 0 entry is popped.
               temp_t = ((Double)t_stack.pop()).doubleValue();
               tempPoint = (Point)p_stack.pop();
               Common.drawLine(g, tempPoint2.x, tempPoint2.y, tempPoint.x,
                               tempPoint.y, style);
            }
            else {
               // Otherwise the midpoint becomes the new left end and the interval halves again.
               t = new Double(mid_t);
               t_stack.push(t);
               p_stack.push(tempPoint2);
            }

            count++;
            draw_pro = (int) (98 * count / total_len);
            if(draw_pro > last_draw_pro + 4) {
               last_draw_pro = draw_pro;
            }
         }
      }
   }

   /**
    * Evaluates the cubic Hermite form: the (t-1)²(2t+1) and t²(3-2t) terms weight the end points
    * and the others weight the tangents scaled by segment length, so t = 0 gives Di_1 and t = 1
    * gives Di; coordinates are truncated to int.
    */
   private Point splinePoint(double t, double it_len, float[] Di_1,
                             float[] Di, double[] tar_1, double[] tar_i)
   {
      double tempPoint_x, tempPoint_y;
      tempPoint_x =  (t - 1) * (t - 1)
         * (Di_1[0] * (2 * t + 1) + tar_1[0] * it_len * t) +
         t *t *(Di[0] * (3 - 2 * t) + tar_i[0] * it_len *(t-1));
      tempPoint_y = (t - 1) * (t - 1)
         * (Di_1[1] * (2 * t + 1) + tar_1[1] * it_len * t) +
         t * t * (Di[1] * (3 - 2 * t) + tar_i[1] * it_len * (t-1));

      return new Point((int)tempPoint_x, (int)tempPoint_y);
   }
}
