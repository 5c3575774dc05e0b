/*
 * Draws each dataset from sidx as a filled area that follows its data points and closes down to
 * the Y origin. paint takes the datasets in order and builds one polygon per dataset from
 * consecutive point pairs. It also registers a four-corner trapezoid for each segment in the shape
 * container, and it collects value labels so they are drawn only after every area is filled. The
 * first dataset is filled opaque. Each later one is blended at half alpha where it overlaps the
 * union of earlier areas, which prev accumulates, and is opaque elsewhere. setVisibleDatapoints
 * must be called before paint, because dsize starts at zero and a dsize below 2 adds no polygon
 * points.
 */
package fendato.report.chart.renderer;

import fendato.report.ChartLens;
import fendato.report.Common;
import fendato.report.chart.ChartRenderer;
import fendato.report.chart.CoordTranslator;
import fendato.report.chart.PlotDescriptor;
import fendato.report.chart.internal.ChartUtil;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.geom.Area;
import java.util.ArrayList;

import javax.vecmath.Point2d;

/**
 * This renderer class is used for non-stacked area chart.
 */

public class AreaRenderer extends ChartRenderer implements ScalarCoordRenderer {
	/**
	 * Sets how many points per dataset paint reads, which are indices 0 through dsize - 1.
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
		ChartLens chartLens = getChartLens();
		CoordTranslator tran = getCoordTranslator();
		int dc = getDatasetCount(sidx);
		// Pixel row of the Y origin, which the polygon's bottom edge returns to; it is distinct
		// from the per-point y0a below.
		int y0 = getYOrigin();
		Color color = g.getColor();
		// Union of the polygons already painted in this call, used to split each later polygon
		// into overlapping and non-overlapping parts.
		Area prev = new Area();
		// Each entry is an Object[] of {Point2d, String}. They are drawn after all fills so that
		// later areas cannot paint over earlier labels.
		ArrayList labels = new ArrayList();

		for(int datasetIdx = sidx; datasetIdx < sidx + dc; datasetIdx++) {
			// A dataset uses the secondary axis only when a first secondary dataset is set
			// (non-negative) and this index is at or past it.
			boolean secondY =
				getChartDescriptor().getCoordDescriptor().getFirstDatasetOfSecondaryAxis() >= 0 &&
				datasetIdx >= getChartDescriptor().getCoordDescriptor().getFirstDatasetOfSecondaryAxis();
			Polygon poly = new Polygon();

			// Each pass covers the segment from point k-1 to point k, so a dsize of 5 gives four
			// segments.
			for(int k = 1; k < dsize; k++) {
				Number val0 = chartLens.getData(datasetIdx, k - 1);
				Number val1 = chartLens.getData(datasetIdx, k);
				float x0 = tran.translateX(new Integer(k - 1)).floatValue();
				float y0a = tran.translateY(val0, secondY).floatValue();
				float x1 = tran.translateX(new Integer(k)).floatValue();
				float y1 = tran.translateY(val1, secondY).floatValue();

				// The first segment starts the polygon on the baseline below the first point and
				// then rises to it. Without a bar border, the baseline is lifted one pixel to y0 -
				// 1.
				if(k == 1) {
					poly.addPoint((int) x0, y0 - (plotDesc.isBarBorder() ? 0 : 1));
					poly.addPoint((int) x0, (int) y0a);
				}

			    // Only the right end of each segment is added, so a point shared by two segments
			    // appears once.
			    poly.addPoint((int) x1, (int) y1);

				// After the last point the outline drops back to the baseline, which closes the
				// area.
				if(k == dsize - 1) {
					poly.addPoint((int) x1, y0 - (plotDesc.isBarBorder() ? 0 : 1));
				}

				// The same trapezoid (baseline, left point, right point, baseline) is built for
				// this segment alone and registered under (datasetIdx, k).
				int[] xpoints = new int[]{
					(int) x0, (int) x0, (int) x1, (int) x1 };
				int[] ypoints = new int[]{
					y0 - (plotDesc.isBarBorder() ? 0 : 1),
					(int) y0a, (int) y1,
					y0 - (plotDesc.isBarBorder() ? 0 : 1) };

				getShapeContainer().addShape(datasetIdx, k, new Polygon(xpoints, ypoints, 4));

				Color mcolor = g.getColor();

				// collect value labels
				if(plotDesc.isShowValue()) {
					if(val0 != null) {
						String valStr0 = getValueLabel(val0);
						Common.getFontMetrics(getChartElement().getFont());
						int vloffset = plotDesc.getValueLabelOffset();

						// Each point's label is placed vloffset pixels above it, since screen Y
						// grows downward; point k-1 gets its label here.
						labels.add(new Object[]{new Point2d(x0, y0a - vloffset), valStr0});
					}

					// The last point is never the left end of a segment, so its label is added
					// once here.
					if(k == dsize - 1 && val1 != null) {
						String valStr1 = getValueLabel(val1);
						Common.getFontMetrics(getChartElement().getFont());
						int vloffset = plotDesc.getValueLabelOffset();
					
						labels.add(new Object[]{new Point2d(x1, y1 - vloffset), valStr1});
					}
				}

				g.setColor(mcolor);
			}

			if(poly.npoints > 0) {
				// The first dataset in the range has nothing beneath it, so it is filled opaque.
				// Without a border, it is outlined in its own color when that is a Color, and in
				// black otherwise.
				if(datasetIdx == sidx) {
					Common.fill(g, poly, plotDesc.getColor(datasetIdx));

					if(!plotDesc.isBarBorder()) {
						Color mcolor = g.getColor();
						g.setColor(plotDesc.getColor(datasetIdx) instanceof Color ?
								   (Color) plotDesc.getColor(datasetIdx) : Color.black);
						g.drawPolygon(poly);
						g.setColor(mcolor);
					}
				}
				else {
					Graphics2D g2d = ChartUtil.getGraphics2D(g);
					Area area = new Area(poly);
					Composite comp = g2d.getComposite();

					// With a half-alpha composite, the whole polygon is painted translucent, so
					// regions over earlier datasets show through.
					g2d.setComposite(AlphaComposite.getInstance(
						AlphaComposite.SRC_OVER, 0.5f));
					area.intersect(prev);
					Common.fill(g2d, poly, plotDesc.getColor(datasetIdx));

					if(!plotDesc.isBarBorder()) {
						Color mcolor = g.getColor();
						float[] vals = ((Color) plotDesc.getColor(datasetIdx)).
							getColorComponents(null);
						Color alpha50 = new Color(
							vals[0], vals[1], vals[2], 0.5f);
						g.setColor(alpha50);
						g2d.draw(poly);
						g.setColor(mcolor);
					}

					// The composite is restored before the opaque pass below.
					g2d.setComposite(comp);

					// The polygon minus prev is the part not over any earlier dataset. Clipping to
					// it and filling again makes that part opaque, while the overlap keeps its
					// half-alpha blend.
					area = new Area(poly);
					area.subtract(prev);

					Shape oldClip = g2d.getClip();
					g2d.clip(area);
					Common.fill(g2d, poly, plotDesc.getColor(datasetIdx));
					g2d.setClip(oldClip);

					if(!plotDesc.isBarBorder()) {
						Color mcolor = g.getColor();
						g.setColor((Color) plotDesc.getColor(datasetIdx));
						g2d.draw(poly);
						g.setColor(mcolor);
					}
				}

				// The union grows, so the next dataset blends over this one as well as all earlier
				// ones.
				prev.add(new Area(poly));

				// With a border, edges are drawn between consecutive points only. The closing edge
				// from the last point back to the first lies on the baseline and is never drawn.
				if(plotDesc.isBarBorder()) {
					Color mcolor = g.getColor();
					g.setColor(getChartElement().getForeground());

					for(int k = 1; k < poly.npoints; k++) {
						g.drawLine(poly.xpoints[k - 1], poly.ypoints[k - 1],
							poly.xpoints[k], poly.ypoints[k]);
					}

					g.setColor(mcolor);
				}
			}
		}

		g.setColor(getChartElement().getForeground());
		g.setFont(getChartElement().getFont());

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
		
		// Trendlines are drawn over the same dataset range after the areas and labels.
		paintTrendlines(g, sidx, dc, -1);

		g.setColor(color);
		// The caller continues from the first dataset this call did not paint.
		return sidx + dc;
	}

	/**
	 * Zero until setVisibleDatapoints is called, so paint draws nothing before that.
	 */
	private int dsize = 0;
}
