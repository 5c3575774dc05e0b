package fendato.report.internal.chart50;

import fendato.report.ChartElement;
import fendato.report.ChartLens;
import fendato.report.ChartPainter;
import fendato.report.ReportElement;
import fendato.report.chart.ChartDescriptor;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Shape;

/**
 * Painter used when the chart.painter.old property is true. It draws a chart
 * the way charts kept in the 5.0 form are drawn: the style of every dataset
 * is read through ChartLens50 as its 5.0 code and drawn as the style that
 * code stands for. Styles the 5.0 form has no code for are drawn as 3D bars,
 * and ribbons as lines. The chart descriptor itself is left unchanged.
 */
public class ChartPainter50 extends ChartPainter {
	/**
	 * Create a painter for a chart.
	 * @param chart the chart data.
	 * @param elem the chart element, which must be a ChartElement.
	 * @param desc the chart descriptor.
	 */
	public ChartPainter50(ChartLens chart, ReportElement elem,
			      ChartDescriptor desc) {
		// Throws ClassCastException if elem is not a ChartElement. The element is kept to build
		// the painter used on each paint.
		super(chart, (ChartElement) elem, desc);
		this.elem = (ChartElement) elem;
	}

	/**
	 * Draw the chart. The descriptor is turned into its 5.0 form on every
	 * paint, so changes made to it since the last paint are drawn.
	 */
	public void paint(Graphics g, int x, int y, int w, int h) {
		// Styles are changed on this clone, not on the descriptor of this painter.
		ChartDescriptor desc = (ChartDescriptor) getChartDescriptor().clone();
		ChartLens50 lens50 = new ChartLens50(getChartLens(), desc, elem);

		// a style of 0 (use the chart style) has no 5.0 code and is kept
		for(int i = desc.getSize() - 1; i >= 0; i--) {
			if(desc.getChartStyle(i) != 0) {
				// Dataset i's code comes from ChartLens50 built on the same clone, so the code and
				// the style refer to the same dataset.
				desc.setChartStyle(i, getStyle(lens50.getStyle(i)));
			}
		}

		// A new painter is built on every paint. getShapes and locate answer for the last paint;
		// before any paint they give no shapes and null.
		painter = new ChartPainter(getChartLens(), elem, desc);
		painter.paint(g, x, y, w, h);
	}

	/**
	 * Get the shapes drawn for a data point by the last paint.
	 */
	public Shape[] getShapes(int ds, int idx) {
		return painter == null ? new Shape[0] : painter.getShapes(ds, idx);
	}

	/**
	 * Locate the data point drawn at a position by the last paint.
	 * @return the index in x and the dataset in y, or null if none.
	 */
	public Point locate(int x, int y) {
		return painter == null ? null : painter.locate(x, y);
	}

	/**
	 * Get the chart style a 5.0 style code stands for. The 0x2000 bit of the
	 * pie codes only turns off the pie labels, which the descriptor keeps
	 * itself.
	 */
	private static int getStyle(int style50) {
		// For example, code 0x2000 | 20 (8212) is cleared to 20, which the table maps to style 26.
		style50 = style50 & ~0x2000;

		for(int i = 0; i < STYLES.length; i++) {
			if(STYLES[i][0] == style50) {
				return STYLES[i][1];
			}
		}

		// A code not in the table becomes style 5.
		return 5;
	}

	// 5.0 style code, chart style
	private static final int[][] STYLES = {
		{1, 1}, {3, 3}, {5, 5}, {6, 8}, {7, 6}, {8, 9}, {9, 7}, {12, 15},
		{14, 16}, {18, 25}, {20, 26}, {257, 2}, {259, 4}, {528, 23},
		{1041, 24}, {4106, 17}, {4107, 18}, {5122, 10}, {5124, 19},
		{5141, 13}, {5378, 11}, {5380, 20}, {5397, 14}, {5634, 22},
		{5636, 21}};

	private ChartElement elem;
	private ChartPainter painter;
}
