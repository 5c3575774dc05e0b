/*
 * Draws each dataset as a closed radar outline. Every non-null value is turned into a screen point
 * by translatePoint. Consecutive valid points are joined and the outline is closed back to the
 * first valid point. Null values are logged and skipped, so the line bridges the gap. Hit-test
 * bands are registered for the edges, and the Graphics colour is restored at the end.
 */
package fendato.report.chart.renderer;

import fendato.report.ChartLens;
import fendato.report.Common;
import fendato.report.ReportLog;
import fendato.report.chart.ChartRenderer;
import fendato.report.chart.CoordTranslator;
import fendato.report.chart.PlotDescriptor;
import fendato.report.internal.Util;
import fendato.util.Catalog;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;

import javax.vecmath.Tuple2d;

/**
 * This class is a simple renderer to paint radar chart.
 *
 */
public class RadarRenderer extends ChartRenderer implements RadarCoordRenderer {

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
		
		Color odrawingColor = g.getColor();
		int max = getDatasetCount(startDatasetIndex);
				
		// point size
		int psize = (int) plot.getPointSize();

		for(int i = startDatasetIndex; i < startDatasetIndex + max; i++){
			g.setColor((plot.getColor(i) instanceof Color) ?
				(Color) plot.getColor(i) : Color.black);

			int tag = plot.getPointStyle(i);
			// last holds the first valid point and is the target of the closing edge; prev holds
			// the most recent valid point.
			Tuple2d last = null, prev = null;
			Object seal = null;
			Number now = null;

			for(int j = 0; j < clens.getDatasetSize(); j++) {
				now = (Number) clens.getData(i, j);

				// A null value is logged and skipped without updating prev, so the next edge
				// connects the points on either side of the gap.
				if(now == null) {
					ReportLog.print(
						Catalog.getString("Null value found in dataset of Radar Chart."), 4);
					continue;
				}

				Tuple2d cur = translator.translatePoint(j, now.doubleValue(), false);
			
				if(prev == null) {
					prev = cur;
					last = cur;
				}
				else {
					// Each point is drawn when its outgoing edge is drawn, so the point at the
					// final index needs its own draw.
					Util.drawPoint(g, (int) prev.x, (int) prev.y, psize, tag);

					if(j == clens.getDatasetSize() - 1) {
						Util.drawPoint(g, (int) cur.x, (int) cur.y, psize, tag);
					}

					Common.drawLine(g, (float) prev.x,
							(float) prev.y, (float) cur.x, (float) cur.y,
							plot.getLineStyle(i));

					// Band 4 pixels tall around the edge, registered under the index of the edge's
					// end point.
					Polygon pt = new Polygon();
					pt.addPoint((int) prev.x, (int) prev.y - 2);
					pt.addPoint((int) cur.x, (int) cur.y - 2);
					pt.addPoint((int) cur.x, (int) cur.y + 2);
					pt.addPoint((int) prev.x, (int) prev.y + 2);
					getShapeContainer().addShape(i, j, pt);

					// The closing edge is registered under the same (i, j) as the final edge, so
					// that index owns two shapes.
					if(j == clens.getDatasetSize() - 1) {
						Common.drawLine(g, (float) cur.x, (float) cur.y,
							(float) last.x, (float) last.y,
							plot.getLineStyle(i));
						Polygon line = new Polygon();
						line.addPoint((int) cur.x, (int) cur.y - 2);
						line.addPoint((int) last.x, (int) last.y - 2);
						line.addPoint((int) last.x, (int) last.y + 2);
						line.addPoint((int) cur.x, (int) cur.y + 2);
						getShapeContainer().addShape(i, j, line);
					}
				
					prev = cur;
				}
			}

			// When the last index is null, the last valid point is still held in prev.
			if(prev != null && clens.getData(i, clens.getDatasetSize() - 1) == null) {
				// The outline is closed here with no hit shape added, unlike the closing edge
				// drawn inside the loop.
				Util.drawPoint(g, (int) prev.x, (int) prev.y, psize, tag);
				Common.drawLine(g, (float) prev.x, (float) prev.y,
					(float) last.x, (float) last.y, plot.getLineStyle(i));
			}
		}

		g.setColor(odrawingColor);

		return startDatasetIndex + max;
	}
}
