/*
 * Draws bubble charts from datasets taken in pairs: the first of each pair places each bubble's
 * centre vertically and the second sets its size. paint checks the pairing, then for each pair and
 * category builds a circle, registers it as a hit shape and fills it. A shared Area collects every
 * bubble drawn so far, so later pairs can show where they overlap earlier ones in a
 * half-transparent colour.
 */
package fendato.report.chart.renderer;

import fendato.report.ChartLens;
import fendato.report.Common;
import fendato.report.ReportLog;
import fendato.report.chart.ChartRenderer;
import fendato.report.chart.CoordDescriptor;
import fendato.report.chart.CoordTranslator;
import fendato.report.chart.PlotDescriptor;
import fendato.report.chart.internal.ChartUtil;
import fendato.report.internal.Util;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;

/**
 * BubbleRenderer implements Bubble chart renderer.
 */
public class BubbleRenderer extends ChartRenderer implements BubbleCoordRenderer
{
   /**
    * Paint the specified chart.
    * @param g graphics object.
    * @param start starting index.
    */
   public int paint(Graphics g, int start) {
      PlotDescriptor plotDesc = getChartDescriptor().getPlotDescriptor();
      CoordDescriptor coordDesc = getChartDescriptor().getCoordDescriptor();
      CoordTranslator trans = getCoordTranslator();
      ChartLens lens = getChartLens();
      Rectangle bounds = getBounds();
      boolean flat = Util.isFlatDatasetChart(lens, getChartDescriptor());
      Color color0 = g.getColor();

      // all datasets must be paired (points and radii).
      int count = getDatasetCount(start);

      // An empty range, a single dataset or an odd count cannot form whole pairs, so the range is
      // skipped; start + count is still returned so the caller moves past it.
      if(count < 2 || count % 2 != 0) {
         ReportLog.print("Bubble charts must have datasets in groups of 2.",
                         4);
         return start + count;
      }

      // Rejects the range when the first secondary-axis dataset falls strictly inside it at an odd
      // offset from start, which would split a pair across axes; start 0 with secondary datasets
      // from 3 is rejected, from 2 accepted.
      if(coordDesc.getFirstDatasetOfSecondaryAxis() >= 0 &&
         (start < coordDesc.getFirstDatasetOfSecondaryAxis() &&
          start + count > coordDesc.getFirstDatasetOfSecondaryAxis() &&
          (coordDesc.getFirstDatasetOfSecondaryAxis() + start) % 2 != 0))
      {
         ReportLog.print("Bubble chart dataset group may not be split between " +
                         "primary and secondary axes.",
                         4);
         return start + count;
      }

      float[] params = ChartUtil.calculateBarDimensions(count,
         lens.getDatasetSize(), getChartDescriptor(), bounds, false);
      int width = (int) params[0];
      int gapping = (int) params[1];
      float clusterWidth = params[2];
      float barGap = params[3];
      float bubbleWidth = params[4] / 2;
      boolean nbar = plotDesc.isBarBorder();
      float h = 0;
      int bottom = bounds.y + bounds.height;
      // Starts empty, so the first pair never takes the overlap branch below.
      Area area = new Area();

      for(int i = start; i < start + count; i += 2) {
         Ellipse2D.Float bubble;
         Area nbarobj;
         boolean secondAxis = coordDesc.getFirstDatasetOfSecondaryAxis() >= 0 &&
            i >= coordDesc.getFirstDatasetOfSecondaryAxis();

         // fetch zero line on proper axis
         float axiszero = trans.translateY(new Float(0f), secondAxis).floatValue();

         for(int j = 0; j < lens.getDatasetSize(); j++) {
            if(lens.getData(i + 1, j) == null || lens.getData(i, j) == null) {
               ReportLog.print("Bubble chart contains a \"null\" value.");
               continue;
            }

            // bubble's diameter is in relation to the "y" dataset
            float diameter =
               axiszero - trans.translateY(lens.getData(i + 1, j), secondAxis).
               floatValue();

            // Diameter is the pixel distance from the zero line to the size value, e.g. zero at
            // y=300 and a value at y=260 give 40; a NaN from the translator drops the bubble.
            if(Double.isNaN(diameter)) {
               continue;
            }

            // top-left corner of bubble
            float xp = trans.translateX(new Integer(j)).floatValue() -
               diameter / 2f;
            float yp = trans.translateY(lens.getData(i, j), secondAxis).
               floatValue() - diameter / 2f;

            bubble = new Ellipse2D.Float(xp, yp, diameter, diameter);
            // The shape is keyed by the pair's first index, so dataset i + 1 gets no shape of its
            // own.
            getShapeContainer().addShape(i, j, bubble);
            nbarobj = new Area(bubble);

            // Flat charts colour by category; otherwise pair i takes colour i / 2, so datasets 4
            // and 5 use colour 2. A TexturePaint is only applied for the first pair.
            Object cobj = plotDesc.getColor(flat ? j : i / 2);
            Color c = cobj instanceof Color ? (Color) cobj : Color.black;

            // Overlap with earlier bubbles is filled at half alpha and the rest solid; the Area is
            // then reset to the whole bubble so the union grows by the full circle.
            if(i > start) {
               Graphics2D g2d = ChartUtil.getGraphics2D(g);
               float[] rgb = c.getColorComponents(null);

               g.setColor(new Color(rgb[0], rgb[1], rgb[2], 0.5f));
               nbarobj.intersect(area);
               g2d.fill(nbarobj);
               nbarobj = new Area(bubble);
               nbarobj.subtract(area);
               g.setColor(c);
               g2d.fill(nbarobj);
               nbarobj = new Area(bubble);
            }
            else if(cobj instanceof TexturePaint) {
               Common.fill(g, bubble, cobj);
            }
            else {
               g.setColor(c);
               ChartUtil.getGraphics2D(g).fill(bubble);
            }

            // update draw area tracking object
            area.add(nbarobj);

            if(nbar) {
               g.setColor(getChartElement().getForeground());
               ChartUtil.getGraphics2D(g).draw(bubble);
            }
         }
      }

      g.setColor(color0);
      return start + count;
   }
}
