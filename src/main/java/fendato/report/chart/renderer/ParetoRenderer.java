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
 * This class is a simple renderer to paint a pareto chart.
 */
public class ParetoRenderer extends ChartRenderer implements ScalarCoordRenderer {

	/**
	 * Paint the chart data into the graphics.
	 * @param g the graphics to paint on.
	 * @param startDatasetIndex the start index to paint in this renderer.
	 * @return the consumed dataset indexes.
	 */
	public int paint(Graphics g, int startDatasetIndex) {
		// Paints one bar per series at each point, plus a line of the running total per series.
		PlotDescriptor plot = getChartDescriptor().getPlotDescriptor();
		CoordDescriptor coord = getChartDescriptor().getCoordDescriptor();

		CoordTranslator translator = getCoordTranslator();
		ChartLens clens = getChartLens();
		Rectangle rect = getBounds();
		// In this mode bar colours follow the point index instead of the series index.
		boolean sparkWinMode = Util.isFlatDatasetChart(clens, getChartDescriptor());
		Color odrawingColor = g.getColor();
		int max = getDatasetCount(startDatasetIndex);
		float[] data = ChartUtil.calculateBarDimensions(max, dsize, getChartDescriptor(), rect, true);
		int barSpace = (int) data[0];
		int off = (int) data[1];
		float barWidth = data[2];
		float dstep = data[3];
		float dataSize = data[4];

		boolean barBorder = plot.isBarBorder();
		float shape_dir = 0.0f;
		// y base of paint shape
		int yorigin = getYOrigin();

		// running sum of each dataset painted by this renderer
		float[] shapeSum = new float[max];
		// point size
		int psize = (int) plot.getPointSize();

		// Points form the outer loop so that every running sum has advanced exactly one point
		// before the next is used.
		for(int i = 0; i < dsize; i++){
			for(int j = startDatasetIndex; j < startDatasetIndex + max; j++) {
				boolean secondary = coord.getFirstDatasetOfSecondaryAxis() >= 0 &&
						j >= coord.getFirstDatasetOfSecondaryAxis();

				Number now = (Number) clens.getData(j, i);

				// A null value adds no bar, no shape and nothing to the sum. The next line segment
				// then starts from the unchanged sum.
				if(now == null) {
					continue;
				}

				Number now2 = translator.translateY(now, secondary);
				float[] chart = {now2.floatValue()};
				Number cchart1 = translator.translateX(new Integer(i));
				// Bars of one point sit side by side, centred on the point's x. With dataSize 30,
				// barWidth 10 and barSpace 0, the second series at x 100 starts at 95.
				float[] chart1 = {cchart1.floatValue() - dataSize / 2f +
					(j - startDatasetIndex) * (barWidth + barSpace)};

				// create Rectangle obj for shape
				Rectangle rec = new Rectangle();
				rec.x = (int) chart1[0];
				rec.width = (int) barWidth;

				// The bar runs from the origin to the value on whichever side the value lies.
				if(chart[0] > yorigin) {
					rec.y = yorigin + 1;
					rec.height = (int) (chart[0] - yorigin);
				}
				else {
					rec.y = (int) chart[0] + 1;
					rec.height = (int) (yorigin - chart[0]);
				}

				getShapeContainer().addShape(j, i, rec);

				// fill rect without border
				// if value is zero, should not paint shape
				if(now.doubleValue() != 0) {
					int seri = sparkWinMode ? i : j;
					ChartUtil.fillRect(g, rec, plot.getColor(seri), true);

					// draw border
					if(barBorder) {
						g.setColor(getChartElement().getForeground());
						g.drawRect(rec.x, rec.y, rec.width, rec.height);
					}
				}

				// The previous point is placed at the sum before adding now, and the current point
				// at the sum after. The first point only seeds the sum.
				if(i > 0) {
					int tag = plot.getPointStyle(j);
					int lineStyle = plot.getLineStyle(j);

					// paint previous point
					float[] prevX = new float[] {translator.translateX(new Float(i - 1)).floatValue()};
					float[] prevY = {translator.translateY(new Float(shapeSum[j - startDatasetIndex]), secondary).floatValue()};
					Util.drawPoint(g, (int) prevX[0], (int) prevY[0], psize, tag);

					// paint current point
					shapeSum[j - startDatasetIndex] += now.floatValue();
					Number nowX = translator.translateX(new Float(i));
					float[] nowY = {translator.translateY(new Float(shapeSum[j - startDatasetIndex]), secondary).floatValue()};
					Util.drawPoint(g, (int) nowX.floatValue(), (int) nowY[0], psize, tag);
					Common.drawLine(g, prevX[0], prevY[0], nowX.floatValue(), nowY[0], lineStyle);

				} // end if(i > 0)
				else {
					shapeSum[j - startDatasetIndex] += now.floatValue();
				}

				if(plot.isShowValue()) {
					// draw the value label if needed
					Common.getFontMetrics(g.getFont());

					String valueLabel = getValueLabel(now);

					g.setColor(getChartElement().getForeground());
					g.setFont(getChartElement().getFont());

					int dist = plot.getValueLabelOffset();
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

					double barX = rec.x + rec.width / 2.0;
					// Labels of non-negative values are offset toward smaller y, and those of
					// negative values toward larger y.
					double barY = (now.doubleValue() >= 0) ? (double) (chart[0] - dist) : (chart[0] + dist);
					ChartUtil.drawLabel(g, valueLabel, barX, barY, rot, align);
				}

			} // end for(int j = startDatasetIndex; j < startDatasetIndex + max; j++)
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
