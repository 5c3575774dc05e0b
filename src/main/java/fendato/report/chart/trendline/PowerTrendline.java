/*
 * Fits a power curve y = c1 * x^B to one data series by least squares on the logs of x and y, then
 * draws it as short straight segments. The fit uses only rows where both values are positive. The
 * drawn span runs from the smallest to the largest x value, with non-positive x values included.
 * `translator` maps data values to screen coordinates.
 */
package fendato.report.chart.trendline;

import fendato.report.chart.Trendline;
import fendato.report.chart.internal.ChartUtil;
import fendato.report.internal.Util;

import java.awt.Graphics;
import java.awt.geom.Line2D;

public class PowerTrendline extends Trendline {

	public void paint(Graphics g, int x, int y, boolean secondY) {
		paint(g, x, y, secondY, false);
	}

	public void paint(Graphics g, int x, int y, boolean secondY, boolean reverse) {
		double n, sumXY, sumX, sumY, sumLogX2, min, max, start, end, x1, x2, y1, y2, B, c1;
		// get power series factors
		n = sumXY = sumX = sumY = sumLogX2 = 0;
		min = Double.POSITIVE_INFINITY;
		max = Double.NEGATIVE_INFINITY;
		for (double i = 1; i <= lens.getDatasetSize(); i++) {
			// A negative x column means the 0-based row index is used as x.
			double d1 = (x < 0) ? i - 1 : Util.doubleValue(lens.getData(x, (int) i - 1), 0);
			min = Math.min(min, d1);
			max = Math.max(max, d1);
			// Rows with a non-positive x or y are skipped because log is undefined there, but
			// their x still widens min and max.
			if (d1 <= 0) {
				continue;
			}
			double d2 = Util.doubleValue(lens.getData(y, (int) i - 1), 0);
			if (d2 <= 0) {
				continue;
			}
			n++;
			sumXY += Math.log(d1) * Math.log(d2);
			sumX += Math.log(d1);
			sumY += Math.log(d2);
			sumLogX2 += Math.pow(Math.log(d1), 2);
		}
		// This is the slope of log y against log x. For example, points (1,2) and (2,8) give B =
		// 2.
		B = (n * sumXY - sumX * sumY) / (n * sumLogX2 - Math.pow(sumX, 2));
		// This is e to the log-y intercept, so the same two points give c1 = 2, that is y = 2x².
		c1 = Math.exp((sumY - B * sumX) / n);
		start = min;
		end = max;
		double interval = (end - start) / 100;
		// A span of zero means there is no line to draw.
		if (start == end || interval == 0) {
			return;
		}
		// Each pass draws one segment, about a hundredth of the span wide, from j - interval to j.
		for (double j = start + interval; j <= end; j = j + interval) {
			x1 = j - interval;
			y1 = c1 * Math.pow(x1, B);
			x2 = j;
			y2 = c1 * Math.pow(x2, B);
			double x1screen = translator.translateX(new Double(x1)).doubleValue();
			double y1screen = translator.translateY(new Double(y1), secondY).doubleValue();
			double x2screen = translator.translateX(new Double(x2)).doubleValue();
			double y2screen = translator.translateY(new Double(y2), secondY).doubleValue();
			// Reverse swaps the screen axes, drawing the curve transposed.
			if (reverse) {
				ChartUtil.getGraphics2D(g).draw(new Line2D.Double(y1screen, x1screen, y2screen, x2screen));
			} else {
				ChartUtil.getGraphics2D(g).draw(new Line2D.Double(x1screen, y1screen, x2screen, y2screen));
			}
		}
	}
}
