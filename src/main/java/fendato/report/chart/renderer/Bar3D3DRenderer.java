/*
 * Draws a full 3D bar for each non-null value, setting datasets back diagonally in depth rather
 * than side by side. Bar size is computed for one bar per category. Each dataset gets an equal
 * slice of the translator's depth and is shifted right and up by that slice times its offset from
 * sidx. Points run in the outer loop and datasets run from last to first, so bars with lower
 * indices are painted later and cover the ones behind them. Each front rectangle is registered and
 * then handed to Bar3DHelper, and labels are collected and drawn after all bars.
 */
package fendato.report.chart.renderer;

import fendato.report.ChartLens;
import fendato.report.Common;
import fendato.report.chart.ChartRenderer;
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

/**
 * This renderer class is used for fully rendered 3D bar chart, it
 * is not the regular 2D bar chart with 3D perspective view on top
 * of it.
 */

public class Bar3D3DRenderer extends ChartRenderer implements ScalarCoordRenderer {
  /**
   * Sets how many points per dataset paint reads.
   */
  public void setVisibleDatapoints(int dsize) {
    this.dsize = dsize;
  }

   /**
   * Paint chart.
   * @param g graphic context.
   * @param sidx starting data set index.
   * @return next data set index.
   */
  public int paint(Graphics g, int sidx) {
    PlotDescriptor plotDesc = getChartDescriptor().getPlotDescriptor();
    CoordDescriptor coordDesc = getChartDescriptor().getCoordDescriptor();
    CoordTranslator tran = getCoordTranslator();
    ChartLens chartLens = getChartLens();
    Rectangle bounds = getBounds();
    int dc = getDatasetCount(sidx);
    boolean flatChart = Util.isFlatDatasetChart(chartLens, getChartDescriptor());
    Color color = g.getColor();

    // calculate bar dimension
    float[] sizes = ChartUtil.calculateBarDimensions(1, dsize, getChartDescriptor(), bounds, false);
    int subw = (int) sizes[0];
    int offsetx = (int) sizes[1];
    float barw = sizes[2];
    float step = sizes[3];
    float ox = sizes[4];
    // Half of the fifth size value is subtracted from the category X, so the front of the first
    // dataset's bar sits around that X.
    ox = ox/2;

    boolean barBorder = plotDesc.isBarBorder();
    int y0 = getYOrigin();
    double xaxisat = coordDesc.getXAxisAt() != null ? coordDesc.getXAxisAt().doubleValue() : 0.0;
    ArrayList labels = new ArrayList();
    // Integer share of the total depth per dataset. For example, a depth of 40 with 4 datasets
    // gives 10, so dataset sidx + 2 is shifted 20 pixels right and 20 up.
    int depth = (int) (tran.getDepth() / chartLens.getDatasetCount());

    for(int k = 0; k < dsize; k++) {
      // Datasets are painted back to front, so each nearer bar covers the sides of the bars behind
      // it.
      for(int datasetIdx = sidx + dc - 1; datasetIdx >= sidx; datasetIdx--) {
        boolean secondY = coordDesc.getFirstDatasetOfSecondaryAxis() >= 0 &&
          datasetIdx >= coordDesc.getFirstDatasetOfSecondaryAxis();
        Number val = chartLens.getData(datasetIdx, k);

        if(val != null) {
          Rectangle rect = new Rectangle();
          float x = tran.translateX(new Integer(k)).floatValue();
          rect.x = (int) (x - ox + depth * (datasetIdx - sidx));
          rect.width = (int) barw;
          float y0a = tran.translateY(val, secondY).floatValue();
          // The bar top moves up by the same depth shift as its X.
          float ytop = y0a - depth * (datasetIdx - sidx);

          // A larger pixel Y than the origin means the bar hangs below the axis. It runs from the
          // shifted origin down to ytop.
          if(y0a > y0) {
            rect.y = y0 - (depth * (datasetIdx - sidx));
            rect.height = (int) (ytop - rect.y);
          }
          else {
            // make 1 point separation
            rect.y = (int) ytop + 1;
            rect.height = y0 - rect.y - (depth * (datasetIdx - sidx));
          }

          getShapeContainer().addShape(datasetIdx, k, rect);

          Object line = null;

          // Only bars off the axis are drawn. For the secondary axis, pixel positions are compared
          // because xaxisat is in primary-axis units. A bar on the axis keeps its registered
          // rectangle but draws nothing.
          if(!secondY && val.doubleValue() != xaxisat ||
             secondY && tran.translateY(new Double(xaxisat), false).floatValue() !=
             tran.translateY(val, secondY).floatValue()) {
            // A bar image takes priority over a color. In a flat chart the point index picks the
            // style, so each category gets its own.
            line = plotDesc.getBarImage(flatChart ? k : datasetIdx);

            if(line == null) {
              line = plotDesc.getColor(flatChart ? k : datasetIdx);
            }

            helper.draw3DBar(rect, depth, g, line, barBorder,
                getChartElement().getForeground(), getShapeContainer(),
                datasetIdx, k);
          }

          // collect value label
          if(plotDesc.isShowValue()) {
            Common.getFontMetrics(g.getFont());
            String valStr = getValueLabel(val);
            int vloffset = plotDesc.getValueLabelOffset();
            // The label is centered over the bar, vloffset above its top for non-negative values
            // and below it for negative ones.
            Point2d lpoint = new Point2d(rect.x + rect.width / 2.0,
              val.doubleValue() >= 0 ? ytop - vloffset : ytop + vloffset);

            labels.add(new Object[]{lpoint, valStr});
          }
        }
      }
    }

    g.setColor(getChartElement().getForeground());
    g.setFont(getChartElement().getFont());

    // The alignment rule for rotation is the same as in the other renderers: 32 plus 1, 4 or 2 for
    // a negative, positive or zero angle.
    for(int i = 0; i < labels.size(); i++) {
      Object[] obj = (Object[]) labels.get(i);
      Point2d p = (Point2d) obj[0];
      String val = (String) obj[1];
      // alignment flags depend on the label rotation
      int align = 32;
      double angle = plotDesc.getValueRotation();

      if(angle < 0.0) {
        align |= 1;
      }
      else if(angle > 0.0) {
        align |= 4;
      }
      else {
        align |= 2;
      }

      ChartUtil.drawLabel(g, val, p.x, p.y, angle, align);
    }

    paintTrendlines(g, sidx, dc, -1);
    g.setColor(color);
    // Returns the next unpainted dataset index.
    return sidx + dc;
  }

  private int dsize = 0;
  /**
   * Draws the side and top faces and registers the top face for each bar.
   */
  Bar3DHelper helper = new Bar3DHelper();
}
