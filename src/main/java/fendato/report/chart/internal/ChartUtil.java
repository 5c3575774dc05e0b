package fendato.report.chart.internal;

import fendato.report.ChartLens;
import fendato.report.Common;
import fendato.report.ReportLog;
import fendato.report.chart.ChartConfig;
import fendato.report.chart.ChartDescriptor;
import fendato.report.chart.CoordDescriptor;
import fendato.report.chart.PlotDescriptor;
import fendato.report.internal.MetaImage;
import fendato.report.internal.Util;
import fendato.util.Catalog;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.lang.reflect.Method;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

/**
 * Utility class and methods for charts.
 */
public final class ChartUtil {
	// Method used to get back the target Graphics2D from the print
	// graphics wrapper.
	static Method getTarget;
	/**
	 * Loaded lazily on first use by isInverted and calculateBarDimensions, then cached.
	 */
	static Class invertedCoordClass;

	/**
	 * Returns whether the chart represented by the specified chart
	 * descriptor is transposed (horizontal).
	 * @return true if horizontal, false if vertical.
	 */
	public static boolean isInverted(ChartDescriptor desc) {
		// Style 0 on the first dataset means it uses the chart-wide style, so that style picks the
		// coordinate class. The chart counts as horizontal when that class is InvertedCoord or a
		// subclass of it.
		return ((invertedCoordClass == null)?
				(invertedCoordClass = loadClass("fendato.report.chart.coord.InvertedCoord")):invertedCoordClass)
			.isAssignableFrom(ChartConfig.getCoord((desc.getChartStyle(0) == 0) ?
			desc.getChartStyle() :
			desc.getChartStyle(0)));
	}

	/**
	 * Get the number of grouped styles in the chart dataset.
	 * @param lens the data set associated to this chart.
	 * @param desc the chart descriptor.
	 */
	public static int getStyleCount(ChartLens lens, ChartDescriptor desc) {
		return Common.isFlatDatasetChart(lens, desc) ? lens.getDatasetSize() :
			lens.getDatasetCount();
	}

	/**
	 * Check if two chart styles can appear in the same coordinate system.
	 */
	public static boolean areStylesCompatible(int s1, int s2) {
		// Style 0 means the dataset takes the chart-wide style, so it fits any coordinate system.
		if(s1 == s2 || s1 == 0 || s2 == 0)             {
			return true;
		}

	  	if(ChartConfig.getCoord(s1) != ChartConfig.getCoord(s2)) {
			return false;
		}

		// Styles 29 and 30 cannot share a coordinate system with any other style, even one using
		// the same coord class.
		if(s1 == 29 ||
					s1 == 30 ||
					s2 == 29 ||
					s2 == 30) {
			return false;
		}

		return true;
	}

	/**
	 * Compute the maximum width of a string along the x-axis (the larger
	 * of the width or height of the text block, along the x-axis) in device
	 * units given an angle of rotation.
	 * @param string the string to compute width for.
	 * @param font the font to render drawings.
	 * @param radians the angle of rotation in radians.
	 */
 	public static int stringWidth(String string, Font font, double radians) {
		FontMetrics fm = Common.getFontMetrics(font);

		// This is the horizontal extent of the rotated text box: width times |cos| plus height
		// times |sin|. At 90 degrees it equals the font height.
		return (int) ((Common.stringWidth(string, font, fm) *
			Math.abs(Math.cos(radians))) + (fm.getHeight() *
			Math.abs(Math.sin(radians))));
	}

	/**
	 * Compute the maximum width of a string along the y-axis (the larger
	 * of the width or height of the text block, along the y-axis) in device
	 * units given an angle of rotation.
	 * @param string the string to compute width for.
	 * @param font the font to render drawings.
	 * @param radians the angle of rotation in radians.
	 */
 	public static int stringHeight(String string, Font font, double radians) {
		FontMetrics fm = Common.getFontMetrics(font);

		return (int) ((Common.stringWidth(string, font, fm) *
			Math.abs(Math.sin(radians))) + (fm.getHeight() *
			Math.abs(Math.cos(radians))));
	}

	/**
	 * Calculate the gap between each group bar.
	 */
	public static int calculateBarGap(PlotDescriptor plot) {
		// Shrinks one step at a time. Each call lowers the group bar gap, the bar gap or both, and
		// writes the new group bar gap back into the plot it was given.
		int gbargap = plot.getGroupBarGap();
		int gap = plot.getGap();
		float ratio;

		if(gap == 0 && gbargap == 0) {
			ReportLog.print(Catalog.getString(
				"Dataset size is too large"), 3);
		}
		else if(gap == 0 && gbargap != 0) {
			gbargap--;
			plot.setGroupBarGap(gbargap);
		}
		else if(gap != 0 && gbargap == 0) {
			gap--;
		}
		else {
			// This is integer division before the float assignment, so gaps 3 and 2 give a ratio
			// of 1, not 1.5.
			ratio = gbargap / gap;

			if(ratio >= 1) {
			    gap--;

				if(gap == 0 && gbargap != 0) {
					plot.setGroupBarGap(gbargap - 1);
				}
				else {
					plot.setGroupBarGap((int) (ratio * gap));
				}
			}
			else if(ratio < 1) {
				ratio = gap / gbargap;

				if(ratio >= 1) {
					gbargap--;
					plot.setGroupBarGap(gbargap);
					gap = (int) (ratio * gbargap);
				}
			}
		}

		return gap;
	}

	/**
	 * Calculate the total gap to allocate between groups of bars.
	 */
	public static int calculateTotalGap(int BAR_GAP, int barsPerSet,
			int sets, ChartDescriptor cdesc) {
		PlotDescriptor pdesc = cdesc.getPlotDescriptor();
		CoordDescriptor coord = cdesc.getCoordDescriptor();

		return (int) (BAR_GAP * barsPerSet * sets + (pdesc.getGroupBarGap() *
				barsPerSet) + coord.getXAxisRightGap() +
				coord.getXAxisLeftGap());
	}

	/**
	 * Calculates dimensions of each bar or bar groups based on available
	 * screen width.
	 * @param barsPerSet int number of bars in each group.
	 * @param sets int number of bar groups.
	 * @param desc ChartDescriptor contains bar gap parameters.
	 * @param client Rectangle client area of plot.
	 * @param group boolean determined by the chart renderer, indicates the need
	 * to recalculate BAR_WIDTH incase of a grouped chart
	 *
	 * @return float[] { BAR_GAP, TOTAL_GAP, BAR_WIDTH,
	 * 					GROUP_WIDTH, CLUSTER_WIDTH}
	 */
	public static float[] calculateBarDimensions(int barsPerSet, int sets,
			ChartDescriptor desc, Rectangle client, boolean group) {
		float[] result = new float[5];
		// The plot is cloned because calculateBarGap changes the group bar gap, and the caller's
		// descriptor must not change.
		PlotDescriptor plot = (PlotDescriptor) desc.getPlotDescriptor().clone();

		// Horizontal (inverted) charts lay bars along the height, so the height is used as the
		// screen width.
		int SCREEN_WIDTH = ((invertedCoordClass == null)?
			(invertedCoordClass =
				loadClass("fendato.report.chart.coord.InvertedCoord")): invertedCoordClass)
					.isAssignableFrom(ChartConfig.getCoord(desc.getChartStyle()))?
						client.height : client.width;
		int BAR_GAP = ChartUtil.calculateBarGap(plot);
		int TOTAL_GAP = ChartUtil.calculateTotalGap(BAR_GAP,
				barsPerSet, sets, desc);
		float MAX_WIDTH = plot.getMaxBarWidth();
		// This is integer division: 300 pixels with 20 of gap over 2 sets of 3 bars gives 46, not
		// 46.67. The result is capped at the maximum bar width and is never below 1.
		float BAR_WIDTH = Math.min((SCREEN_WIDTH - TOTAL_GAP) / (Math.max(sets, 1) *
    	                    barsPerSet), MAX_WIDTH);
		BAR_WIDTH = Math.max(BAR_WIDTH, 1.0F);
		float GROUP_WIDTH = (BAR_WIDTH * barsPerSet) + (BAR_GAP * (barsPerSet - 1));
		// In this first pass the cluster is a whole group unless the style stacks. The second pass
		// uses the caller's group flag instead.
		float CLUSTER_WIDTH = Math.max(1, ((barsPerSet > 1) && !ChartConfig
			.isStack(desc.getChartStyle()) ? GROUP_WIDTH : BAR_WIDTH));

		// When the clusters do not fit, the bar gap is recomputed from the space left over, the
		// widths are worked out again, and the result is not checked a second time.
		if ((CLUSTER_WIDTH * sets) > SCREEN_WIDTH) {
			int new_gap;

			ReportLog.print("Chart is too large. Attempting to fit" +
	    	        " by shrinking bar gap.", 3);

			if (barsPerSet > 1) {
				new_gap = (int) Math.floor((double) ((SCREEN_WIDTH / sets) - BAR_WIDTH * barsPerSet) /
	    	            (barsPerSet - 1));
	    	}
	    	else {
				new_gap = (int) Math.floor(((double) (SCREEN_WIDTH - (sets * BAR_WIDTH)) /
	    	            (sets - 1)));
	    	}

	    	BAR_GAP = Math.max(0, new_gap);
	    	TOTAL_GAP = calculateTotalGap(BAR_GAP,
	    	        barsPerSet, sets, desc);
	    	BAR_WIDTH = Math.min((SCREEN_WIDTH - TOTAL_GAP) / (Math.max(sets, 1) *
	    	        barsPerSet), MAX_WIDTH);
	    	BAR_WIDTH = Math.max(BAR_WIDTH, 1.0F);
	    	GROUP_WIDTH = (BAR_WIDTH * barsPerSet) + (BAR_GAP * (barsPerSet - 1));
	    	CLUSTER_WIDTH = Math.max(1.0F, ((barsPerSet > 1) && group ?
	    	                GROUP_WIDTH : BAR_WIDTH));
		}

		result[0] = BAR_GAP;
		result[1] = TOTAL_GAP;
		result[2] = BAR_WIDTH;
		result[3] = GROUP_WIDTH;
		result[4] = CLUSTER_WIDTH;

		return result;
	}

	/**
	 * Returns number of data points in a dataset which will fit in the
	 * allocated screen space.
	 * @param index int index in dataset at which to do calculation.
	 * @param size int number of points in dataset.
	 * @param dimensions float[] cached dimensions for faster access.
	 * @param width float available width.
	 * @see #calculateBarDimensions
	 */
	public static int getVisibleDatapoints(int index, int size,
			float[] dimensions, float width) {
		int displayCount = size;

		// The fit test is n clusters plus n-1 gaps. Otherwise n = (width + gap) / (cluster + gap),
		// so width 100, cluster 20 and gap 5 gives 4.
		if(displayCount * dimensions[4] + (displayCount - 1) * dimensions[0] > width) {
			displayCount = (int) ((width + dimensions[0]) / (dimensions[4] +
				dimensions[0]));
		}

		if(displayCount < size) {
			ReportLog.print("Chart is too wide. Dropping last " +
				(size - displayCount) + " data points to fit.", 3);
		}

		return displayCount;
	}

	/**
	 * Returns number of datasets which share the single x-axis from the dataset
	 * specified by index.
	 * @param index int index of current dataset.
	 * @param lens ChartLens returns data array.
	 * @param cdesc ChartDescriptor for getting series chart style.
	 */
	public static int getDatasetCount(int index, ChartLens lens,
			ChartDescriptor cdesc) {
		int count = 1;

		// Counts the datasets that follow index and have the same style or style 0, stopping at
		// the first that differs.
		while((index + count) < lens.getDatasetCount() &&
				(cdesc.getChartStyle(index + count) == 0 ||
				cdesc.getChartStyle(index + count) ==
				cdesc.getChartStyle(index))) {
			count++;
		}

		return count;
	}

	/**
	 * Brighten up an object if it can be brightenable (only color so far).
	 * @param obj the object to brighten up.
	 * @see #darken(java.lang.Object)
	 */
	public static Object brighten(Object obj) {
		if(obj instanceof Color) {
			Color color = (Color) obj;

			// Each channel is scaled by 1.25 and clamped at 255; alpha is dropped. darken scales
			// by 0.8, so brightening and then darkening a channel that was not clamped returns
			// about the original.
			return new Color((int) Math.min((int) (color.getRed() * 1.25), 255),
					(int) Math.min((int) (color.getGreen() * 1.25), 255),
					(int) Math.min((int) (color.getBlue() * 1.25), 255));
		}

		return obj;
	}

	/**
	 * Darken an object if it can be brightenable (only color so far).
	 * @param obj the object to darken.
	 * @see #brighten(java.lang.Object)
	 */
	public static Object darken(Object obj) {
		if(obj instanceof Color) {
			Color color = (Color) obj;

			return new Color((int) Math.max((int) (color.getRed() * 0.8), 0),
					(int) Math.max((int) (color.getGreen() * 0.8), 0),
					(int) Math.max((int) (color.getBlue() * 0.8), 0));
		}

		return obj;
	}

	/**
	 * Fill in an interior of a rectangle using a interior object (i.e. Image).
	 *
	 * @param graphics destination graphics.
	 * @param bounds the rectangle to fill.
	 * @param interior interior fill object.
	 * @param horizontal true to tile the image vertically in a centered
	 * column, false to tile it horizontally in a centered row.
	 */
	public static void fillRect(Graphics graphics, Rectangle bounds,
			Object interior, boolean horizontal) {
		if (interior instanceof Image) {
			Image image = (Image) interior;

			if (interior instanceof MetaImage) {
				image = ((MetaImage) interior).getImage();
			}

			// The clip is saved because tiling narrows it to bounds; it is put back afterwards.
			Rectangle clip = graphics.getClipBounds();
			graphics.clipRect(bounds.x, bounds.y, bounds.width, bounds.height);
			Common.waitForImage(image);

			int height = image.getHeight(null),
				width = image.getWidth(null);

			// A negative height means the image size is still unknown, so a square tile sized to
			// the bounds is used instead.
			if (height < 0) {
				height = width = bounds.width - 2;
			}

			if (horizontal) {
				int ox = bounds.x + (bounds.width - width) / 2;

				// Vertical tiling starts at the bottom edge and stacks upward, so any partial tile
				// is cut off at the top.
				for (int y = bounds.y + bounds.height;
					y > bounds.y; y -= height)
				{
					graphics.drawImage(image, ox, y - height, null);
				}
			}
			else {
				int oy = bounds.y + (bounds.height - height) / 2;

				for (int x = bounds.x; x < bounds.x + bounds.width;
					x += width)
				{
					graphics.drawImage(image, x, oy, null);
				}
			}

			graphics.setClip(clip);
		}
		else {
			Common.fill(graphics, bounds, interior);
		}
	}

	/**
	 * Constructs a 3D scalar field using inverse squares interpolation method.
	 *
	 * @return Point3d[][] grid of interpolated scalar field.
	 */
	public static Point3d[][] createGrid(ChartLens lens, int nn, int x, int
			y, int z, double xbeg, double zend) {
		Point3d[][] grid3d = new Point3d[nn][nn];
		Point3d[] points3d = new Point3d[lens.getDatasetSize()];
		Point2d[][] grid2d = new Point2d[nn][nn];
		Point2d[] points2d = new Point2d[lens.getDatasetSize()];
		// maxx starts at the smallest positive double, not the most negative value.
		double minx = Double.MAX_VALUE, maxx = Double.MIN_VALUE;

		for(int i = 0; i < lens.getDatasetSize(); i++) {
			double x1 = Util.doubleValue(lens.getData(x, i), 0),
				y1 = Util.doubleValue(lens.getData(y, i), 0),
				z1 = Util.doubleValue(lens.getData(z, i), 0);

			points3d[i] = new Point3d(x1, y1, z1);
			points2d[i] = new Point2d(x1, y1);

			// get max value
			maxx = Math.max(maxx, Math.max(x1, y1));
		}

		// With minx starting at MAX_VALUE, this always leaves minx equal to xbeg.
		minx = Math.min(minx, xbeg);

		double dist, num,
			inc = (Math.max(maxx, zend) - minx) / (double) nn,
			tx = minx, ty;

		// initialize 3d
		for(int row = 0; row < nn; row++, tx += inc) {
			ty = minx;

			for(int col = 0; col < nn; col++, ty += inc) {
				grid2d[row][col] = new Point2d(tx, ty);

				num = Double.MIN_VALUE;
				dist = Double.MIN_VALUE;
				double[] dists = new double[points3d.length],
				weight = new double[points3d.length];
				double total = 0, result = 0;

				for(int i = 0; i < points3d.length; i++) {
					// A grid node that exactly matches a data point takes that point's z; dist =
					// -1 marks the match and skips the weighting.
					if(points3d[i].x == tx && points3d[i].y == ty) {
						dist = -1;
						result = points3d[i].z;
						break;
					}

					dists[i] = points2d[i].distance(grid2d[row][col]);
					num = Math.max(num, dists[i]);
				}

				if(dist != -1) {
					for(int i = 0; i < points3d.length; i++) {
						// The weight falls to 0 for the farthest point (num) and grows as a point
						// gets closer.
						weight[i] = Math.pow((num - dists[i]) / (num * dists[i]), 2);
						total += weight[i];
					}

					for(int i = 0; i < points3d.length; i++) {
						result += points3d[i].z  * weight[i] / total;
					}
				}

				grid3d[row][col] = new Point3d(tx, ty, result);
			}
		}

		return grid3d;
	}

	/**
	 * Fix the exact precision of low-order bits.
	 * @param dvb the primitive double value.
	 */
	public static double fixPrecision(double dvb) {
		// Rebuilds the value from sign, mantissa and exponent as s * m * 2^(e-1075), where 1075 is
		// the bias 1023 plus 52 mantissa bits.
		long dv = Double.doubleToRawLongBits(dvb);

		int s = (((dv >> 63) == 0) ? 1 : -1);
		int e = (int)((dv >> 52) & 0x7ffL);
		long m;

		// subnormal number
		if (e == 0) {
			// Subnormals carry no implicit leading 1; the shift by one makes up for their exponent
			// being 1 rather than 0.
			m = (dv & 0xfffffffffffffL) << 1;
		}
		// normal number
		else {
			m = (dv & 0xfffffffffffffL) | 0x10000000000000L;
		}

		return s * m * Math.pow(2.0, (e - 1075));
	}

	/**
	 * Draw the label of the string on the graphics at the designate
	 * x, y position.
	 * @param g the graphics to draw on.
	 * @param label the string to draw.
	 * @param x the x coord of the string.
	 * @param y the y coord of the string.
	 * @param deg the rotation angle of the string in radians.
	 * @param loc the location of the string.
	 */
	public static void drawLabel(Graphics g, String label,
			double x, double y, double deg, int loc) {
		Graphics2D g2 = createGraphics2D(g);
		AffineTransform trans0 = new AffineTransform();
		FontMetrics fm = g2.getFontMetrics();
		double xp = x, yp = y;

		// horizontal alignment
		if((loc & 4) == 4) {
			xp -= (double) fm.stringWidth(label);
		}
		else if((loc & 2) == 2) {
			xp -= (double) fm.stringWidth(label) / 2.0;
		}

		// vertical alignment relative to the baseline
		if((loc & 8) == 8) {
			yp += (double) fm.getAscent();
		}
		else if((loc & 0x20) == 0x20) {
			yp -= (double) fm.getDescent();
		}
		else if((loc & 0x10) == 0x10) {
			yp += ((double) fm.getHeight() / (double) 2 - (double)
				fm.getDescent());
		}

		trans0.setToTranslation(xp, yp);

		if(deg != 0.0) {
			// The angle is reduced modulo 2π, keeping its sign. The offsets below depend on
			// whether the rotation is positive or negative.
			double tem       = deg % (2 * Math.PI),
				   xangle  = 0.0,
				   yangle  = 0.0;

			if((loc & 4) == 4) {
				if(tem > 0) {
					xp -= fm.getAscent() * Math.abs(Math.cos(tem));
				}

				xangle += fm.stringWidth(label);
			}
			else if((loc & 1) == 1 && tem < 0) {
				xp += fm.getAscent() * Math.abs(Math.cos(tem));
			}

			if((loc & 8) == 8) {
				if(tem > 0) {
					xp -= fm.getAscent() * Math.abs(Math.sin(tem)) / 2.0;
				}

				yp -= (fm.getAscent() - fm.getAscent() * Math.abs(Math.cos(tem)));
			}
			else if((loc & 0x20) == 0x20) {
				if(tem < 0) {
					xp -= fm.getAscent() * Math.abs(Math.sin(tem)) / 2.0;
				}

				yp += (fm.getAscent() - fm.getAscent() * Math.abs(Math.cos(tem)));
			}

			trans0.setToTranslation(xp, yp);
			// Right-aligned text turns around its right end, xangle = text width, so the anchor
			// stays put.
			trans0.rotate(tem, xangle, yangle);
		}

		g2.transform(trans0);
		g2.drawString(label, 0F, 0F);
		// This disposes only the copy made by createGraphics2D, not the caller's graphics.
		g2.dispose();
	}

	/**
	 * Get the Graphics2D for printing.
	 * @param g the specified Graphics can be a print graphics wrapper. If it
	 * is not Graphics2D or a print graphics wrapper, throw RuntimeException.
	 */
	public static Graphics2D getGraphics2D(Graphics g) {
		if(g instanceof Graphics2D) {
			return (Graphics2D) g;
		}
		else {
			try {
				if(g.getClass().getName().equals(
						"sun.awt.windows.WPrintGraphicsWrapper")){
					if (getTarget == null) {
						// The method is looked up once and cached; a later wrapper of the same
						// class reuses it.
						getTarget = g.getClass().getMethod
							("getTarget");
					}
					return (Graphics2D)getTarget.invoke(g);
				}
			}
			catch (Exception ex) {
				ReportLog.print(ex, 4);
			}

			// This is reached for any non-Graphics2D object that is not the print wrapper, and
			// also when reflection fails.
			throw new RuntimeException("Chart requires Graphics2D to render: " +
							g);
		}
	}

	/**
	 * Create the Graphics2D for printing.
	 * @param g the specified Graphics can be a print graphics wrapper.
	 * If it is not Graphics2D or a print graphics wrapper, throw RuntimeException.
	 */
	public static Graphics2D createGraphics2D(Graphics g) {
		// Works on a copy so that transforms applied by the caller do not leak back into the
		// original graphics.
		return getGraphics2D(g.create());
	}

	static Class loadClass(String coordClass) {
		try {
			return Class.forName(coordClass);
		}catch(ClassNotFoundException ex1) {
			// A missing coordinate class is turned into an Error, so callers do not need to catch
			// it.
			throw new NoClassDefFoundError(ex1.getMessage());
		}
	}
}
