/*
 * Paints stacked horizontal bars. For each category, the datasets of the batch are laid end to
 * end, positive values on one side of the origin and negative values on the other, by translating
 * running totals to screen positions. Shapes are registered and filled during this stacking pass,
 * while value labels are only collected and then drawn in a second pass after every bar. The net
 * total of each category is passed to the trendlines.
 */
package fendato.report.chart.renderer;

import fendato.report.ChartLens;
import fendato.report.Common;
import fendato.report.chart.CoordDescriptor;
import fendato.report.chart.CoordTranslator;
import fendato.report.chart.PlotDescriptor;
import fendato.report.chart.internal.ChartUtil;
import fendato.report.internal.Util;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.vecmath.Point2d;

public class InvertedStackBarRenderer extends StackRenderer
   implements InvertedCoordRenderer
{
   public int paint(Graphics g, int start) {
      PlotDescriptor plotDesc = getChartDescriptor().getPlotDescriptor();
      CoordDescriptor coordDesc = getChartDescriptor().getCoordDescriptor();
      CoordTranslator trans = getCoordTranslator();
      ChartLens lens = getChartLens();
      Rectangle bounds = getBounds();
      int n = getDatasetCount(start);
      boolean flat = Util.isFlatDatasetChart(lens, getChartDescriptor());
      Color color = g.getColor();

      float barWidth, gapSize, barSize;
      float[] dim = ChartUtil.calculateBarDimensions(n, lens.getDatasetSize(),
            getChartDescriptor(), bounds, false);
      int d1 = (int) dim[0];
      int d2 = (int) dim[1];
      barWidth = dim[2];
      gapSize = dim[3];
      barSize = dim[4];
      // All datasets of a category share one bar, so it is centred on the category using half its
      // own width.
      float b2 = barWidth/2;
      boolean border = plotDesc.isBarBorder();
      int origin = getYOrigin();
      float y1 = 0, y2 = 0;

      // total keeps one net sum (positive plus negative) per category for the trendlines.
      double[] total = new double[lens.getDatasetSize()];
      java.util.List labels = new ArrayList();

      for(int i=0; i<lens.getDatasetSize(); i++) {
	 double stotal = 0, ntotal = 0;
	 // y2 marks the end of the positive stack and y1 the end of the negative one; both restart at
	 // the origin for each category.
	 y2 = origin;
         y1 = origin-1; // for case when there's zero in stack

	 for(int j=start; j<start+n; j++) {
              boolean axis2 = false;

              axis2 = coordDesc.getFirstDatasetOfSecondaryAxis() >= 0 &&
               start >= coordDesc.getFirstDatasetOfSecondaryAxis();

	      Number num = lens.getData(j, i);
	      Rectangle rect = new Rectangle();

	      if(num == null) {
                continue;
              }

              // A negative value extends the negative running total; its segment runs from the new
              // total's position to the previous end, with the width rounded up.
              if(num.doubleValue() < 0) {
                  ntotal += num.doubleValue();
                  float py = y1;
                  y1 = trans.translateY(new Double(ntotal), axis2).floatValue();

                  rect.width = (int)Math.ceil((double)(py - y1));
                  rect.x = (int) y1;
              }
              else {
                  stotal += num.doubleValue();
                  float py = y2;
                  y2 = trans.translateY(new Double(stotal), axis2).floatValue();
                  rect.x = (int) py;
                  rect.width = (int) (y2 - rect.x);
              }

              rect.y = (int) (trans.translateX(new Integer(i)).
                 floatValue()-b2);
              rect.height = (int) barWidth;

              getShapeContainer().addShape(j, i, rect);

	      // A zero value keeps its registered shape but is not filled.
	      if(num.doubleValue() != 0) {
	         Object c = plotDesc.getBarImage(flat ? i : j);

	         if(c == null) {
                   c = plotDesc.getColor(flat ? i : j);
                 }

	         ChartUtil.fillRect(g, rect, c, false);

	         if(border) {
                   g.setColor(getChartElement().getForeground());
                   g.drawRect(rect.x, rect.y, rect.width, rect.height);
	         }
	      }

	      if(plotDesc.isShowValue()) {
                  Common.getFontMetrics(g.getFont());
                  String label = getValueLabel(num);
                  Point2d pos = new Point2d();
                  pos.y = rect.y + rect.height/2.0;

                  // A zero-width segment puts its label at the segment start instead of at its
                  // centre.
                  if(num.doubleValue() != 0) {
                     pos.x = rect.x+rect.width/2.0;
                  }
                  else {
                     pos.x = rect.x;
                  }

                  labels.add(new Object[]{pos, label}); // drawn after all bars
	      }
	 }

         total[i] = stotal + ntotal;
      }

      // All collected labels share the chart foreground and font set here once.
      g.setColor(getChartElement().getForeground());
      g.setFont(getChartElement().getFont());

      for(int i = 0; i < labels.size(); i++) {
         Object[] tip = (Object[]) labels.get(i);
         Point2d pos = (Point2d) tip[0];
         String label = (String) tip[1];

         double rot = plotDesc.getValueRotation();
         int align = 16;

         // The alignment is 16 combined with one more bit picked by the sign of the rotation.
         if(rot < 0.0) {
            align |= 1;
         }
         else if(rot > 0.0) {
            align |= 4;
         }
         else {
            align |= 2;
         }

         ChartUtil.drawLabel(g, label, pos.x, pos.y, rot, align);
      }

      // Trendlines get the net total of each category, not the individual datasets.
      paintTrendlines(g, total);
      g.setColor(color);

      return start+n;
   }
}
