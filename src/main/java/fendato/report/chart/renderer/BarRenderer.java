/*
 * Draws flat grouped bars. Each category holds one bar per dataset side by side, and bars are
 * sized and placed by the same computation as the 3D grouped renderer. Every non-null value
 * registers its rectangle in the shape container. It is filled with an image or color, and
 * outlined when borders are on, only when its height is non-zero. Value labels are drawn
 * immediately after each bar, above non-negative values and below negative ones.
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

/**
 * This renderer class is used for non-stacked bar chart.
 */

public class BarRenderer extends ChartRenderer implements ScalarCoordRenderer {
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

    for(int k = 0; k < dsize; k++) {
      for(int datasetIdx = sidx; datasetIdx < sidx + dc; datasetIdx++) {
        boolean secondY = coordDesc.getFirstDatasetOfSecondaryAxis() >= 0 &&
          datasetIdx >= coordDesc.getFirstDatasetOfSecondaryAxis();
        Number val = chartLens.getData(datasetIdx, k);

        if(val != null) {
          float y0a = tran.translateY(val, secondY).floatValue();
          float x = tran.translateX(new Integer(k)).floatValue();
          // Offsets each dataset by one bar width plus gap inside the category slot, starting ox
          // left of the category X.
          x = x - ox + (datasetIdx - sidx) * (barw + subw);
          Rectangle rect = new Rectangle();
          rect.x = (int) x;
          rect.width = (int) barw;

          // With y0 = 200, a value at pixel 250 gives y = 201 and height 50. A value at pixel 150
          // gives y = 151 and height 50, because the extra 1 below reaches the origin row.
          if(y0a > y0) {
            rect.y = y0 + 1;
            rect.height = (int) (y0a - y0);
          }
          else {
            rect.y = (int) y0a + 1;
            rect.height = y0 - rect.y + 1;
          }

          getShapeContainer().addShape(datasetIdx, k, rect);

          // The height is zero when the value falls on the origin row. Such a bar is still
          // registered, but nothing is painted for it.
          if(rect.height != 0) {
            // An image takes priority over a color. A flat chart picks the style by point index
            // instead of dataset.
            Object line = plotDesc.getBarImage(flatChart ? k : datasetIdx);

            if(line == null) {
              line = plotDesc.getColor(flatChart ? k : datasetIdx);
            }

            ChartUtil.fillRect(g, rect, line, true);

            if(barBorder) {
              g.setColor(getChartElement().getForeground());
              g.drawRect(rect.x, rect.y, rect.width, rect.height);
            }
          }

          // draw value label
          if(plotDesc.isShowValue()) {
            Common.getFontMetrics(g.getFont());
            String valStr = getValueLabel(val);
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

            // The label is centered on the bar, vloffset above the value's pixel for non-negative
            // values and below it for negative ones.
            ChartUtil.drawLabel(g, valStr, rect.x + rect.width / 2.0,
              val.doubleValue() >= 0 ? y0a - vloffset : y0a + vloffset, angle, align);
          }
        }
      }
    }

    paintTrendlines(g, sidx, dc, -1);
    g.setColor(color);
    // Restores the caller's color and returns the next unpainted dataset index.
    return sidx + dc;
  }

  /**
   * Zero until setVisibleDatapoints is called, so no bars are drawn before that.
   */
  private int dsize = 0;
}
