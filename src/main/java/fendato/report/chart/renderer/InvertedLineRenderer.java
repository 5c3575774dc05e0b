/*
 * Paints each dataset of the batch as a polyline, with values on the horizontal axis and
 * categories on the vertical one, plus markers, optional value labels and trendlines. For each
 * pair of neighbouring categories it translates both points and moves them right where earlier
 * datasets share the value. It then extends the current run of non-null points in xx/yy and
 * registers hit shapes. A null at either end draws the run collected so far and closes it.
 */
package fendato.report.chart.renderer;

import fendato.report.ChartLens;
import fendato.report.Common;
import fendato.report.chart.ChartRenderer;
import fendato.report.chart.CoordTranslator;
import fendato.report.chart.PlotDescriptor;
import fendato.report.chart.internal.ChartUtil;
import fendato.report.internal.Util;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;

public class InvertedLineRenderer extends ChartRenderer
   implements InvertedCoordRenderer
{
   public int paint(Graphics g, int start) {
      PlotDescriptor plotDesc = getChartDescriptor().getPlotDescriptor();
      ChartLens lens = getChartLens();
      CoordTranslator trans = getCoordTranslator();
      Color color = g.getColor();
      int n = getDatasetCount(start);

      int fontSize = (int) plotDesc.getPointSize();

      for(int i = start; i < start + n; i++) {
         float x1, x2, y1, y2;
         g.setColor(plotDesc.getColor(i) instanceof Color
                       ? (Color) plotDesc.getColor(i) : Color.black);
         int pstyle = plotDesc.getPointStyle(i);
         // A line width other than 1 replaces the line style and is flagged with 0x1000; two fixed
         // bits are added afterwards for the polyline drawer.
         int actor = plotDesc.getLineStyle(i);

         if(plotDesc.getLineWidth(i) != 1) {
            actor = ((int) plotDesc.getLineWidth(i))| 0x1000;
         }

         actor |= 0x200000 | 0x1000000;

         // xx holds the horizontal (value) and yy the vertical (category) coordinates; a run holds
         // at most one point per category, so it fits in arrays of the category count.
         float[] xx = new float[lens.getDatasetSize()];
         float[] yy = new float[xx.length];
         int pos = 0;
         boolean axis2 = false;

         axis2 = getChartDescriptor().getCoordDescriptor().
            getFirstDatasetOfSecondaryAxis() >= 0 &&
            i >= getChartDescriptor().getCoordDescriptor().
            getFirstDatasetOfSecondaryAxis();

         for(int j = 1; j < lens.getDatasetSize(); j++) {
            Number tnum = lens.getData(i, j-1);
            Number dnum = lens.getData(i, j);

            x1 = trans.translateX(new Integer(j-1)).floatValue();
	          y1 = trans.translateY(tnum, axis2).floatValue();
            x2 = trans.translateX(new Integer(j)).floatValue();
            y2 = trans.translateY(dnum, axis2).floatValue();

            // Each earlier dataset in this batch with an equal value at the same category moves
            // this point 1 pixel right, e.g. the third of three equal datasets moves 2 pixels, so
            // the markers do not sit exactly on top of each other.
            for(int k = start; k < i; k++) { // move shape to right if on same axis point
               if(tnum != null && tnum.equals(lens.getData(k, j-1))) {
                  y1++;
               }

               if(dnum != null && dnum.equals(lens.getData(k, j))) {
                  y2++;
               }
            }

            if(tnum != null && dnum != null) {
               // A new run begins with the segment's start point; later segments append only their
               // end point.
               if(pos == 0) {
                  xx[pos] = y1;
                  yy[pos] = x1;
                  pos++;
               }

               xx[pos] = y2;
               yy[pos] = x2;
               pos++;
            }
            else if(pos > 0) {
               Common.drawPolyline(g, xx, yy, pos, actor);
               pos = 0;
            }

            int[] xpp = new int[4];
            int[] ypp = new int[4];

            xpp[0] = (int)y1;
            xpp[1] = (int)y2;
            xpp[2] = (int)y2;
            xpp[3] = (int)y1;

            ypp[0] = (int)x1 - 2;
            ypp[1] = (int)x2 - 2;
            ypp[2] = (int)x2 + 2;
            ypp[3] = (int)x1 + 2;

            // The hit band is the segment widened by 2 pixels above and below, registered under
            // the end index even when a value is null.
            getShapeContainer().addShape(i, j, new Polygon(xpp, ypp, 4));

            Polygon polygon = null;
            if(tnum != null) {
               polygon = Util.drawPoint(g, (int) y1, (int) x1, fontSize, pstyle);
               getShapeContainer().addShape(i, j - 1, polygon);
            }

            if(j == lens.getDatasetSize() - 1 && dnum != null) {
               polygon = Util.drawPoint(g, (int) y2, (int) x2, fontSize, pstyle);
               getShapeContainer().addShape(i, j, polygon);
            }

            Color cc = g.getColor();

            // Every non-null start value gets a label, plus the final value, so each category gets
            // at most one label.
            if(plotDesc.isShowValue()) {
               if(tnum != null) {
                  String label = getValueLabel(tnum);
                  g.setColor(getChartElement().getForeground());
                  g.setFont(getChartElement().getFont());
                  g.getFontMetrics();
                  int offset = plotDesc.getValueLabelOffset() + fontSize/2;
                  double rot = plotDesc.getValueRotation();
                  int align = 17;
                  ChartUtil.drawLabel(g, label, y1 + offset, x1, rot, align);
               }

               if(j == lens.getDatasetSize() - 1 && dnum != null) {
                  String label = getValueLabel(dnum);
                  g.setColor(getChartElement().getForeground());
                  g.setFont(getChartElement().getFont());
                  g.getFontMetrics();
                  int offset = plotDesc.getValueLabelOffset() + fontSize/2;
                  double rot = plotDesc.getValueRotation();
                  int align = 17;
                  ChartUtil.drawLabel(g, label, y2 + offset, x2, rot, align);
               }
            }

            g.setColor(cc);

            // The run so far is drawn again after every segment, and this is also what draws a run
            // that reaches the last category, since nothing draws it after the loop.
            if(pos > 0) {
               Common.drawPolyline(g, xx, yy, pos, actor);
            }
         }
      }

      paintTrendlines(g, start, n, -1);
      g.setColor(color);

      return start+n;
   }
}
