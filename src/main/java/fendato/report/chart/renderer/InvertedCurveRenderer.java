/*
 * Paints each dataset of the batch as a smooth curve, with values on the horizontal axis and
 * categories on the vertical one. For each pair of neighbouring categories it translates both
 * points, stores the start point in cords, registers a thin hit band for the segment and draws
 * point markers. A null value ends the current run, which is handed to the shared CurveHelper as a
 * spline. Coordinates are stored value first because the axes are swapped.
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
import java.awt.Shape;

public class InvertedCurveRenderer extends ChartRenderer
   implements InvertedCoordRenderer
{
   public int paint(Graphics g, int start) {
      PlotDescriptor plotDesc = getChartDescriptor().getPlotDescriptor();
      ChartLens lens0 = getChartLens();
      CoordTranslator trans = getCoordTranslator();
      int n = getDatasetCount(start);
      Color color = g.getColor();
      int fontSize = (int) plotDesc.getPointSize();

      for(int i=start; i<start+n; i++) {
         float[][] cords = new float[lens0.getDatasetSize()][2];
         int pos = 0;
         boolean axis2 = false;

         axis2 = getChartDescriptor().getCoordDescriptor().
            getFirstDatasetOfSecondaryAxis() >= 0 &&
            i >= getChartDescriptor().getCoordDescriptor().
            getFirstDatasetOfSecondaryAxis();

         // Packs either the line width, flagged with 0x1000 when it is not 1, or the line style,
         // together with two fixed bits, into the single style int the spline drawer takes.
         int lactor = ((plotDesc.getLineWidth(i) != 1) ?
            ((int) plotDesc.getLineWidth(i)) | 0x1000 : plotDesc.getLineStyle(i)) |
            0x200000 | 0x1000000;

         g.setColor(plotDesc.getColor(i) instanceof Color
            ? (Color) plotDesc.getColor(i) : Color.black);
         int pstyle = plotDesc.getPointStyle(i);

         for(int j=1; j<lens0.getDatasetSize(); j++) {
            Number tnum = lens0.getData(i, j-1);
            Number dnum = lens0.getData(i, j);
            float x1 = trans.translateX(new Integer(j-1)).floatValue();
             float y1 = trans.translateY(tnum, axis2).floatValue();
            float x2 = trans.translateX(new Integer(j)).floatValue();
            float y2 = trans.translateY(dnum, axis2).floatValue();

            // Only the segment's start point is stored here; the final category's point is added
            // as the end of the last segment so it is not lost.
            cords[pos][0] = y1;
            cords[pos][1] = x1;

            if(j == lens0.getDatasetSize()-1) {
               cords[pos+1][0] = y2;
               cords[pos+1][1] = x2;
            }

            int[] xpp = new int[4];
            int[] ypp = new int[4];

            xpp[0] = (int)y1;
            xpp[1] = (int)y2;
            xpp[2] = (int)y2;
            xpp[3] = (int)y1;

            // The hit band is the segment widened by 2 pixels above and below, registered under
            // the segment's end index.
            ypp[0] = (int)x1 - 2;
            ypp[1] = (int)x2 - 2;
            ypp[2] = (int)x2 + 2;
            ypp[3] = (int)x1 + 2;

            getShapeContainer().addShape(i, j, new Polygon(xpp, ypp, 4));

            Shape polygon = null;

            if(tnum != null) {
               polygon = Util.drawPoint(g, (int) y1, (int) x1, fontSize, pstyle);

               getShapeContainer().addShape(i, j - 1, polygon);
            }

            if(j == lens0.getDatasetSize() - 1 && dnum != null) {
               polygon = Util.drawPoint(g, (int) y2, (int) x2, fontSize,
                  pstyle);

               getShapeContainer().addShape(i, j, (Shape) polygon);
            }

            // A null start closes the run: the pos points stored before this slot are drawn, and
            // pos becomes -1 so the pos++ below restarts at 0 and the unused slot gets
            // overwritten.
            if(tnum == null) {
               if(pos > 1) {
                  helper.drawSpline(g, cords, pos, lactor);
               }

               pos = -1; // empty
            }
            else if(dnum == null && j == lens0.getDatasetSize()-1) {
               pos--; // remove last one
            }

            // Saved so that the label color does not carry over to the next segment's markers.
            Color cc = g.getColor();

            // Both ends must be present, so a value followed by a null gets no label.
            if(plotDesc.isShowValue() && tnum != null && dnum != null) {
               String label = getValueLabel(tnum);
               g.setColor(getChartElement().getForeground());
               g.setFont(getChartElement().getFont());
               g.getFontMetrics();
               int offset = plotDesc.getValueLabelOffset() + fontSize/2;
               double rot = plotDesc.getValueRotation();
               int align = 17;
               ChartUtil.drawLabel(g, label, y1 + offset, x1, rot, align);

               if(j == lens0.getDatasetSize() - 1) {
                  label = getValueLabel(dnum);
                  ChartUtil.drawLabel(g, label, y2 + offset, x2, rot, align);
               }
            }

            g.setColor(cc);
            pos++;
         }

         // Draws the trailing run; pos+1 counts the end point added on the last segment, e.g.
         // three non-null values leave pos at 2 and draw 3 points.
         if(pos > 0) {
            helper.drawSpline(g, cords, pos + 1, lactor);
         }
      }

      paintTrendlines(g, start, n, -1);
      g.setColor(color);

      return start+n;
   }

   /**
    * A single helper serves every paint call of this renderer.
    */
   private CurveHelper helper = new CurveHelper();
}
