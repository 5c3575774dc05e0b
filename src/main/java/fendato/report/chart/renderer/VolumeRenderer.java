/*
 * Draws a square column for every grid point of every height dataset. Datasets start and start+1
 * give the grid coordinates and each later dataset k gives the heights, colored with entry k - 2.
 * Each column is drawn as a brightened top face at its height and two side faces that drop to the
 * translator's Z start, one in the plain color and one darkened, with no outlines. Points later in
 * the loop paint over earlier ones. With fewer than three datasets the method only logs a message
 * and consumes them.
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

public class VolumeRenderer extends ChartRenderer implements Coord3DRenderer {
   public int paint(Graphics g, int start) {
      PlotDescriptor desc = this.getChartDescriptor().getPlotDescriptor();
      ChartLens lens = getChartLens();
      CoordTranslator translator = getCoordTranslator();
      int length = getDatasetCount(start);
      double zstart = translator.getZStart();

      if(length < 3) {
         ReportLog.print("Volume charts must have at least 3 datasets.",
             4);

         return start + length;
      }

      Color oc = g.getColor();
      // Unlike the surface chart, n is not increased, because every grid point gets its own column
      // rather than every cell.
      int n = desc.getGridSize();

      for(int k = start + 2; k < start + length; k++) {
         // draw into a rectangular grid
         Point3d grid[][] = ChartUtil.createGrid(lens, n, start, start + 1, k,
            translator.getYStart(), 0);
         // The column width w is the Y distance between the first two grid points, and it is used
         // on both horizontal axes, so each footprint is a w-by-w square.
         double w = (((Point3d) grid[0][1]).y - ((Point3d) grid[0][0]).y);
         Point3d point = new Point3d();
         Tuple2d p1;
         Tuple2d p2;
         Tuple2d p3;
         Tuple2d p4;
         Tuple2d p5;
         Tuple2d p6;
         Tuple2d p7;
         Tuple2d p8;

         for(int i = 0; i < n; i++) {
            for(int j = 0; j < n; j++) {
               // Starting at the grid point, the top face is walked through (x,y), (x+w,y),
               // (x+w,y+w) and (x,y+w) at the point's height.
               point.set(grid[i][j]);
               p1 = translator.translatePoint(point);
               point.set(point.x + w, point.y, point.z);
               p2 = translator.translatePoint(point);
               point.set(point.x, point.y + w, point.z);
               p3 = translator.translatePoint(point);
               point.set(point.x - w, point.y, point.z);
               p4 = translator.translatePoint(point);

               // top
               Polygon region = new Polygon();
               region.addPoint((int) p1.x, (int) p1.y);
               region.addPoint((int) p2.x, (int) p2.y);
               region.addPoint((int) p3.x, (int) p3.y);
               region.addPoint((int) p4.x, (int) p4.y);
               Common.fill(g, region, ChartUtil.brighten(desc.getColor(k - 2)));

               // side 1
               point.set(grid[i][j].x + w, grid[i][j].y, grid[i][j].z);
               p5 = translator.translatePoint(point);
               point.set(point.x, point.y + w, point.z);
               p6 = translator.translatePoint(point);
               point.set(point.x, point.y, zstart);
               p7 = translator.translatePoint(point);
               point.set(point.x, point.y - w, point.z);
               p8 = translator.translatePoint(point);

               region = new Polygon();
               region.addPoint((int) p5.x, (int) p5.y);
               region.addPoint((int) p6.x, (int) p6.y);
               region.addPoint((int) p7.x, (int) p7.y);
               region.addPoint((int) p8.x, (int) p8.y);
               Common.fill(g, region, desc.getColor(k - 2));

               // side 2
               point.set(grid[i][j].x, grid[i][j].y + w, grid[i][j].z);
               p5 = translator.translatePoint(point);
               point.set(point.x + w, point.y, point.z);
               p6 = translator.translatePoint(point);
               point.set(point.x, point.y, zstart);
               p7 = translator.translatePoint(point);
               point.set(point.x - w, point.y, point.z);
               p8 = translator.translatePoint(point);

               region = new Polygon();
               region.addPoint((int) p5.x, (int) p5.y);
               region.addPoint((int) p6.x, (int) p6.y);
               region.addPoint((int) p7.x, (int) p7.y);
               region.addPoint((int) p8.x, (int) p8.y);
               Common.fill(g, region, ChartUtil.darken(desc.getColor(k - 2)));
            }
         }
      }

      // Restores the caller's color.
      g.setColor(oc);

      return start + length;
   }
}
