/*
 * Draws each dataset as a line chart over the first dsize data points, which setVisibleDatapoints
 * must set before paint runs. Each step j looks at the pair of values at j-1 and j. Runs of
 * consecutive non-null values are collected into vertex arrays and drawn as polylines, and a null
 * value ends the current run. Points, optional value labels and hit-test shapes are added along
 * the way. Trendlines are drawn last and the Graphics colour is put back. The index after the last
 * dataset painted is returned.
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

/**
 * This class is a renderer to paint a line chart.
 *
 */
public class LineRenderer extends ChartRenderer implements ScalarCoordRenderer {

	/**
	 * Paint the chart data into the graphics.
	 * @param g the graphics to paint on.
	 * @param startDatasetIndex the start index to paint in this renderer.
	 * @return the consumed dataset indexes.
	 */
	public int paint(Graphics g, int startDatasetIndex) {
		PlotDescriptor plot = getChartDescriptor().getPlotDescriptor();
		ChartLens clens = getChartLens();
		CoordTranslator translator = getCoordTranslator();
		// Saved so the caller's Graphics colour can be restored after all datasets and trendlines
		// are drawn.
		Color odrawingColor = g.getColor();
		Object marker = null;

		int datasetSize = getDatasetCount(startDatasetIndex);

		// point size
		int psize = (int) plot.getPointSize();

		for(int i = startDatasetIndex; i < startDatasetIndex + datasetSize; i++){
			g.setColor((plot.getColor(i) instanceof Color) ?
					(Color)plot.getColor(i) : Color.black);

			int tag = plot.getPointStyle(i);
			int lineStyle = plot.getLineStyle(i);
			if(plot.getLineWidth(i) != 1.0f) {
				// A width other than 1 replaces the dataset's line style with the width combined
				// with a flag bit, so the dash style from getLineStyle is not kept in that case.
				lineStyle = (int) plot.getLineWidth(i) | 0x1000;
			}
			lineStyle |= 0x200000 | 0x1000000;

			// vertices of line
			float[] x = new float[dsize];
			// Sized by dsize because one run can hold at most one vertex per visible data point.
			float[] y = new float[x.length];
			int ndx = 0;

			boolean secondary = getChartDescriptor().getCoordDescriptor().getFirstDatasetOfSecondaryAxis() >= 0 &&
					i >= getChartDescriptor().getCoordDescriptor().getFirstDatasetOfSecondaryAxis();

			// Starting at 1 lets each step pair index j-1 with j; with a single data point j
			// starts at 0 and prev stays null.
			int start = dsize == 1 ? 0 : 1;

			for (int j = start; j < dsize; j++) {
				Number prev = null;
				if(j != 0) {
					prev = (Number) clens.getData(i, j - 1);
				}
				Number now  = (Number) clens.getData(i, j);

				Number prevXNum = translator.translateX(new Integer(j - 1));
				float[] prevX = { prevXNum.floatValue() };
				float[] prevY = { translator.translateY(prev, secondary).floatValue() };

				float[] nowX = {
						translator.translateX(new Integer(j)).floatValue()
				};

				Number nowYNum = translator.translateY(now, secondary);
				float[] nowY = { nowYNum.floatValue() };

				// shift series for same value
				for(int k = startDatasetIndex; k < i; k++) {
					// Each earlier dataset in this renderer with an equal value shifts the point
					// down one pixel, so lines that overlap stay visible. For example, a third
					// series equal to both earlier ones at that index gets +2.
					if(prev != null && prev.equals(clens.getData(k, j - 1))) {
						prevY[0] += 1;
					}

					if(now != null && now.equals(clens.getData(k, j))) {
						nowY[0] += 1;
					}
				}

				if(prev != null && now != null) {
					// An empty run must first take the segment's start point; after that only the
					// end point of each segment is appended.
					if(ndx == 0) {
						x[ndx] = prevX[0];
						y[ndx] = prevY[0];
						ndx++;
					}

					x[ndx] = nowX[0];
					y[ndx] = nowY[0];
					ndx++;
				}
				else if(ndx > 0) {
					// draw line
					Common.drawPolyline(g, x, y, ndx, lineStyle);
					// A null value ends the run: the collected vertices are drawn and the buffer
					// is reused for the next run.
					ndx = 0;
				}

				int[] polyX = new int[] {(int) prevX[0], (int) nowX[0], (int) nowX[0], (int) prevX[0]};
				// Hit area is a band 4 pixels tall along the segment, registered under (i, j) even
				// when a value is null.
				int[] polyY = new int[] {(int) prevY[0] - 2, (int) nowY[0] - 2, (int) nowY[0] + 2, (int) prevY[0] + 2};
				getShapeContainer().addShape(i, j, new Polygon(polyX, polyY, 4));

				// paint last two points
				if(prev != null) {
					// Each point is drawn as the start of its outgoing segment, so only the final
					// index needs the separate draw below.
					Polygon pt = Util.drawPoint(g, (int) prevX[0], (int) prevY[0], psize, tag);
					getShapeContainer().addShape(i, j - 1, pt);
				}

				if(j == dsize - 1 && now != null) {
					Polygon pt = Util.drawPoint(g, (int) nowX[0], (int) nowY[0], psize, tag);
					getShapeContainer().addShape(i, j, pt);
				}

				// Label drawing switches to the foreground colour, so the line colour is kept here
				// and restored after the labels.
				Color linecolor = g.getColor();

				// draw the value shown label if needed
				if(plot.isShowValue()) {
					if(prev != null) {
						String valueLabel = getValueLabel(prev);
						g.setColor(getChartElement().getForeground());
						g.setFont(getChartElement().getFont());
						g.getFontMetrics();
						int dist = plot.getValueLabelOffset() + psize / 2;

						double rot = plot.getValueRotation();
						int align = 32;

						// Label alignment follows the sign of the rotation: negative, positive and
						// zero each add a different flag.
						if(rot < 0) {
							align |= 1;
						}
						else if(rot > 0) {
							align |= 4;
						}
						else {
							align |= 2;
						}

						ChartUtil.drawLabel(g, valueLabel, prevX[0], prevY[0] - dist, rot, align);
					}

					if(j == dsize - 1 && now != null) {
						String valueLabel = getValueLabel(now);
						g.setColor(getChartElement().getForeground());
						g.setFont(getChartElement().getFont());
						g.getFontMetrics();
						int dist = plot.getValueLabelOffset() + psize / 2;

						double rot = plot.getValueRotation();
						int align = 32;

						if(rot < 0) {
							align |= 1;
						}
						else if(rot > 0) {
							align |= 4;
						}
						else {
							align |= 2;
						}

						ChartUtil.drawLabel(g, valueLabel, nowX[0], nowY[0] - dist, rot, align);
					}
				}

				g.setColor(linecolor);

				// The open run is drawn after every step, so vertices already drawn in that run
				// are drawn again each time.
				if(ndx > 0) {
					// draw line
					Common.drawPolyline(g, x, y, ndx, lineStyle);
				}
			}
		}

		paintTrendlines(g, startDatasetIndex, datasetSize, -1);

		g.setColor(odrawingColor);

		// Tells the caller which dataset index the next renderer should start from.
		return startDatasetIndex + datasetSize;
	}

	/**
	 * Set the number of the maximum visible data points.
	 * @param dsize the number of the maximum visible data points.
	 */
	public void setVisibleDatapoints(int dsize) {
		this.dsize = dsize;
	}

	/**
	 * The number of the maximum visible data points of the primary axis.
	 */
	private int dsize = 0;
}
