/*
 * Draws grouped 3D bars: within each category the datasets sit side by side, and each bar has the
 * full translator depth. Bar width and gaps are computed for dc bars per category, and each
 * dataset is shifted by one bar width plus gap per index past sidx. Bars are painted by point,
 * then by ascending dataset. A value lying on the axis draws nothing and registers only a top
 * face. Value labels are drawn as each bar is finished, not collected for later.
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
import java.awt.Polygon;
import java.awt.Rectangle;

/**
 * This renderer class is used for 3D bar chart.
 */

public class Bar3DRenderer extends ChartRenderer implements ScalarCoordRenderer {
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
    boolean flatChart = Util.isFlatDatasetChart(chartLens, getChartDescriptor());
    Color color = g.getColor();
    int dc = getDatasetCount(sidx);

    // calculate bar dimension
    float[] sizes = ChartUtil.calculateBarDimensions(dc, dsize, getChartDescriptor(), bounds, true);
    int subw = (int) sizes[0];
    int offsetx = (int) sizes[1];
    float barw = sizes[2];
    float step = sizes[3];
    float ox = sizes[4];
    ox = ox/2;

    boolean barBorder = plotDesc.isBarBorder();
    float offsets = 0.0f;
    int y0 = getYOrigin();
    double xaxisat = coordDesc.getXAxisAt() != null ? coordDesc.getXAxisAt().doubleValue() : 0.0;

    for(int k = 0; k < dsize; k++) {
      for(int datasetIdx = sidx; datasetIdx < sidx + dc; datasetIdx++) {
        boolean secondY = coordDesc.getFirstDatasetOfSecondaryAxis() >= 0 &&
          datasetIdx >= coordDesc.getFirstDatasetOfSecondaryAxis();
        Number val = chartLens.getData(datasetIdx, k);

        if(val != null) {
          float y0a = tran.translateY(val, secondY).floatValue();
          float x = tran.translateX(new Integer(k)).floatValue();
          // Shifts the bar into its place in the group. For example, with x = 100, ox = 30, barw =
          // 20 and subw = 4, dataset sidx + 1 starts at 100 - 30 + 24 = 94.
          x = x - ox + (datasetIdx - sidx) * (barw + subw);
          Rectangle rect = new Rectangle();
          rect.x = (int) x;
          rect.width = (int) barw;

          // Below the axis, the bar starts one pixel under the origin and extends to y0a. Above
          // it, the bar runs from one pixel under y0a down to the origin.
          if(y0a > y0) {
            rect.y = y0 + 1;
            rect.height = (int) (y0a - y0);
          }
          else {
            rect.y = (int) y0a + 1;
            rect.height = y0 - rect.y;
          }

          getShapeContainer().addShape(datasetIdx, k, rect);
          Object line = null;

          // A bar is drawn only when its value is off the axis. Secondary-axis values are compared
          // as pixels because xaxisat is in primary units.
          if(!secondY && val.doubleValue() != xaxisat ||
             secondY && tran.translateY(new Double(xaxisat), false).floatValue() !=
             tran.translateY(val, secondY).floatValue()) {
            line = plotDesc.getBarImage(flatChart ? k : datasetIdx);

            if(line == null) {
              line = plotDesc.getColor(flatChart ? k: datasetIdx);
            }

            // Unlike the 3D3D renderer, every bar uses the full depth, since datasets are
            // separated horizontally.
            helper.draw3DBar(rect, tran.getDepth(), g,
                             line, barBorder,
                             getChartElement().getForeground(),
                             getShapeContainer(), datasetIdx, k);
          }
          else {
            // a bar on the axis only registers its top face
            int depth = tran.getDepth();
            Polygon poly = new Polygon();
            poly.addPoint(rect.x, rect.y);
            poly.addPoint(rect.x + depth, rect.y - depth);
            poly.addPoint(rect.x + rect.width + depth, rect.y - depth);
            poly.addPoint(rect.x + rect.width, rect.y);
            getShapeContainer().addShape(datasetIdx, k, poly);
          }

          // draw value label
          if(plotDesc.isShowValue()) {
            Common.getFontMetrics(g.getFont());
            String valStr = getValueLabel(val);
            // Color and font are reset for every label, because drawing the bar changes the
            // graphics color.
            g.setColor(getChartElement().getForeground());
            g.setFont(getChartElement().getFont());
            int vloffset = plotDesc.getValueLabelOffset();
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

            ChartUtil.drawLabel(g, valStr, rect.x + rect.width / 2.0,
              val.doubleValue() >= 0 ? y0a - vloffset : y0a + vloffset, angle, align);
          }
        }
      }
    }

    paintTrendlines(g, sidx, dc, -1);
    g.setColor(color);
    // Returns the next unpainted dataset index.
    return sidx + dc;
  }

  private int dsize = 0;
  private Bar3DHelper helper = new Bar3DHelper();
}
