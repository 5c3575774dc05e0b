package fendato.report.chart.coord;

import fendato.report.Common;
import fendato.report.ReportLog;
import fendato.report.chart.ChartCoord;
import fendato.report.chart.ChartRenderer;
import fendato.report.chart.CoordDescriptor;
import fendato.report.chart.CoordTranslator;
import fendato.report.chart.internal.ChartUtil;
import fendato.report.chart.renderer.RadarCoordRenderer;
import fendato.report.internal.MetaImage;
import fendato.util.Tool;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.text.Format;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;
import javax.vecmath.Tuple2d;

/**
 * RadarCoord handles the low level rendering of a set of radar chart
 * renderers.
 *
 */
public class RadarCoord extends ChartCoord {
	/**
	 * Layout the polar plane.
	 */
	protected void layout() {
		// The Y range must be ready before painting because the translator and the ticks read it.
		calculatePrimaryYRange();

		FontMetrics fm = Common.getFontMetrics(getChartElement().getFont());
		Rectangle r = new Rectangle(getBounds());
		int maxLabelSize = getMaxXLabelWidth();

		// Leaves room for the widest X label on both the left and the right, and for one text line
		// above and below, each plus 5 pixels.
		r.x += maxLabelSize + 5;
		r.y += fm.getHeight() + 5;
		r.width -= (2 * maxLabelSize) + 10;
		// give space for the label on both sides of the diagram
		r.height -= (2 * fm.getHeight()) + 10;

		int w = (int) (r.width);
		int h = (int) (r.height);
		int c = getChartLens().getDatasetSize();

		// There is one axis per dataset point, and theta is the angle between neighboring axes.
		theta = (2 * Math.PI) / c;
		Point2d oval = w > h ? new Point2d(w/2.0, h) : new Point2d(w, h/2.0);

		// With an even count the axes straddle north and the polygon's flat edges meet the shorter
		// side: radius = min(w,h) / (2 cos(theta/2)). For example 4 points and a 200 pixel side
		// give 200/1.414, about 141.
		if(c % 2 == 0) {
			center = new Point2d(w/2.0, h/2.0);
			radius = w > h ? h : w;
			radius /= (2 * Math.cos(theta/2.0));
		}
		else {
			// With an odd count one axis points straight north. radius =
			// md*cos(theta/2)/(1+cos(theta/2)), and the center lies at md-radius along the shorter
			// side. For example 3 points and md 300 give radius 100 with the center at 200.
			double md = w > h ? h : w;
			double rt = theta / 2.0;
			double a = w > h ? w / 2.0 : h / 2.0;
			double ct = md - (md * Math.cos(rt)/(1.0 + Math.cos(rt)));

			center = new Point2d(w > h ? a : ct, w > h ? ct : a);
			radius = md - ct;
		}

		// Moves the center from area-relative to absolute coordinates.
		center.set(center.x + r.x, center.y + r.y);

		// A square enclosing the circle through all axis end points; the renderer draws within it.
		clientBounds = new Rectangle();
		clientBounds.width = (int) (radius * 2);
		clientBounds.height = (int) (radius * 2);
		clientBounds.x = (int) (center.x - radius);
		clientBounds.y = (int) (center.y - radius);

		getChartRenderer().setBounds(clientBounds);
	}

	/**
	 * Paint the axes and grid.
	 */
	protected void paintAxes(Graphics g) {
		int c = getChartLens().getDatasetSize();
		// start from north
		double angle = Math.PI - ((c % 2 == 0) ? theta / 2.0 : 0);
		double bottom = -Math.PI/2;
		double top = Math.PI/2;
		// about five degrees
		double tolerance = 0.08726646259971647;

		// The background is painted only when it is restricted to the plot. An image takes
		// precedence over the color and is scaled over the whole coord bounds, not just the
		// circle.
		if(getChartDescriptor().getBackgroundImage() != null &&
				getChartDescriptor().getPlotDescriptor().isBackgroundPlotOnly()) {
			Image back = getChartDescriptor().getBackgroundImage();
			if(back instanceof MetaImage) {
				back = ((MetaImage)back).getImage();
			}

			if(back != null) {
				Common.waitForImage(back);

				// here we are drawing in default coordinate system, we
				// need to map to the screen using the shape's bounds
				Graphics2D g2 = ChartUtil.createGraphics2D(g);
				AffineTransform tx = new AffineTransform();
				Rectangle bds = getBounds();
				double x = bds.x;
				double y = bds.y;
				double w = bds.width;
				double h = bds.height;

				tx.setToTranslation(x, y);
				tx.scale(w/back.getWidth(null), h/back.getHeight(null));

				g2.transform(tx);
				g2.drawImage(back,0,0,null);
				g2.dispose();
			}
		}
		else if(getChartElement().getBackground() != null &&
				getChartDescriptor().getPlotDescriptor().isBackgroundPlotOnly()) {
			Common.fill(g, getBounds(), getChartElement().getBackground());
		}

		g.setFont(getChartElement().getFont());
		g.setColor(getChartElement().getForeground());
		FontMetrics fm = g.getFontMetrics();

		// Angle decreases by theta for each axis, so the axes run clockwise.
		for(int i = 0; i < c; i++, angle -= theta) {
			Point2d p2 = getEndPoint(angle);

			// corner axes
			Common.drawLine(g, (float) center.x,
				(float) center.y, (float) p2.x, (float) p2.y,
				getChartDescriptor().getCoordDescriptor().getAxisLineStyle());

			// draw x labels
			String text = getChartLens().getLabel(i);

			if(text != null) {
				Format xformat = getChartDescriptor().getCoordDescriptor().getXAxisFormat();
				if(xformat != null) {
					try {
						// X labels are parsed as numbers only when an X format is set. Labels that
						// are not numeric are drawn unformatted.
						text = xformat.format(Double.valueOf(text));
					} catch(NumberFormatException nfe) {
						// ignore unrecognizeable values
					}
				}

				float lx = (float) p2.x;
				float ly = (float) p2.y;

				// choose position for label centered on or above the end point
				// of the axis for this corner.
				if(angle < (top + tolerance) && angle > (top - tolerance)) {
					ly += ((double) fm.getHeight()/2 - fm.getDescent());
					lx += 5;
				}
				else if(angle < (bottom + tolerance) && angle > (bottom - tolerance)) {
					ly += ((double) fm.getHeight()/2 - fm.getDescent());
					lx -= (5 + fm.stringWidth(text));
				}
				else if(angle < bottom || angle > top) {
					ly -= (fm.getDescent() + 5);
					lx -= (double) fm.stringWidth(text)/2;
				}
				else {
					ly += (fm.getHeight() - fm.getDescent() + 5);
					lx -= (double) fm.stringWidth(text)/2;
				}

				Common.drawString(g, text, lx, ly);
			}

			double increment = getYIncrement();
			double start = getYStart(increment);
			double max = getYMax();

			// The 1e-15 slack keeps the last tick despite rounding from repeatedly adding the
			// increment. Values that are not positive get no tick.
			for(; start <= max + 1e-15; start+=increment) {
				if(start > 0) {
					Tuple2d point =
						translator.translatePoint((float)i, (float)start, false);

					double tickAngle = angle + Math.PI/2;
					// A 3 pixel tick perpendicular to the axis.
					float tx = (float) (point.x - (3 * Math.sin(tickAngle)));
					float ty = (float) (point.y - (3 * Math.cos(tickAngle)));

					Common.drawLine(g, (float) point.x, (float) point.y, tx, ty,
						getChartDescriptor().getCoordDescriptor().
						getAxisLineStyle());

					// label the y values only on the first axis
					if(i == 0) {
						Format yformat = getChartDescriptor().getCoordDescriptor().getYAxisFormat();

						text = yformat != null ? yformat.format(new Float((float) start)) :
							Tool.toString(new Float((float) start));
						ty += ((double) fm.getHeight()/2 - fm.getDescent());
						tx += 5;

						Common.drawString(g, text, tx, ty);
					}
				}
			}
		}
	}

	/**
	 * An angle of pi points north and pi/2 east: x uses sin and y uses cos, and y grows downward.
	 */
	private final Point2d getEndPoint(double theta) {
		return new Point2d(
			center.x + (radius * Math.sin(theta)),
			center.y + (radius * Math.cos(theta)));
	}

	/**
	 * Return the coordinate translator for this coord.
	 */
	protected CoordTranslator getCoordTranslator()
		throws IllegalStateException
	{
		return translator;
	}

	/**
	 * Check if a renderer is supported by this coord.
	 */
	protected boolean isRendererSupported(ChartRenderer renderer) {
		return renderer instanceof RadarCoordRenderer;
	}

	/**
	 * Get the area where values are plotted.
	 */
	protected Rectangle getClientBounds() {
		return clientBounds;
	}
	
	/**
	 * Check if is valid coord.
	 */
	public boolean isValid() {
		return true;
	}
	
	/**
	 * Custom implementation of super protected method. If external
	 * minimums don't cause the radar chart to be invalid, simply use the
	 * default range calculation.
	 */
	protected void calculateBasePrimaryYRange() {
		double max = calculatePrimaryMax();
		double min = calculatePrimaryMin();

		CoordDescriptor cd = getChartDescriptor().getCoordDescriptor();

		// The X-axis-at value is widened into the range like a data value.
		if(cd.getXAxisAt() != null) {
			double d = cd.getXAxisAt().doubleValue();

			max = Math.max(max, d);
			min = Math.min(min, d);
		}

		// A user maximum is used only if it is at least the data maximum, and a user minimum only
		// if it is at most the data minimum. Otherwise each is logged and ignored.
		if(cd.getMaximum() != null) {
			if(cd.getMaximum().doubleValue() < max) {
				String msg = "Ignoring Y-maximum on Radar Chart that is smaller than " +
					"largest data value.";

				ReportLog.print(msg, 3);
			}
			else {
				max = cd.getMaximum().doubleValue();
			}
		}

		boolean dontAutoCalculateMin = false;

		if(getChartDescriptor().getCoordDescriptor().getMinimum() != null) {
			if(cd.getMinimum().doubleValue() > min) {
				String msg = "Ignoring Y-minimum on Radar Chart that is larger than " +
					"smallest data value.";

				ReportLog.print(msg, 3);
			}
			else {
				dontAutoCalculateMin = true;
				min = cd.getMinimum().doubleValue();
			}
		}

		// Without an accepted minimum, the range starts no higher than max/2 truncated to an int;
		// max 1000 with a data minimum of 700 gives min 500.
		if(!dontAutoCalculateMin) {
			// start the range at half of the maximum at most
			min = Math.min(min, (int) (max/2));
		}

		setYMax(max);
		setYMin(min);
	}

	protected double getYStart(double incr) {
		// Rounds the minimum down to a multiple of incr. For example incr 50 and min 120 give 100,
		// which becomes 0 because it is under 250 and no user minimum is set; min 600 stays 600.
		double ystart = incr * Math.floor(getYMin() / incr);

		// maybe the data is too small, just start from 0?
		if(ystart > 0 && ystart < 250 && getChartDescriptor().
			getCoordDescriptor().getMinimum() == null) {
			ystart = 0.0d;
		}

		return ystart;
	}

	// translate domain value to cartesian coordinates on the radar plane;
	// the angle steps by theta per index, starting half a step off north for
	// an even number of points, and the distance from the center is scaled
	// as (v-min)/(max-min) of the radius.
	private CoordTranslator translator = new CoordTranslator() {
		public Number translateX(Number x) {
			throw new UnsupportedOperationException(
				"Translator requires both X- and Y-coordinates.");
		}

		public Number translateY(Number y, boolean baseLine) {
			// Always -1; only translatePoint maps values.
			return new Double(-1.0D);
		}

		public int getDepth() {
			throw new UnsupportedOperationException(
				"Translator does not support 3D effect.");
		}

		public Point2d translatePoint(double index, double value,
				boolean boundsCheck) {
			// Distance is measured from the first tick, not the Y minimum, so that tick sits at
			// the center and max reaches the radius. On a log scale, values that are not positive
			// are clamped to 1.
			double min = getYStart();
			double max = RadarCoord.super.getYMax();
			boolean isLog = getChartDescriptor().getCoordDescriptor().
				isLogarithmicYScale();
			double lMin = RadarCoord.super.getYLogMinimum();
			double lMax = RadarCoord.super.getYLogMaximum();
			double scale = 1.0;

			if(isLog && value <= 0) {
				value = 1;
			}

			double scaled = isLog ? (RadarCoord.super.log(value) - lMin) / (lMax - lMin) :
				(value - min) / (max - min);

			scaled *= radius * scale;

			// Same angles as paintAxes, so points lie on their axes. index is truncated to an int.
			double rangle = Math.PI - ((getChartLens().getDatasetSize() % 2 == 0) ?
				(theta / 2.0) : 0) - (int) index * theta;
			Point2d point = new Point2d(center.x,  center.y);

			point.set(point.x +  (scaled * Math.sin(rangle)),
				point.y +  (scaled * Math.cos(rangle)));

			return point;
		}

		public Point2d translatePoint(Point3d point3D) {
			throw new UnsupportedOperationException(
				"Translator does not support 3D coordinates.");
		}

		public double getXStart() {
			return RadarCoord.super.getXStart(RadarCoord.super.getXIncrement());
		}

		public double getYStart() {
			return RadarCoord.this.getYStart(RadarCoord.super.getYIncrement());
		}

		public double getZStart() {
			throw new UnsupportedOperationException(
				"Translator does not support 3D coordinates.");
		}
	};

	// inner radius (radius to outer corner)
	private double radius = 0.0D;
	// theta angle
	private double theta = 0.0D;
	// center of radar chart
	private Point2d center = null;
	// render bounds
	private Rectangle clientBounds = null;
}
