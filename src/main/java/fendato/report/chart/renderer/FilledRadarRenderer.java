/*
 * Draws a filled radar chart: each dataset's non-null values become points joined into one
 * polygon, filled in a half-transparent version of the dataset colour and outlined in the solid
 * colour. Points join the polygon one step behind, so the last valid point may need a separate
 * step after the loop.
 */
package fendato.report.chart.renderer;

import fendato.report.ChartLens;
import fendato.report.Common;
import fendato.report.ReportLog;
import fendato.report.chart.ChartRenderer;
import fendato.report.chart.CoordTranslator;
import fendato.report.chart.PlotDescriptor;
import fendato.report.internal.Util;
import fendato.util.Catalog;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;

import javax.vecmath.Tuple2d;

public class FilledRadarRenderer extends ChartRenderer implements RadarCoordRenderer {

   public FilledRadarRenderer() {
      super();
   }

   public int paint(Graphics g, int start) {
      PlotDescriptor plotDesc = getChartDescriptor().getPlotDescriptor();
      ChartLens lens = getChartLens();
      CoordTranslator trans = getCoordTranslator();
      Color color0 = g.getColor();
      int count = getDatasetCount(start);
      int i, j;
      int pointSize = (int)plotDesc.getPointSize();

      // Radar centre, used as the third corner of every hit triangle.
      Tuple2d origin = trans.translatePoint(0,0,false);

      for(i = start; i < start + count; i++) {
         int pointStyle = plotDesc.getPointStyle(i);
         Polygon area = new Polygon();
         Color color = plotDesc.getColor(i) instanceof Color ?
            (Color) plotDesc.getColor(i) : Color.black;
         g.setColor(color);
         Tuple2d p1, p2;
         p1 = p2 = null;
         Number n;

         for(j = 0; j < lens.getDatasetSize(); j++) {
            n = lens.getData(i, j);

            if(n == null) {
               ReportLog.print(Catalog.getString(
                     "Null value found in dataset of Filled Radar Chart."),
                     4);
               continue;
            }

            p2 = trans.translatePoint(j, n.doubleValue(), false);

            // The first valid value only seeds p1; drawing starts when the next valid value
            // arrives.
            if(p1 == null) {
               p1 = p2;
               continue;
            }

            // draw the previous point and add it to the filled area
            Util.drawPoint(g, (int)p1.x, (int)p1.y, pointSize, pointStyle);
            area.addPoint((int)p1.x, (int)p1.y);

            // A valid final index adds the current point here, since no later step will.
            if(j == lens.getDatasetSize() - 1) {// mean the last point
               Util.drawPoint(g, (int)p2.x, (int)p2.y, pointSize, pointStyle);
               area.addPoint((int)p2.x, (int)p2.y);
            }

            // container.shape is a triangle.
            Polygon triangle = new Polygon();
            // Each hit shape is the wedge between the previous point, this point and the centre,
            // keyed by the later index.
            triangle.addPoint((int)p1.x, (int)p1.y);
            triangle.addPoint((int)p2.x, (int)p2.y);
            triangle.addPoint((int)origin.x, (int)origin.y);
            getShapeContainer().addShape(i, j, triangle);
            p1 = p2;
         }

         // When the last index is null, or only one point is valid, the last valid point is
         // still held in p1.
         if(p1 != null && (area.npoints == 0 ||
            lens.getData(i, lens.getDatasetSize() - 1) == null))
         {
            // Reached when the last value is null or only one value was valid; values (3, null, 5,
            // null) give a polygon of 3 then 5, with 5 added here.
            Util.drawPoint(g, (int)p1.x, (int)p1.y, pointSize, pointStyle);
            area.addPoint((int)p1.x, (int)p1.y);
         }

         float[] colorVal = color.getColorComponents(null);
         Color transColor = new Color(colorVal[0], colorVal[1],
                                      colorVal[2], 0.5f);
         Common.fill(g, area, transColor);
         g.setColor(color);
         g.drawPolygon(area);
      }

      g.setColor(color0);
      return start + count;
   }
}
