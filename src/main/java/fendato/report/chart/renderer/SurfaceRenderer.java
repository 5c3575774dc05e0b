/*
 * Treats datasets start and start+1 as the horizontal coordinates and each later dataset k as the
 * height of a separate surface. For each surface, ChartUtil.createGrid builds an n-by-n array of
 * 3D points. Each cell between neighboring points is split into two triangles, which
 * translatePoint projects to the screen. Each triangle is filled with the dataset color, lightened
 * or darkened according to how its normal lines up with a fixed light direction, and then outlined
 * in the plain color. Colors are indexed by k - 2, so the first height dataset uses color 0. With
 * fewer than three datasets the method only logs a message and consumes them.
 */
package fendato.report.chart.renderer;

import fendato.report.ChartLens;
import fendato.report.Common;
import fendato.report.ReportLog;
import fendato.report.chart.ChartRenderer;
import fendato.report.chart.CoordTranslator;
import fendato.report.chart.PlotDescriptor;
import fendato.report.chart.internal.ChartUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;

import javax.vecmath.Point3d;
import javax.vecmath.Tuple2d;
import javax.vecmath.Vector3d;

public class SurfaceRenderer extends ChartRenderer implements Coord3DRenderer {
   public int paint(Graphics g, int start) {
      PlotDescriptor desc = this.getChartDescriptor().getPlotDescriptor();
      ChartLens lens = getChartLens();
      CoordTranslator translator = getCoordTranslator();
      int length = getDatasetCount(start);

      if(length < 3) {
         ReportLog.print("Surface charts must have at least 3 datasets.",
             4);

         return start + length;
      }

      Color oc = g.getColor();
      // Adding one to the grid size gives n points per side and therefore gridSize cells per side.
      int n = desc.getGridSize() + 1;

      for(int k = start + 2; k < start + length; k++) {
         // draw into a rectangular grid
         g.setColor((desc.getColor(k - 2) instanceof Color) ?
                    (Color) desc.getColor(k - 2) : Color.black);
         Point3d grid[][] = ChartUtil.createGrid(lens, n, start, start + 1, k,
            translator.getYStart(), 0);
         // Normalized, the light direction is about 0.577 on every axis.
         Vector3d sum = new Vector3d(1, 1, 1); // the light vector
         sum.normalize();

         Vector3d v = new Vector3d(); // working variables
         Vector3d w = new Vector3d();
         Vector3d light = new Vector3d();

         // The loops start at 1 and reach back to i - 1 and j - 1, so each pass covers the cell
         // whose corners are grid[i-1][j-1] through grid[i][j].
         for(int i = 1; i < n; i++) {
            for(int j = 1; j < n; j++) {
               Tuple2d p1 = translator.translatePoint(grid[i - 1][j - 1]);
               Tuple2d p2 = translator.translatePoint(grid[i - 1][j]);
               Tuple2d p3 = translator.translatePoint(grid[i][j - 1]);
               Tuple2d p4 = translator.translatePoint(grid[i][j]);

               // draw top triangle
               Polygon region = new Polygon();
               region.addPoint((int) p1.x, (int) p1.y);
               region.addPoint((int) p2.x, (int) p2.y);
               region.addPoint((int) p3.x, (int) p3.y);

               v.set(grid[i - 1][j]);
               v.sub(grid[i - 1][j - 1]);
               w.set(grid[i][j - 1]);
               w.sub(grid[i - 1][j - 1]);
               // The cross product of the two edges that leave corner [i-1][j-1] is the triangle's
               // normal, which is then negated and scaled to unit length, so the dot product with
               // the light lies between -1 and 1.
               light.cross(v, w); // get the normal
               light.negate();
               light.normalize();
               double dot = light.dot(sum); // brighten depending on normal
               Common.fill(g, region, shade(desc.getColor(k - 2), dot));
               g.drawPolygon(region);

               // draw bottom triangle
               region = new Polygon();
               region.addPoint((int) p2.x, (int) p2.y);
               region.addPoint((int) p3.x, (int) p3.y);
               region.addPoint((int) p4.x, (int) p4.y);

               // The bottom triangle measures its edges from the opposite corner [i][j].
               v.set(grid[i][j - 1]);
               v.sub(grid[i][j]);
               w.set(grid[i - 1][j]);
               w.sub(grid[i][j]);
               light.cross(v, w); // get the normal
               light.normalize();
               light.negate();
               dot = light.dot(sum);
               Common.fill(g, region, shade(desc.getColor(k - 2), dot));
               g.drawPolygon(region);
            }
         }
      }

      g.setColor(oc);

      return start + length;
   }

   /**
    * Moves each RGB component toward white for a positive dot or toward black for a negative one,
    * in proportion to the size of dot times 0.75, so the strongest shading covers 75% of the
    * distance. Example: a component of 0.4 becomes 0.85 for dot 1 and 0.1 for dot -1. Non-Color
    * objects are returned unchanged, and the new Color is opaque.
    */
   private Object shade(Object color, double dot) {
      if(color instanceof Color) {
         float[] cdata = ((Color) color).getColorComponents(null);

         if(dot < 0) { // darken for negative
            dot *= 0.75; // don't make too dark (or too light)
            cdata[0] -= cdata[0] * Math.abs(dot);
            cdata[1] -= cdata[1] * Math.abs(dot);
            cdata[2] -= cdata[2] * Math.abs(dot);
         }
         else if(dot > 0) {
            dot *= 0.75;
            cdata[0] += (1 - cdata[0]) * dot;
            cdata[1] += (1 - cdata[1]) * dot;
            cdata[2] += (1 - cdata[2]) * dot;
         }

         color = new Color(cdata[0], cdata[1], cdata[2]);
      }

      return color;
   }
}
