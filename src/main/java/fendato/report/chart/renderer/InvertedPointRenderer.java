/*
 * Paints each dataset of the batch as separate point markers, with values on the horizontal axis
 * and categories on the vertical one. A point whose value equals an earlier dataset's value at the
 * same category moves 1 pixel right for each match. Every position gets a 4-pixel hit square;
 * non-null values also get a marker and an optional label, and trendlines are painted after all
 * points.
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

public class InvertedPointRenderer extends ChartRenderer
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
	 float y, x;
	 g.setColor(plotDesc.getColor(i) instanceof Color ? (Color) plotDesc.getColor(i) : Color.black);
	 int pstyle = plotDesc.getPointStyle(i);
         boolean axis2 = false;

         axis2 = getChartDescriptor().getCoordDescriptor().
          getFirstDatasetOfSecondaryAxis() >= 0 &&
          i >= getChartDescriptor().getCoordDescriptor().
          getFirstDatasetOfSecondaryAxis();

	 for(int j = 0; j < lens.getDatasetSize(); j++) {
	  Number num = lens.getData(i, j);
          x = trans.translateX(new Integer(j)).floatValue();
          y = trans.translateY(num, axis2).floatValue();

    	  // E.g. if datasets start and start+1 both equal this value here, the point moves 2
    	  // pixels right.
    	  for(int k = start; k < i; k++) { // move shape to right if on same axis point
       	    if(num != null && num.equals(lens.getData(k, j))) {
              y++;
            }
	  }

	  int[] xpp = new int[4];
	  int[] ypp = new int[4];

	  // The hit square is registered even for a null value, at whatever position translateY
	  // returned.
	  xpp[0] = ((int)y) - 2;
	  xpp[1] = ((int)y) + 2;
	  xpp[2] = ((int)y) + 2;
	  xpp[3] = ((int)y) - 2;

	  ypp[0] = ((int)x) - 2;
	  ypp[1] = ((int)x) - 2;
	  ypp[2] = ((int)x) + 2;
	  ypp[3] = ((int)x) + 2;
	  getShapeContainer().addShape(i, j, new Polygon(xpp, ypp, 4));

	  if(num != null) {
	     Util.drawPoint(g, (int) y, (int) x, fontSize, pstyle);
	  }

	  // Saved and restored so that the label's foreground color does not replace the dataset color
	  // for the next point.
	  Color cc = g.getColor();

	  if(plotDesc.isShowValue() && num!=null) {
                  String label = getValueLabel(num);
                  g.setColor(getChartElement().getForeground());
                  g.setFont(getChartElement().getFont());
                  g.getFontMetrics();
                  int offset = plotDesc.getValueLabelOffset() + fontSize/2;
                  double rot = plotDesc.getValueRotation();
                  int align = 17;
                  // The label sits past the marker by the configured offset plus half the point
                  // size.
                  ChartUtil.drawLabel(g, label, (double) y + offset, x, rot, align);
	  }

	  g.setColor(cc);
        }
      }

      paintTrendlines(g, start, n, -1);
      g.setColor(color);

      return start+n;
   }
}
