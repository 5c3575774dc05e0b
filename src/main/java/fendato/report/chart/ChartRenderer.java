package fendato.report.chart;

import fendato.report.ChartElement;
import fendato.report.ChartLens;
import fendato.report.Common;
import fendato.report.ReportLog;
import fendato.report.chart.internal.ChartUtil;
import fendato.report.chart.internal.ShapeContainer;
import fendato.util.Tool;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.text.Format;

/**
 * An abstract class for all chart renderers.
 */
public abstract class ChartRenderer {
	/**
	 * Get the bounds.
	 * @return chart bounds in pixels.
	 */
	public final Rectangle getBounds() {
		return bounds;
	}

	/**
	 * Set the bounds.
	 * @param bounds chart bounds in pixels.
	 */
	public final void setBounds(Rectangle bounds) {
		this.bounds = bounds;
	}

	/**
	 * Get the chart lens.
	 */
    protected final ChartLens getChartLens() {
		return lens;
	}

	/**
	 * Set the chart lens.
	 */
    protected final void setChartLens(ChartLens lens) {
		this.lens = lens;
	}

	/**
	 * Get the chart element.
	 */
    protected final ChartElement getChartElement() {
		return element;
    }

	/**
	 * Set the chart element.
	 */
    protected final void setChartElement(ChartElement element) {
		this.element = element;
	}

	/**
	 * Get the chart descriptor.
	 */
    protected final ChartDescriptor getChartDescriptor() {
		return descriptor;
	}

	/**
	 * Set the chart descriptor.
	 */
    protected final void setChartDescriptor(ChartDescriptor descriptor) {
		this.descriptor = descriptor;
	}

	/**
	 * Get the coordinator translator.
	 */
    public final CoordTranslator getCoordTranslator() {
		return translator;
	}

	/**
	 * Set the coordinator translator.
	 */
    public final void setCoordTranslator(CoordTranslator translator) {
		this.translator = translator;
	}

	/**
	 * Paint the chart into the graphics.
	 *
	 * @param g paint on.
	 */
    public abstract int paint(Graphics g, int maxH);

	/**
	 * Show the item value on chart.
	 */
    protected void showValue(Graphics g, String val, float x, float y) {
		Rectangle clip = g.getClipBounds();
	    FontMetrics fm = Common.getFontMetrics(g.getFont());

		// Without a clip there is no area to keep the text inside, so it is drawn at the given
		// point unchanged.
		if(clip == null) {
			Common.drawString(g, val, x, y);
			return;
		}

		// The clip is widened to start at the origin. The text may then run left of or above the
		// old clip, but it is still cut at the old clip's right and bottom edges.
		Rectangle bounds = new Rectangle(0, 0, clip.x + clip.width,
							   clip.y + clip.height);
		g.setClip(bounds);
		float valWidth = Common.stringWidth(val, g.getFont(), fm);
		float minx = Math.max(x, bounds.x);
		// y is the text baseline, so raising it to at least the ascent keeps the tops of the
		// glyphs inside the bounds.
		float miny = Math.max(y, bounds.y + fm.getAscent());
		// Example: a clip of (10, 10, 100, 50) gives bounds 110 wide, so a 30-wide label at x 95
		// moves to x 80. When a label is wider than the bounds, this right-edge clamp wins and x
		// can drop below 0.
		float vx = Math.min(minx, bounds.x + bounds.width - valWidth);

		Common.drawString(g, val, vx, miny);
		// The caller's clip is restored so that later painting does not use the widened one.
		g.setClip(clip);
	}

    /**
     * Get label of a value.
     */
    protected String getValueLabel(Number value) {
        // A null value gives an empty label.
        if(value == null) {
            return "";
        }

        // A value format on the plot descriptor takes precedence over precision. The descriptor
        // must be set before this is called.
        Format fmt = descriptor.getPlotDescriptor().getValueFormat();

        if(fmt != null) {
            return fmt.format(value);
        }

        // Precision is applied only when greater than 0. A value of 0 or less uses the default
        // conversion.
        if(descriptor.getCoordDescriptor().getPrecision() > 0) {
            return Tool.toString(value,
                descriptor.getCoordDescriptor().getPrecision());
        }
        else {
            return Tool.toString(value);
        }
    }

	/**
	 * Get the appropiate dataset count for the current chart & chart type.
	 * @param chartType chart type.
	 */
    protected int getDatasetCount(int chartType) {
		return ChartUtil.getDatasetCount(chartType, getChartLens(),
										 getChartDescriptor());
	}

	/**
	 * Set the shape container.
	 */
    public final void setShapeContainer(ShapeContainer shapes) {
        this.shapes = shapes;
    }

	/**
	 * Get the shape container.
	 */
    public final ShapeContainer getShapeContainer() {
        return shapes;
    }

    /**
     * Set the origin of y axis.
     */
    public void setYOrigin(int yorigin) {
       this.yOrigin = yorigin;
    }

    /**
     * Get the origin of y axis.
     */
    public int getYOrigin() {
       return yOrigin;
    }

	/**
	 * Paint trendlines.
	 * @param g graphics to paint the trendline.
	 * @param chartType index of the first dataset.
	 * @param count number of datasets.
	 * @param dim width of a bar.
	 */
	protected final void paintTrendlines(Graphics g, int chartType,
                                         int count, int dim)
	{
		// chartType is used as the first dataset index, so datasets chartType through chartType +
		// count - 1 are visited.
		for(int i = chartType; i < chartType + count; i++) {
			int trendlineType = descriptor.getPlotDescriptor().getTrendline(i);

			// A trendline type of 0 means the dataset has no trendline.
			if(trendlineType == 0) {
				continue;
			}

			Trendline trendline = null;

			try {
				trendline = (Trendline) ChartConfig
					.getTrendline(trendlineType).newInstance();
			}
			catch(Exception ex) {
				// A trendline that cannot be created is logged and skipped, and the remaining
				// datasets are still painted.
				ReportLog.print(ex, 4);
				continue;
			}

			// A negative first secondary index means there is no secondary axis. Otherwise every
			// dataset at or after that index is drawn against the secondary axis.
			boolean aux = descriptor.getCoordDescriptor()
				.getFirstDatasetOfSecondaryAxis() >= 0 &&
				i >= getChartDescriptor().getCoordDescriptor()
				.getFirstDatasetOfSecondaryAxis();

			trendline.setChartLens(lens);
			trendline.setCoordTranslator(translator);
			// Drawing on a copy of the graphics keeps the clip and color changes away from the
			// caller. The copy is disposed after each dataset.
			Graphics g2 = g.create();
			g2.setClip(getBounds());
			Color color = (Color) descriptor.getPlotDescriptor().getColor(i);
			g2.setColor(color);
			trendline.paint(g2, dim, i, aux, ChartUtil.isInverted(descriptor));
			g2.dispose();
		}
	}

    protected ChartDescriptor descriptor = null;
	private Rectangle bounds = null;
	private ChartLens lens = null;
	private ChartElement element = null;
	private CoordTranslator translator = null;
	private ShapeContainer shapes = null;
    private int yOrigin;
}
