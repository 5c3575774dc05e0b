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

/**
 * This class is a renderer to paint points chart. the only different to
 * <tt>LineRenderer</tt> is it not paint the line between points.
 *
 */
public class PointRenderer extends ChartRenderer implements ScalarCoordRenderer {

	/**
	 * Paint the chart data into the graphics.
	 *
	 * @param g the graphics to paint on.
	 * @param startDatasetIndex the start index to paint in this renderer.
	 * @return the consumed dataset indexes.
	 */
	public int paint(Graphics g, int startDatasetIndex) {
		// Draws a marker per value with no connecting lines. It returns the index just past the
		// last series handled here.
		PlotDescriptor plot = getChartDescriptor().getPlotDescriptor();
		ChartLens clens = getChartLens();
		CoordTranslator translator = getCoordTranslator();

		Color odrawingColor = g.getColor();
		int max = getDatasetCount(startDatasetIndex);

		//point size
		int psize = (int) plot.getPointSize();
		for (int i = startDatasetIndex; i < startDatasetIndex + max; i++){
			g.setColor((plot.getColor(i) instanceof Color) ?
					(Color)plot.getColor(i) : Color.black);
			int tag = plot.getPointStyle(i);

			boolean secondary = getChartDescriptor().getCoordDescriptor().getFirstDatasetOfSecondaryAxis() >= 0 &&
					i >= getChartDescriptor().getCoordDescriptor().getFirstDatasetOfSecondaryAxis();

			for (int j = 0; j < dsize; j++) {
				// A hit shape is registered for every index, but only non-null values get a marker
				// and a label.
				Number now = (Number) clens.getData(i, j);
				Number xnum = translator.translateX( new Integer(j));
				float[] px = {xnum.floatValue()};
				Number ynum = translator.translateY(now, secondary);
				float[] py = {ynum.floatValue()};

				// shift series for same value
				for(int k = startDatasetIndex; k < i; k++) {
					// Adds 1 to y for each earlier series here with the same value at this point.
					// The third of three equal series moves by 2.
					if(now != null && now.equals(clens.getData(k, j))) {
						py[0] += 1;
					}
				}

				// Hit area is a 4 by 4 pixel square centred on the point.
				int[] polyX = new int[] {(int) px[0] - 2, (int) px[0] + 2, (int) px[0] + 2, (int) px[0] - 2};
				int[] polyY = new int[] {(int) py[0] - 2, (int) py[0] - 2, (int) py[0] + 2, (int) py[0] + 2};
				getShapeContainer().addShape(i, j, new Polygon(polyX, polyY, 4));
				if(now != null) {
					Util.drawPoint(g, (int) px[0],(int) py[0], psize, tag);
				}

				// Labels switch to the foreground colour, so the series colour is restored after
				// the label.
				Color linecolor = g.getColor();

				if (plot.isShowValue() && now != null) {
					String valueLabel = getValueLabel(now);
					g.setColor(getChartElement().getForeground());
					g.setFont(getChartElement().getFont());
					g.getFontMetrics();
					// Half the point size keeps the label clear of the marker. Offset 3 with psize
					// 6 gives 6.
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

					ChartUtil.drawLabel(g, valueLabel, px[0], (double) py[0] - dist, rot, align);
				}

				g.setColor(linecolor);
			}
		}

		paintTrendlines(g, startDatasetIndex, max, -1);

		g.setColor(odrawingColor);

		return startDatasetIndex + max;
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
