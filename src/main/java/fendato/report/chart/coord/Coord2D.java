/*
 * Lays out and paints a flat rectangular chart's coordinate system, and maps data values to pixel
 * positions. layout() measures the axis ranges and label sizes and stores them in the label size
 * fields and the shared clientBounds rectangle, then hands that rectangle to the item renderer.
 * The Y axis painter (primary and optional secondary) and the X axis painter then draw axis lines,
 * ticks, grid lines, background and labels inside and around clientBounds. The anonymous
 * translator reads the same live clientBounds and label heights on every call, so layout() must
 * run before painting or translating, and any later change to clientBounds shifts every translated
 * point. Layout, primary-axis painting and validity checks all require at least two datasets.
 */
package fendato.report.chart.coord;

import fendato.report.Common;
import fendato.report.ReportLog;
import fendato.report.chart.ChartCoord;
import fendato.report.chart.ChartRenderer;
import fendato.report.chart.ChartTarget;
import fendato.report.chart.CoordDescriptor;
import fendato.report.chart.CoordTranslator;
import fendato.report.chart.internal.ChartUtil;
import fendato.report.chart.renderer.Coord2DRenderer;
import fendato.report.internal.MetaImage;
import fendato.util.Tool;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.text.Format;
import java.util.Arrays;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

/**
 * This class represents a two dimensional, flat, rectangular chart.
 *
 * @see     Coord2DRenderer
 */
public class Coord2D extends ChartCoord {
	/**
	 * Default 2D constructor.
	 */
	public Coord2D() {
	}

	/**
	 * Paint the chart to the output graphics.
	 * @param g graphics object to draw to.
	 */
	public void paint(Graphics g) {
		// The base painting runs first, so the X axis line and labels drawn next lie over whatever
		// it paints.
		super.paint(g);
		paintXAxis(g);
	}

	/**
	 * Layout the components of the coordinate system.
	 */
	protected void layout() {
		// With fewer than two datasets the method returns before touching any state, so the label
		// sizes and clientBounds keep their previous values (zero sizes and an empty rectangle on
		// first use).
		if(getChartLens().getDatasetCount() < 2) {
			ReportLog.print("2D charts must have at least 2 datasets.", 4);

			return;
		}

		CoordDescriptor coordDescriptor =
			getChartDescriptor().getCoordDescriptor();

		// The axis ranges are set before anything else because translateX below reads getXMax and
		// the X increment.
		calculatePrimaryYRange();
		calculateXRange();

		yLabelWidth = getMaxYLabelWidth();
		yLabelHeight = getMaxYLabelHeight();
		xLabelWidth = getMaxXLabelWidth();
		xLabelHeight = getMaxXLabelHeight();

		int firstDatasetOfSecondaryAxis =
			coordDescriptor.getFirstDatasetOfSecondaryAxis();

		// A secondary axis exists only when its first dataset index is set (not -1) and within the
		// dataset count; otherwise the secondary label width and height keep their earlier values,
		// which start at 0.
		if(firstDatasetOfSecondaryAxis != -1 && firstDatasetOfSecondaryAxis < getChartLens().getDatasetCount()) {
			calculateSecondaryYRange();
			secondaryYLabelWidth = getMaxSecondaryYLabelWidth();
			secondaryYLabelHeight = getMaxSecondaryYLabelHeight();
		}

		// for label rotation
		int labelHeight = yLabelHeight;

		if(getChartDescriptor().getCoordDescriptor().
			getYLabelRotation() == 0D) {
			// An unrotated Y label is centred on its tick, so only half its height can hang below
			// the bottom tick; a rotated label may need its full height. For example a 14 px label
			// unrotated needs 7 px, and xLabelHeight grows only if that exceeds it.
			labelHeight /= 2;
		}

		xLabelHeight = Math.max(xLabelHeight, labelHeight);
		labelHeight = secondaryYLabelHeight;

		if(getChartDescriptor().getCoordDescriptor().
			getSecondaryYLabelRotation() == 0D) {
			labelHeight /= 2;
		}

		xLabelHeight = Math.max(xLabelHeight, labelHeight);

		// Sometime, y labels on the right can be cut off, so allocate more
		// space for them if they exceed the edge.
		// get the client area first
		calculateClientBounds(clientBounds);

		boolean changed = false;
		double rotation = getChartDescriptor().getCoordDescriptor().
			getXLabelRotation();
		int xx = getCoordTranslator().translateX(new Double(getXMax()))
			.intValue();
		// An unrotated X label is centred on its tick and reaches half its width to each side; a
		// rotated one can reach its full width to one side. Example: xx 390, w 30, client right
		// edge 400 gives a 20 px overhang, which replaces a secondary label width of 0.
		int w = rotation == 0D ? xLabelWidth / 2 : xLabelWidth;

		if(rotation <= 0D && xx + w > clientBounds.x + clientBounds.width) {
			if((xx + w) - (clientBounds.x + clientBounds.width) >
				secondaryYLabelWidth) {
				secondaryYLabelWidth = xx + w - (clientBounds.x + clientBounds.width);
				changed = true;
			}
		}

		// For rotation zero or above, the same label extent is checked against the left edge,
		// widening the primary Y label column when the label would start left of the client area.
		if(rotation >= 0D && xx - w < clientBounds.x) {
			if(clientBounds.x - (xx - w) > yLabelWidth) {
				yLabelWidth = clientBounds.x - (xx - w);
				changed = true;
			}
		}

		xx = getCoordTranslator().translateX(new Integer(0)).intValue();

		// The client area is recomputed only when a label column was widened, since only the
		// widths feed calculateClientBounds.
		if(changed) {
			// recalculate the client area if size is changed.
			calculateClientBounds(clientBounds);
		}

		// make sure the value of bars near the top is not cut off
		if(getChartDescriptor().getPlotDescriptor().isShowValue()) {
			FontMetrics fm = Common.getFontMetrics(getChartElement().getFont());
			double yy = getCoordTranslator().translateY(
					new Double(calculatePrimaryMax()), false).doubleValue();

			if(yy - fm.getHeight() - 5 < clientBounds.y) {
				int yneed = clientBounds.y - (int) (yy - fm.getHeight() - 5);
				clientBounds.y += yneed;
				clientBounds.height -= yneed;
			}

			// The secondary check runs after the primary shift, so both adjustments can add up.
			if(firstDatasetOfSecondaryAxis != -1 && firstDatasetOfSecondaryAxis < getChartLens().getDatasetCount()) {
				yy = getCoordTranslator().translateY(
					new Double(calculateSecondaryMax()), true).doubleValue();

				if(yy - fm.getHeight() - 5 < clientBounds.y) {
					int yneed = clientBounds.y -
						(int) (yy - fm.getHeight() - 5);
					clientBounds.y += yneed;
					clientBounds.height -= yneed;
				}
			}
		}

		// The renderer is given the final client area, after the label-overflow and value-label
		// adjustments.
		ChartRenderer crenderer = getChartRenderer();

		// set the bounds of the Renderer to the target area.
		crenderer.setBounds(clientBounds);
	}	// end layout()

	/**
	 * Get the maximum value in the primary data set to use for creating
	 * the axis.
	 */
	protected double calculatePrimaryMax() {
		// Starts from the largest data value over the primary datasets and raises it to the
		// largest target line value, rounded up. Example: data maximum 47.2 and targets 30 and
		// 55.5 give 56; with no targets the data maximum is returned unchanged.
		double max = getMaximum(1, getLastPrimaryDataset());
		double[] value = new double[getChartDescriptor().getPlotDescriptor().
				getTargetCount()];

		// Get the max value of the targets and return the greater if so
		if(value.length > 0) {
			for(int i = 0; i < value.length; i++) {
				value[i] = getChartDescriptor().getPlotDescriptor().
					getTargetAt(i).getValue().doubleValue();
			}

			// Sorting the target values leaves the largest in the last slot.
			Arrays.sort(value);

			int maxTarget = (int) Math.ceil(value[value.length - 1]);

			if(max < maxTarget) {
				max = maxTarget;
			}
		}

		return max;
	}

	/**
	 * Get the minimum value in the primary data set to use for creating
	 * the axis.
	 */
	protected double calculatePrimaryMin() {
		// Mirrors calculatePrimaryMax: the smallest primary data value is lowered to the smallest
		// target value rounded down, so a target at -2.3 makes the minimum -3.
		double min = getMinimum(1, getLastPrimaryDataset());
		double[] value = new double[getChartDescriptor().getPlotDescriptor().
				getTargetCount()];

		// Get the min value of the targets and return the smaller if so
		if(value.length > 0) {
			for(int i = 0; i < value.length; i++) {
				value[i] = getChartDescriptor().getPlotDescriptor().
					getTargetAt(i).getValue().doubleValue();
			}

			Arrays.sort(value);

			int minTarget = (int) Math.floor(value[0]);

			if(min > minTarget) {
				min = minTarget;
			}
		}

		return min;
	}

	/**
	 * Get the client bounds.
	 */
	private void calculateClientBounds(Rectangle clientBounds) {
		// The left margin is the Y label width plus 9 px. The right margin is the secondary label
		// width plus 9 px when that width is positive, otherwise the X label width. The X label
		// height plus 1 px is taken from the bottom. Example: bounds 0,0,500,300 with Y labels 40
		// wide, no secondary axis, X labels 30 wide and 15 high give x 49, width 421, height 284.
		Rectangle bounds = getBounds();
		clientBounds.x = bounds.x + yLabelWidth + 5 + 4;
		clientBounds.y = bounds.y;
		clientBounds.width = bounds.width - yLabelWidth - 5 - 4 -
			(secondaryYLabelWidth > 0 ? (secondaryYLabelWidth + 5 + 4) :
			 xLabelWidth);
		clientBounds.height = bounds.height - xLabelHeight - 1;
	}

	/**
	 * Paint the axes line and labels.
	 */
	protected void paintAxes(Graphics g) {
		// The primary Y axis is drawn first, then the optional secondary one, then the X axis, so
		// X axis lines lie over the Y axis background and grid.
		if (getChartLens().getDatasetCount() < 2) {
			ReportLog.print("2D charts must have at least 2 datasets.", 4);

			return;
		}

		CoordDescriptor coordDescriptor =
			getChartDescriptor().getCoordDescriptor();

		paintYAxis(g, false);

		int firstDatasetOfSecondaryAxis =
			coordDescriptor.getFirstDatasetOfSecondaryAxis();

		if (firstDatasetOfSecondaryAxis != -1 &&
			firstDatasetOfSecondaryAxis < getChartLens().getDatasetCount()) {
			paintYAxis(g, true);
		}

		paintXAxis(g);
	}

	/**
	 * With first false, one horizontal line is drawn per plot target at its value on the primary
	 * axis, in the target's colour and line style, across the client width. Its label starts 5 px
	 * inside the left edge and sits just above the line. The previous colour is restored after
	 * each target; with first true the regular axes are drawn instead.
	 */
	protected void paintAxes(Graphics g, boolean first) {
		if(!first) {
			for(int i = 0; i < getChartDescriptor().getPlotDescriptor().
				getTargetCount(); i++) {
				ChartTarget ctarget =
					getChartDescriptor().getPlotDescriptor().getTargetAt(i);
				Color old = g.getColor();
				g.setColor(ctarget.getColor());

				float yy = translator.translateY(ctarget.getValue(), false)
					.floatValue() + Common.getLineAdjustment(g);
				Common.drawHLine(g, Math.round(yy), clientBounds.x + 1.0F,
					clientBounds.x + clientBounds.width, ctarget.getStyle(), 0, 0);
				Common.drawString(g, ctarget.getLabel(), clientBounds.x + 5,
                                    yy - g.getFontMetrics().getDescent());
				g.setColor(old);
			}
		}
		else {
			paintAxes(g);
		}
	}

	/**
	 * Paint the Y-axis line and labels.
	 *
	 * @param g graphics object to draw to.
	 * @param paintSecondary if <code>true</code> paint the secondary Y-axis if one
	 * exists.
	 */
	private void paintYAxis(Graphics g, boolean paintSecondary) {
		CoordDescriptor coordDescriptor =
			getChartDescriptor().getCoordDescriptor();

		getBounds();

		Rectangle clientBounds = getClientBounds();
		FontMetrics fm = Common.getFontMetrics(getChartElement().getFont());
		double increment, min;

		float vadj = Common.getLineAdjustment(g);
		Format yAxisFormat;

		Number minorIncrement;
		int decimalIndex;
		double yy;
		double rotation;

		// Every per-axis setting (format, rotation, increment, start, maximum, log flag, tick
		// flag, minor increment) is taken from either the secondary or the primary descriptor.
		if(paintSecondary) {
			yAxisFormat = coordDescriptor.getSecondaryYAxisFormat();
			rotation = coordDescriptor.getSecondaryYLabelRotation();
			increment = getSecondaryYIncrement();
			min = getSecondaryYStart(increment);
		}
		else {
			yAxisFormat = coordDescriptor.getYAxisFormat();
			rotation = coordDescriptor.getYLabelRotation();
			increment = getYIncrement();
			min = getYStart(increment);
		}

		yy = min;

		// make sure the label does not get clipped
		double xx = paintSecondary ? clientBounds.x + clientBounds.width + 5 - 1 :
			clientBounds.x - yLabelWidth - 5;
		// The axis line sits at the client left edge for the primary axis and 4 px right of the
		// client right edge for the secondary one.
		double xxmin = paintSecondary ? xx : clientBounds.x;

		double maxY = paintSecondary ? getSecondaryYMax() : getYMax();
		boolean logarithmicScale = paintSecondary ? coordDescriptor.isSecondaryLogarithmicYScale() :
			coordDescriptor.isLogarithmicYScale();
		boolean yAxisTick = paintSecondary ? coordDescriptor.isSecondaryYAxisTick() : coordDescriptor.isYAxisTick();
		// Ticks point outward: left (-1) for the primary axis and right (+1) for the secondary
		// one.
		int offset = paintSecondary ? 1: -1;
		minorIncrement = paintSecondary ? coordDescriptor.getSecondaryMinorIncrement() : coordDescriptor.getMinorIncrement();

		// on a log scale the labels start at the converted minimum
		if(logarithmicScale) {
			yy = convertToLogMin(min);
		}

		// A minor increment of zero is treated as none; otherwise the minor tick loop below would
		// never advance.
		if(minorIncrement != null && minorIncrement.doubleValue() == 0.0) {
			minorIncrement = null;
		}

		g.setFont(getChartElement().getFont());

		// The background is painted only on the primary pass. An image is unwrapped from
		// MetaImage, awaited so its size is known, then scaled to fill the client area (a 100x50
		// image in a 400x200 area is scaled by 4 on both axes). Without an image, the element's
		// background colour is filled instead.
		if(!paintSecondary && getChartDescriptor().getBackgroundImage() != null &&
			getChartDescriptor().getPlotDescriptor().isBackgroundPlotOnly()) {
			// get the real image out of a MetaImage before painting it in G2
			Image bg = getChartDescriptor().getBackgroundImage();

			if(bg instanceof MetaImage) {
				bg = ((MetaImage) bg).getImage();
			}

			if(bg != null) {
				Common.waitForImage(bg);
				Graphics2D g2d = ChartUtil.createGraphics2D(g);
				AffineTransform tf = new AffineTransform();
				tf.setToTranslation(xxmin, clientBounds.y);
				tf.scale((double) clientBounds.width / bg.getWidth(null), (double) clientBounds.height /
					bg.getHeight(null));
				g2d.transform(tf);
				g2d.drawImage(bg, 0, 0, null);
				g2d.dispose();
			}
		}
		else if(!paintSecondary && getChartElement().getBackground() != null &&
				getChartDescriptor().getPlotDescriptor().isBackgroundPlotOnly()) {
			float txx = (float) xxmin;
			float w = clientBounds.width;
			float h = clientBounds.height;
			float y = clientBounds.y;
			Color old = g.getColor();
			g.setColor(getChartElement().getBackground());
			Common.fillRect(g, txx, y, w, h);
			g.setColor(old);
		}

		// paint axis line
		Common.drawVLine(g, (float) xxmin, clientBounds.y,
			clientBounds.y + clientBounds.height,
			coordDescriptor.getAxisLineStyle(), 0, 0);

		if(getChartDescriptor().getPlotDescriptor().isPlotAreaBorder()) {
			Common.drawVLine(g, clientBounds.x + clientBounds.width + 5, clientBounds.y,
				clientBounds.y + clientBounds.height, coordDescriptor.getAxisLineStyle(), 0, 0);
		}

		// The 1e-15 tolerance keeps the last label when repeated additions drift slightly past the
		// maximum; for example three steps of 0.1 sum to 0.30000000000000004, which still counts
		// as 0.3.
		while(yy <= maxY + 1e-15) {
			float yyy =
				translator.translateY(new Double(yy), paintSecondary).floatValue();
			String y =
				(yAxisFormat != null ?
				 yAxisFormat.format(new Double(yy)) :
				 Tool.toString(new Double(yy)));

			decimalIndex = y.indexOf('.');

			// Without a decimal point the index is set to the last character, so the count of
			// decimal digits works out to zero.
			if(decimalIndex == -1) {
				decimalIndex = y.length() - 1;
			}

			// shorten labels with too many decimal digits
			if(yAxisFormat == null && y.length() - decimalIndex - 1 > 4) {
				// For increments of 1 or more the label is rounded to two decimals, so 3.14159
				// gives 3.14.
				if(increment >= 1) {
					y = Tool.toString(new Double(Math.rint(yy * 100) / 100));
				}
				else {
					// For increments below 1, labels keep two more decimals than the increment's
					// printed form has. If the increment prints as 0.05, digit is 2 and loose is
					// 10000, so a label value of 0.15000000000000002 prints as 0.15.
					String increment0 = Tool.toString(new Double(increment));
					int digit = increment0.length() - increment0.indexOf('.') - 1;
					long loose = 100;

					for(int i = 0; i < digit; i++) {
						loose *= 10;
					}

					y = Tool.toString(new Double(Math.rint(yy * loose) / loose));
				}
			}

			fm.stringWidth(y);

			// paint ticks
			if(yAxisTick) {
				Common.drawHLine(g, Math.round(yyy + vadj),
					(float) xxmin, (float) (xxmin + 3 * offset),
					coordDescriptor.getAxisLineStyle(), 0, 0);
			}

			int gstyle = getChartDescriptor().getPlotDescriptor().getGridStyle();

			// Grid lines are drawn only for the primary axis, only when the grid style is
			// non-zero, and never at the origin pixel.
			if(yyy != getYOrigin() && gstyle != 0 &&
				!paintSecondary) {
				Common.drawHLine(g, Math.round(yyy + vadj), (float) xxmin,
					clientBounds.x + clientBounds.width, gstyle, 0, 0);
			}

			// label alignment flags for drawLabel
			ChartUtil.drawLabel(g, y, xxmin - (paintSecondary ? -1 : 1) * 5, yyy + vadj, rotation,
				0x10 | (paintSecondary ? 1 : 4));

			// paint minor increment ticks
			if(minorIncrement != null && yAxisTick) {
				double mi = minorIncrement.doubleValue();

				for(double next = yy + mi; next < yy + increment && next < maxY; next += mi) {
					yyy = translator.translateY(new Double(next), paintSecondary).floatValue();

					Common.drawHLine(g, Math.round(yyy + vadj), (float) xxmin,
						(float) (xxmin + 3 * offset), coordDescriptor.getAxisLineStyle(), 0, 0);
				}
			}

			// On a log scale each label is ten times the previous one. Negative values step toward
			// zero, values between -10 and 0 jump to 0, and 0 jumps to 10, so -100 gives -10, 0,
			// 10, 100.
			if(logarithmicScale) {
				if(yy < -10) {
					yy = yy / 10;
				}
				else if(yy < 0) {
					yy = 0;
				}
				else if(yy == 0) {
					yy = 10;
				}
				else {
					yy = yy * 10;
				}
			}
			else {
				yy += increment;
			}
		}
	}

	/**
	 * Paint the X-axis line and labels.
	 */
	private void paintXAxis(Graphics g) {
		CoordDescriptor coordDescriptor =
			getChartDescriptor().getCoordDescriptor();

		getBounds();

		Rectangle clientBounds = getClientBounds();
		FontMetrics fm = Common.getFontMetrics(getChartElement().getFont());

		float vadj = Common.getLineAdjustment(g);

		Format xAxisFormat;

		int decimalIndex;
		double yy;
		double rotation;

		// paint the x axis line
		double origin = getYOrigin();
		double yy2 = clientBounds.y + clientBounds.height;
		// The line starts 5 px left of the client area and runs 5 px past its right edge, plus 5
		// px more when a secondary Y axis has width.
		double xxmin = clientBounds.x - 5;
		double xxmax = xxmin + clientBounds.width + 5 +
			(secondaryYLabelWidth > 0 ? 5 : 0);

		Common.drawHLine(g, Math.round((float) origin + vadj),
				(float) xxmin, (float) xxmax, coordDescriptor.getAxisLineStyle(), 0, 0);

		if (origin != yy2) {
			Common.drawHLine(g, Math.round((float) yy2 + vadj),
				(float) xxmin, (float) xxmax, coordDescriptor.getAxisLineStyle(), 0, 0);
		}

		if (getChartDescriptor().getPlotDescriptor().isPlotAreaBorder()) {
			Common.drawHLine(g, Math.round(clientBounds.y),
				clientBounds.x, (float) xxmax, coordDescriptor.getAxisLineStyle(), 0, 0);
		}

		int labelY;
		rotation = coordDescriptor.getXLabelRotation();
		xAxisFormat = coordDescriptor.getXAxisFormat();
		double increment = getXIncrement();
		double min = getXStart(increment);
		double maxX = getXMax();

		yy = min;

		boolean logarithmicScale = coordDescriptor.isLogarithmicXScale();

		int tick = 0;

		// Unlike the Y axis loop this one has no rounding tolerance, so a value that drifts just
		// above the maximum gets no label.
		while(yy <= maxX) {
			float xx =
				translator.translateX(new Double(yy)).floatValue();
			String x =
				(xAxisFormat != null ?
				 xAxisFormat.format(new Double(yy)) :
				 Tool.toString(new Double(yy)));
			// the x dimension uses the vertical grid style
			int gstyle =
				getChartDescriptor().getPlotDescriptor().getVerticalGridStyle();

			// Vertical grid lines run from the origin row up to the client top and are skipped at
			// the left edge, where the Y axis line already is.
			if(xx != clientBounds.x && gstyle != 0) {
				Common.drawVLine(g, xx, (float) origin, clientBounds.y,
					gstyle, 0, 0);
			}

			// Labels sit at a configured Y value, translated on the primary axis, or 3 px below
			// the origin row.
			if(coordDescriptor.getXAxisLabelAt() != null) {
				labelY = translator.translateY(
					coordDescriptor.getXAxisLabelAt(), false).intValue();
			}
			else {
				labelY = (int) (origin + 3);
			}

			decimalIndex = x.indexOf('.');
			decimalIndex =
				(decimalIndex == -1) ? x.length() - 1 : decimalIndex;

			if(xAxisFormat == null && x.length() - decimalIndex - 1 > 4) {
				if(increment >= 1) {
					x = Tool.toString(new Double(Math.rint(yy * 100) / 100));
				}
				else {
					String increment0 = Tool.toString(new Double(increment));
					int digit = increment0.length() - increment0.indexOf('.') - 1;
					long loose = 100;

					for(int i = 0; i < digit; i++) {
						loose *= 10;
					}

					x = Tool.toString(new Double(Math.rint(yy * loose) / loose));
				}
			}

			if(x != null) {
				// label alignment flags for drawLabel
				int alignMode = 8;

				if(rotation != 0D) {
					if(rotation < 0D) {
						alignMode |= 4;
					}
					else {
						alignMode |= 1;
					}
				}
				else {
					alignMode |= 2;
				}

				ChartUtil.drawLabel(g, x, xx, labelY, rotation, alignMode);
			}

			if(coordDescriptor.isXAxisTick()) {
				// With 250 or more points only ticks 0, 4, 8 and so on are drawn; the counter
				// still advances on every label.
				if (getChartLens().getDatasetSize() >= 250) {
					// draw tick if the index of tick is 0 or multiple by 4
					if ((tick % 4) == 0)
						Common.drawVLine(g, xx, (float) origin, (float) (origin + 3),
							coordDescriptor.getAxisLineStyle(), 0, 0);
				}
				else {
					Common.drawVLine(g, xx, (float) origin, (float) (origin + 3),
						coordDescriptor.getAxisLineStyle(), 0, 0);
				}
			}

			if(logarithmicScale) {
				// On a log X scale the next value is the current one multiplied by the increment,
				// with 0 jumping to 10. With an increment of 10, 1 gives 10, then 100.
				yy = yy == 0 ? 10 : yy * increment;
			}
			else {
				yy += increment;
			}

			tick++;
		}
	}	// end paintXAxis()

	/**
	 * Get the coordinate translator.
	 */
	protected CoordTranslator getCoordTranslator()
		throws IllegalStateException {
		return translator;
	}



	/**
	 * Check if a renderer is of the correct type to be used in this
	 * coordinate system.
	 */
	protected boolean isRendererSupported(ChartRenderer renderer) {
		return renderer instanceof Coord2DRenderer;
	}

	/**
	 * Get the client area of the coordinate system (where the item renderer
	 * can draw onto).
	 */
	protected Rectangle getClientBounds() {
		return clientBounds;
	}

	/**
	 * Check if this 2d coordinate system is valid.
	 */
	public boolean isValid() {
		if(getChartLens().getDatasetCount() < 2) {
			ReportLog.print("2D charts must have at least 2 datasets.", 3);

			return false;
		}

		return true;
	}

	/**
	 * Maps data values to pixels inside the current client area. Every call reads clientBounds,
	 * the axis ranges and the label heights afresh, so its results follow any change that layout()
	 * makes to them.
	 */
	CoordTranslator translator = new CoordTranslator() {
		public Number translateX(Number x) {
			Rectangle clientBounds = getClientBounds();
			CoordDescriptor coordDescriptor =
				getChartDescriptor().getCoordDescriptor();

			FontMetrics fm =
				Common.getFontMetrics(getChartElement().getFont());
			double increment = Coord2D.this.getXIncrement();
			double minY = getXStart();
			double maxY = getXMax();
			boolean logarithmicScale = coordDescriptor.isLogarithmicXScale();
			double logMin = getXLogMinimum();
			double logMax = getXLogMaximum();
			double value = x == null ? 0 : x.doubleValue();
			double scale = 1;

			// A NaN value (the only value not equal to itself) is mapped as 0.
			if(value != value) {
				value = 0f;
			}

			// On a log scale, values of zero or below are mapped as 1, since they have no
			// logarithm.
			if(coordDescriptor.isLogarithmicXScale() && value <= 0) {
				value = 1;
			}

			// X values are clamped to the axis range, so points outside it land on the client
			// edges.
			if(value < minY) {
				value = minY;
			}

			if(value > maxY) {
				value = maxY;
			}

			if(logarithmicScale) {
				value = (log(value) - logMin) / (logMax - logMin);
			}
			else {
				value = (value - minY) / (maxY - minY);
			}

			// Example: axis 0 to 100, value 25, client x 50 and width 400 give 50 + 0.25 * 400 =
			// 150.
			value = clientBounds.x + scale * value * clientBounds.width;

			return new Float(value);
		}

		public Number translateY(Number y, boolean yaxis) {
			Rectangle clientBounds = getClientBounds();
			CoordDescriptor coordDescriptor =
				getChartDescriptor().getCoordDescriptor();

			FontMetrics fm =
				Common.getFontMetrics(getChartElement().getFont());
			double increment = yaxis ? getSecondaryYIncrement() : Coord2D.this.getYIncrement();
			double minY = yaxis ? getSecondaryYStart(increment) : getYStart();
			double maxY = yaxis ? getSecondaryYMax() : getYMax();
			boolean logMode = (yaxis ? coordDescriptor.isSecondaryLogarithmicYScale() : coordDescriptor.isLogarithmicYScale());
			double logMinY = yaxis ? getSecondaryYLogMinimum() : getYLogMinimum();
			double logMaxY = yaxis ? getSecondaryYLogMaximum() : getYLogMaximum();
			double value = y == null ? 0 : y.doubleValue();
			double scale = 1;
			int h = clientBounds.height;
			int labelHeight = yaxis ? secondaryYLabelHeight : yLabelHeight;
			int zero = 0;

			if(value != value) {
				value = 0;
			}

			// When values are shown and the axis range spans zero, the baseline is raised by one
			// font height above the client bottom.
			if(getChartDescriptor().getPlotDescriptor().isShowValue() &&
				!(minY >= 0) && !(maxY < 0)) {
				zero = clientBounds.y + h - fm.getHeight();
			}
			else {
				zero = clientBounds.y + h;
			}

			if(logMode) {
				value = (log(value) - logMinY) / (logMaxY - logMinY);
			}
			else {
				value = (value - minY) / (maxY - minY);
			}

			// The axis covers the client height less the label height, measured up from the
			// baseline. Example: client y 10, height 300, label height 20, range 0 to 100: 50 maps
			// to 310 - 0.5 * 280 = 170, and 100 maps to 30. Y values are not clamped.
			value = zero - scale * value * (h - labelHeight);

			return new Float(value);
		}


		public int getDepth() {
			return 0;
		}

		public Point2d translatePoint(double x, double y, boolean yaxis) {
			// Both coordinates pass through Float, so they are narrowed to float precision before
			// translation.
			Number xx = translateX(new Float(x));
			Number yy = translateY(new Float(y), yaxis);

			return new Point2d(xx.floatValue(), yy.floatValue());
		}

		public Point2d translatePoint(Point3d point) {
			throw new UnsupportedOperationException("Translator does not support 3D coordinates.");
		}

		// The start is recomputed from the current X increment on each call.
		public double getXStart() {
			return Coord2D.this.getXStart(Coord2D.this.getXIncrement());
		}

		public double getYStart() {
			return Coord2D.this.getYStart(Coord2D.this.getYIncrement());
		}

		public double getZStart() {
			throw new UnsupportedOperationException("Translator does not support 3D coordinates.");
		}
	};

	/**
	 * Label column sizes written by layout() and read by calculateClientBounds, the painters and
	 * translateY.
	 */
	private int yLabelWidth = 0;
	private int yLabelHeight = 0;
	private int xLabelWidth = 0;
	private int xLabelHeight = 0;
	private int secondaryYLabelWidth = 0;
	private int secondaryYLabelHeight = 0;
	/**
	 * The one rectangle shared by layout, the painters, the translator and the renderer; it is
	 * changed in place, never replaced.
	 */
	private Rectangle clientBounds = new Rectangle();
}
