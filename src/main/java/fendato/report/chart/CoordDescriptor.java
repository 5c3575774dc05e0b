package fendato.report.chart;

import fendato.report.ReportLog;

import java.io.Serializable;
import java.text.Format;

/**
 * Descriptor for the coordinator properties.
 */
public class CoordDescriptor implements Cloneable, Serializable {
	/**
	 * Get the line style of Axis lines.
	 * @return axis line style.
	 */
	public int getAxisLineStyle() {
		return axisLineStyle;
	}

	/**
	 * Set the line style of Axis lines.
	 * @param style axis line style.
	 */
	public void setAxisLineStyle(int style) {
		// The style is stored as given, with no check against any set of known styles.
		this.axisLineStyle = style;
	}

	/**
	 * Get the index of the first dataset of the secondary y-axis.
	 * @return index of the first dataset of the secondary axis.
	 */
	public int getFirstDatasetOfSecondaryAxis() {
		return firstDatasetOfSecondaryAxis;
	}

	/**
	 * Set the index of the first dataset of the secondary y-axis.
	 */
	public void setFirstDatasetOfSecondaryAxis(int firstDatasetOfSecondaryAxis) {
		// Any int is accepted. A value of -1 or any other negative value means there is no
		// secondary axis.
		this.firstDatasetOfSecondaryAxis = firstDatasetOfSecondaryAxis;
	}

	/**
	 * Get value increment between tick marks.
	 */
	public Number getIncrement() {
		return increment;
	}

	/**
	 * Set value increment between tick marks.
	 */
	public void setIncrement(Number increment) {
		// Increments are stored as given. Zero, negative or null values are not rejected here.
		this.increment = increment;
	}

    /**
     * Determine if logarithmic x axis.
     */
	public boolean isLogarithmicXScale() {
		return logarithmicXScale;
	}

    /**
     * Set logarithmic x axis.
     */
	public void setLogarithmicXScale(boolean logarithmicXScale) {
		this.logarithmicXScale = logarithmicXScale;
	}

    /**
     * Determine if logarithmic y axis.
     */
	public boolean isLogarithmicYScale() {
		return logarithmicYScale;
	}

    /**
     * Set logarithmic y axis.
     */
	public void setLogarithmicYScale(boolean logarithmicYScale) {
		this.logarithmicYScale = logarithmicYScale;
	}

    /**
     * Determine if logarithmic z axis.
     */
	public boolean isLogarithmicZScale() {
		return logarithmicZScale;
	}

    /**
     * Set logarithmic z axis.
     */
	public void setLogarithmicZScale(boolean logarithmicZScale) {
		this.logarithmicZScale = logarithmicZScale;
	}

    /**
     * Get the maximum value of the y axis.
     */
	public Number getMaximum() {
		return maximum;
	}

    /**
     * Set the maximum value of the y axis.
     */
	public void setMaximum(Number maximum) {
		// Maximum and minimum are set independently, and their order is not checked here.
		this.maximum = maximum;
	}

    /**
     * Get the minimum value of the y axis.
     */
	public Number getMinimum() {
		return minimum;
	}

    /**
     * Set the minimum value of the y axis.
     */
	public void setMinimum(Number minimum) {
		this.minimum = minimum;
	}

    /**
     * Get the minor incremental value of the y axis.
     */
	public Number getMinorIncrement() {
		return minorIncrement;
	}

    /**
     * Set the minor incremental value of the y axis.
     */
	public void setMinorIncrement(Number incr) {
		this.minorIncrement = incr;
	}

    /**
     * Get precision.
     */
	public int getPrecision() {
        return precision;
    }

    /**
     * Set precision.
     */
	public void setPrecision(int precision) {
        // Any int is accepted. Only values above 0 change how ChartRenderer formats value labels.
        this.precision = precision;
    }

	/**
	 * Get value increment for secondary y-axis.
	 * @return value increment for secondary y-axis.
	 */
	public Number getSecondaryIncrement() {
		return secondaryIncrement;
	}

	/**
	 * Set value increment for secondary y-axis.
	 */
	public void setSecondaryIncrement(Number secondaryIncrement) {
		this.secondaryIncrement = secondaryIncrement;
	}

	/**
	 * Determine if logarithmic secondary y axis.
	 */
	public boolean isSecondaryLogarithmicYScale() {
		return secondaryLogarithmicYScale;
	}

	/**
	 * Set logarithmic secondary y axis.
	 */
	public void setSecondaryLogarithmicYScale(boolean secondaryLogarithmicYScale) {
		this.secondaryLogarithmicYScale = secondaryLogarithmicYScale;
	}

	/**
	 * Get the maximum value for secondary y-axis.
	 * @return maximum value for secondary y-axis.
	 */
	public Number getSecondaryMaximum() {
		return secondaryMaximum;
	}

	/**
	 * Set the maximum value for secondary y-axis.
	 */
	public void setSecondaryMaximum(Number secondaryMaximum) {
		// The secondary bounds are stored independently of the primary ones, and their order is
		// not checked.
		this.secondaryMaximum = secondaryMaximum;
	}

	/**
	 * Get the minimum value for secondary y-axis.
	 * @return minimum value for secondary y-axis.
	 */
	public Number getSecondaryMinimum() {
		return secondaryMinimum;
	}

	/**
	 * Set the minimum value for secondary y-axis.
	 */
	public void setSecondaryMinimum(Number secondaryMinimum) {
		this.secondaryMinimum = secondaryMinimum;
	}

	/**
	 * Get the minor incremental value for secondary y-axis.
	 * @return minor incremental value for secondary y-axis.
	 */
	public Number getSecondaryMinorIncrement() {
		return secondaryMinorIncrement;
	}

	/**
	 * Set the minor incremental value for secondary y-axis.
	 */
	public void setSecondaryMinorIncrement(Number secondaryMinorIncrement) {
		this.secondaryMinorIncrement = secondaryMinorIncrement;
	}

	/**
	 * Get value format for secondary y-axis.
	 * @return value format for secondary y-axis.
	 */
	public Format getSecondaryYAxisFormat() {
		return secondaryYAxisFormat;
	}

	/**
	 * Set value format for secondary y-axis.
	 */
	public void setSecondaryYAxisFormat(Format secondaryYAxisFormat) {
		// The Format is kept by reference, and a clone shares it.
		this.secondaryYAxisFormat = secondaryYAxisFormat;
	}

	/**
	 * Test if ticks for secondary y-axis is visible.
	 * @return <tt>true</tt> if visible, <tt>false</tt> otherwise.
	 */
	public boolean isSecondaryYAxisTick() {
		return secondaryYAxisTick;
	}

	/**
	 * Set the visible state of ticks for secondary y-axis.
	 * @param secondaryYAxisTick <tt>true</tt> if visible, <tt>false</tt>
	 * otherwise.
	 */
	public void setSecondaryYAxisTick(boolean secondaryYAxisTick) {
		this.secondaryYAxisTick = secondaryYAxisTick;
	}

	/**
	 * Get the rotation degree of y labels on secondary y axis.
	 * @return rotation degree of y labels.
	 */
	public double getSecondaryYLabelRotation() {
		// Rotations are plain doubles with no range check. All axes start at 0.
		return secondaryYLabelRotation;
	}

	/**
	 * Set the rotation degree of y labels on secondary y axis.
	 * @param secondaryYLabelRotation rotation degree of y labels.
	 */
	public void setSecondaryYLabelRotation(double secondaryYLabelRotation) {
		this.secondaryYLabelRotation = secondaryYLabelRotation;
	}

	/**
	 * Get the value of the x axis intersecting the y axis.
	 * @return value of the x axis intersecting the y axis.
	 */
	public Number getXAxisAt() {
		return xAxisAt;
	}

	/**
	 * Set the value of the x axis intersecting the y axis.
	 */
	public void setXAxisAt(Number xAxis) {
		this.xAxisAt = xAxis;
	}

	/**
	 * Get value format for x-axis.
	 * @return value format for x-axis.
	 */
	public Format getXAxisFormat() {
		return xAxisFormat;
	}

	/**
	 * Set value format for x-axis.
	 * @param xAxisFormat value format for x-axis.
	 */
	public void setXAxisFormat(Format xAxisFormat) {
		this.xAxisFormat = xAxisFormat;
	}

	/**
	 * Get the value of the y axis intersecting the x axis.
	 * @return value of the y axis intersecting the x axis.
	 */
	public Number getXAxisLabelAt() {
		return xAxisLabelAt;
	}

	/**
	 * Set the value of the y axis intersecting the x axis.
	 */
	public void setXAxisLabelAt(Number yAxis) {
		this.xAxisLabelAt = yAxis;
	}

	/**
	 * Test if x-axis labels are placed at the bottom of the plot.
	 * @return <tt>true</tt> if bottom, <tt>false</tt> otherwise.
	 */
	public boolean isXAxisLabelBottom() {
		return xAxisLabelBottom;
	}

	/**
	 * Set x-axis labels placed at the bottom of the plot.
	 * @param xAxisLabelBottom <tt>true</tt> if bottom, <tt>false</tt> otherwise.
	 */
	public void setXAxisLabelBottom(boolean xAxisLabelBottom) {
		this.xAxisLabelBottom = xAxisLabelBottom;
	}

    /**
     * Get gap size at left of x axis.
     */
    public float getXAxisLeftGap() {
        return xAxisLeftGap;
    }

    /**
     * Set gap size at left of x axis.
     */
    public void setXAxisLeftGap(float gap) {
        // Gaps are floats stored as given, with no check for negative values.
        this.xAxisLeftGap = gap;
    }

    /**
     * Get gap size at right of x axis.
     */
    public float getXAxisRightGap() {
        return xAxisRightGap;
    }

    /**
     * Set gap size at right of x axis.
     */
    public void setXAxisRightGap(float gap) {
        this.xAxisRightGap = gap;
    }

	/**
	 * Test if ticks for x-axis is visible.
	 * @return <tt>true</tt> if visible, <tt>false</tt> otherwise.
	 */
	public boolean isXAxisTick() {
		return xAxisTick;
	}

	/**
	 * Set the visible state of ticks for x-axis.
	 * @param xAxisTick <tt>true</tt> if visible, <tt>false</tt> otherwise.
	 */
	public void setXAxisTick(boolean xAxisTick) {
		this.xAxisTick = xAxisTick;
	}

	/**
	 * Get value increment for x-axis.
	 * @return value increment for x-axis.
	 */
	public Number getXIncrement() {
		return xIncrement;
	}

    /**
     * Set value increment for x-axis.
     */
	public void setXIncrement(Number xIncrement) {
		this.xIncrement = xIncrement;
	}

	/**
	 * Get the rotation degree of x labels.
	 * @return rotation degree of x labels.
	 */
	public double getXLabelRotation() {
		return xLabelRotation;
	}

	/**
	 * Set the rotation degree of x labels.
	 * @param xLabelRotation rotation degree of x labels.
	 */
	public void setXLabelRotation(double xLabelRotation) {
		this.xLabelRotation = xLabelRotation;
	}

	/**
	 * Get the maximum value for x-axis.
	 * @return maximum value for x-axis.
	 */
	public Number getXMaximum() {
		return xMaximum;
	}

	/**
	 * Set the maximum value for x-axis.
	 */
	public void setXMaximum(Number xMaximum) {
		this.xMaximum = xMaximum;
	}

	/**
	 * Get the minimum value for x-axis.
	 * @return minimum value for x-axis.
	 */
	public Number getXMinimum() {
		return xMinimum;
	}

	/**
	 * Set the minimum value for x-axis.
	 */
	public void setXMinimum(Number xMinimum) {
		this.xMinimum = xMinimum;
	}

	/**
	 * Get the minor incremental value for x-axis.
	 * @return minor incremental value for x-axis.
	 */
	public Number getXMinorIncrement() {
		return xMinorIncrement;
	}

	/**
	 * Set the minor incremental value for x-axis.
	 */
	public void setXMinorIncrement(Number xMinorIncrement) {
		this.xMinorIncrement = xMinorIncrement;
	}

	/**
	 * Get value format for y-axis.
	 */
	public Format getYAxisFormat() {
		return yAxisFormat;
	}

	/**
	 * Set value format for y-axis.
	 */
	public void setYAxisFormat(Format yAxisFormat) {
		this.yAxisFormat = yAxisFormat;
	}

	/**
	 * Get the value of the x axis intersecting the y axis.
	 * @return value of the x axis intersecting the y axis.
	 */
	public Number getYAxisLabelAt() {
		return yAxisLabelAt;
	}

	/**
	 * Set the value of the x axis intersecting the y axis.
	 */
	public void setYAxisLabelAt(Number xAxis) {
		this.yAxisLabelAt = xAxis;
	}

	/**
	 * Test if ticks for y-axis is visible.
	 * @return <tt>true</tt> if visible, <tt>false</tt> otherwise.
	 */
	public boolean isYAxisTick() {
		return yAxisTick;
	}

	/**
	 * Set the visible state of ticks for y-axis.
	 * @param yAxisTick <tt>true</tt> if visible, <tt>false</tt> otherwise.
	 */
	public void setYAxisTick(boolean yAxisTick) {
		this.yAxisTick = yAxisTick;
	}

	/**
	 * Get the rotation degree of y labels.
	 * @return rotation degree of y labels.
	 */
	public double getYLabelRotation() {
		return yLabelRotation;
	}

	/**
	 * Set the rotation degree of y labels.
	 * @param yLabelRotation rotation degree of y labels.
	 */
	public void setYLabelRotation(double yLabelRotation) {
		this.yLabelRotation = yLabelRotation;
	}

	/**
	 * Get value format for z-axis.
	 * @return value format for z-axis.
	 */
	public Format getZAxisFormat() {
		return zAxisFormat;
	}

	/**
	 * Set value format for z-axis.
	 */
	public void setZAxisFormat(Format zAxisFormat) {
		this.zAxisFormat = zAxisFormat;
	}

	/**
	 * Test if ticks for z-axis is visible.
	 * @return <tt>true</tt> if visible, <tt>false</tt> otherwise.
	 */
	public boolean isZAxisTick() {
		return zAxisTick;
	}

	/**
	 * Set the visible state of ticks for z-axis.
	 * @param zAxisTick <tt>true</tt> if visible, <tt>false</tt> otherwise.
	 */
	public void setZAxisTick(boolean zAxisTick) {
		this.zAxisTick = zAxisTick;
	}

	/**
	 * Get value increment for z-axis.
	 * @return value increment for z-axis.
	 */
	public Number getZIncrement() {
		return zIncrement;
	}

	/**
	 * Set value increment for z-axis.
	 */
	public void setZIncrement(Number zIncrement) {
		this.zIncrement = zIncrement;
	}

	/**
	 * Get the rotation degree of z labels.
	 * @return rotation degree of z labels.
	 */
	public double getZLabelRotation() {
		return zLabelRotation;
	}

	/**
	 * Set the rotation degree of z labels.
	 * @param zLabelRotation rotation degree of z labels.
	 */
	public void setZLabelRotation(double zLabelRotation) {
		this.zLabelRotation = zLabelRotation;
	}

	/**
	 * Get the maximum value of the z axis.
	 * @return maximum value of the z axis.
	 */
	public Number getZMaximum() {
		return zMaximum;
	}

	/**
	 * Set the maximum value of the z axis.
	 */
	public void setZMaximum(Number zMaximum) {
		this.zMaximum = zMaximum;
	}

	/**
	 * Get the minimum value of the z axis.
	 * @return minimum value of the z axis.
	 */
	public Number getZMinimum() {
		return zMinimum;
	}

	/**
	 * Set the minimum value of the z axis.
	 */
	public void setZMinimum(Number zMinimum) {
		this.zMinimum = zMinimum;
	}

	/**
	 * Get the minor incremental value of the z axis.
	 * @return minor incremental value of the z axis.
	 */
	public Number getZMinorIncrement() {
		return zMinorIncrement;
	}

	/**
	 * Set the minor incremental value of the z axis.
	 */
	public void setZMinorIncrement(Number zMinorIncrement) {
		this.zMinorIncrement = zMinorIncrement;
	}

    /**
     * Check whether to hide x labels.
     * @return <tt>true</tt> if hide labels, <tt>false</tt> otherwise.
     */
    public boolean isHideXLabels() {
        return hideXLabels;
    }

    /**
     * Set hiding the x labels.
     * @param hide <tt>true</tt> if hide, <tt>false</tt> otherwise.
     */
    public void setHideXLabels(boolean hide) {
        // Setting this does not change hideOverlappedXLabels. Each flag is read separately.
        this.hideXLabels = hide;
    }

    /**
     * Check whether hide overlapped x labels.
     * @return <tt>true</tt> if hide, <tt>false</tt> otherwise.
     */
    public boolean isHideOverlappedXLabels() {
        return hideOverlappedXLabels;
    }

    /**
     * Set whether to hide overlapped x labels.
     * @param hide <tt>true</tt> if hide, <tt>false</tt> otherwise.
     */
    public void setHideOverlappedXLabels(boolean hide) {
        this.hideOverlappedXLabels = hide;
    }

	/**
	 * Clone this descriptor.
	 */
	public Object clone() {
		try {
			// The copy is shallow. Number and Format references are shared with the original, so
			// changing a shared Format object through one descriptor also changes it in the other.
			// Give the clone its own Format instance if it must format differently.
			return super.clone();
		}
		catch(Exception e) {
			// The class implements Cloneable, so this branch is not expected to run. If it does,
			// the caller gets null, not an exception.
			ReportLog.print(e, 4);
			return null;
		}
	}

	/**
	 * These initial values are what a new descriptor reports until a setter is called. All field
	 * types are primitives, Number or Format, and each of these can be serialized.
	 */
	private int axisLineStyle = 4097;
	/**
	 * -1 means no dataset uses the secondary axis. ChartRenderer.paintTrendlines treats any
	 * negative value this way, and treats every dataset at or above a non-negative index as
	 * secondary.
	 */
	private int firstDatasetOfSecondaryAxis = -1;
	/**
	 * Every Number bound, increment and position starts as null, so callers must handle null from
	 * the getters.
	 */
	private Number increment = null;
	private boolean logarithmicXScale = false;
	private boolean logarithmicYScale = false;
	private boolean logarithmicZScale = false;
	private Number maximum = null;
	private Number minimum = null;
	private Number minorIncrement = null;
	/**
	 * ChartRenderer.getValueLabel uses precision only when it is above 0 and no value format is
	 * set on the plot descriptor. With the default of 0 it uses the default conversion.
	 */
	private int precision = 0;
	private Number secondaryIncrement = null;
	private boolean secondaryLogarithmicYScale = false;
	private Number secondaryMaximum = null;
	private Number secondaryMinimum = null;
	private Number secondaryMinorIncrement = null;
	private Format secondaryYAxisFormat = null;
	/**
	 * Ticks on all axes start visible.
	 */
	private boolean secondaryYAxisTick = true;
	private double secondaryYLabelRotation = 0;
	private Number xAxisAt = null;
	private Format xAxisFormat = null;
	private Number xAxisLabelAt = null;
	/**
	 * X-axis labels start at the bottom of the plot.
	 */
	private boolean xAxisLabelBottom = true;
	/**
	 * The gaps differ by side: 2.0 on the left and 0.0 on the right.
	 */
	private float xAxisLeftGap = 2.0F;
	private float xAxisRightGap = 0.0F;
	private boolean xAxisTick = true;
	private Number xIncrement = null;
	private double xLabelRotation = 0;
	private Number xMaximum = null;
	private Number xMinimum = null;
	private Number xMinorIncrement = null;
	private Format yAxisFormat = null;
	private Number yAxisLabelAt = null;
	private boolean yAxisTick = true;
	private double yLabelRotation = 0;
	private Format zAxisFormat = null;
	private boolean zAxisTick = true;
	private Number zIncrement = null;
	private double zLabelRotation = 0;
	private Number zMaximum = null;
	private Number zMinimum = null;
	private Number zMinorIncrement = null;
    /**
     * hideXLabels and hideOverlappedXLabels are independent flags. Overlap hiding starts on, while
     * hiding all x labels starts off.
     */
    private boolean hideXLabels = false;
    private boolean hideOverlappedXLabels = true;
}
