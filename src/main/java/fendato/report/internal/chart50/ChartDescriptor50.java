/*
 * Exposes chart settings as flat get/set pairs over one wrapped ChartDescriptor, with no state of
 * its own beyond that reference. Each accessor forwards to one of three targets. The descriptor's
 * plot descriptor holds series drawing settings: lines, points, bars, pies and value labels. Its
 * coordinate descriptor holds axis settings: formats, ranges, scales, ticks, and label rotation
 * and placement. The descriptor itself holds titles, legend and background image. Every call reads
 * or writes that shared descriptor, so changes made here are seen by any other holder of the same
 * object, and values set elsewhere show up here.
 */
package fendato.report.internal.chart50;

import fendato.report.chart.ChartDescriptor;

import java.awt.Color;
import java.awt.Image;
import java.text.Format;

public class ChartDescriptor50 {
	/**
	 * Sole state of the wrapper. Every accessor dereferences it, so a null passed to the
	 * constructor surfaces as a NullPointerException on the first forwarding call, not at
	 * construction.
	 */
	private ChartDescriptor descriptor;

	/**
	 * Keeps the reference as given, without copying it, so the caller and this wrapper read and
	 * change the same descriptor.
	 */
	public ChartDescriptor50(ChartDescriptor desc) {
		descriptor = desc;
	}

	/**
	 * Returns the same instance that was handed to the constructor, so callers can reach settings
	 * that have no pass-through here.
	 */
	public ChartDescriptor getChartDescriptor() {
		return descriptor;
	}

	/**
	 * The value format is kept apart from the axis formats: it lives on the plot descriptor, while
	 * the Y, secondary Y and X axis formats all live on the coordinate descriptor.
	 */
	public void setValueFormat(Format val) {
		descriptor.getPlotDescriptor().setValueFormat(val);
	}

	public Format getValueFormat() {
		return descriptor.getPlotDescriptor().getValueFormat();
	}

	public void setSecondaryYAxisFormat(Format val) {
		descriptor.getCoordDescriptor().setSecondaryYAxisFormat(val);
	}

	public Format getSecondaryYAxisFormat() {
		return descriptor.getCoordDescriptor().getSecondaryYAxisFormat();
	}

	public void setYAxisFormat(Format val) {
		descriptor.getCoordDescriptor().setYAxisFormat(val);
	}

	public Format getYAxisFormat() {
		return descriptor.getCoordDescriptor().getYAxisFormat();
	}

	/**
	 * The index picks which entry the width applies to. Any range check on that index is left to
	 * the plot descriptor, since nothing is validated here.
	 */
	public void setLineWidth(int index, float w) {
		descriptor.getPlotDescriptor().setLineWidth(index, w);
	}

	public float getLineWidth(int index) {
		return descriptor.getPlotDescriptor().getLineWidth(index);
	}

	/**
	 * Follows the same index rule as the line width, and the int style is passed through
	 * unchanged.
	 */
	public void setLineStyle(int index, int is) {
		descriptor.getPlotDescriptor().setLineStyle(index, is);
	}

	public int getLineStyle(int index) {
		return descriptor.getPlotDescriptor().getLineStyle(index);
	}

	/**
	 * Point size is one value for the whole plot, unlike point style just below, which is set per
	 * index.
	 */
	public void setPointSize(float s) {
		descriptor.getPlotDescriptor().setPointSize(s);
	}

	public float getPointSize() {
		return descriptor.getPlotDescriptor().getPointSize();
	}

	public void setPointStyle(int index, int style) {
		descriptor.getPlotDescriptor().setPointStyle(index, style);
	}

	public int getPointStyle(int index) {
		return descriptor.getPlotDescriptor().getPointStyle(index);
	}

	/**
	 * Rotations are plain doubles forwarded as they are, with no unit conversion or clamping in
	 * this class.
	 */
	public void setXLabelRotation(double is) {
		descriptor.getCoordDescriptor().setXLabelRotation(is);
	}

	public double getXLabelRotation() {
		return descriptor.getCoordDescriptor().getXLabelRotation();
	}

	public void setYLabelRotation(double is) {
		descriptor.getCoordDescriptor().setYLabelRotation(is);
	}

	public double getYLabelRotation() {
		return descriptor.getCoordDescriptor().getYLabelRotation();
	}

	public void setSecondaryYLabelRotation(double is) {
		descriptor.getCoordDescriptor().setSecondaryYLabelRotation(is);
	}

	public double getSecondaryYLabelRotation() {
		return descriptor.getCoordDescriptor().getSecondaryYLabelRotation();
	}

	/**
	 * The bar settings here all go to the plot descriptor: the border flag, the maximum width, and
	 * the group gap further down.
	 */
	public void setBarBorder(boolean b) {
		descriptor.getPlotDescriptor().setBarBorder(b);
	}

	public boolean isBarBorder() {
		return descriptor.getPlotDescriptor().isBarBorder();
	}

	public void setMaxBarWidth(int width) {
		descriptor.getPlotDescriptor().setMaxBarWidth(width);
	}

	public int getMaxBarWidth() {
		return descriptor.getPlotDescriptor().getMaxBarWidth();
	}

	/**
	 * Forwarded unchanged to the coordinate descriptor, which holds every secondary-axis setting
	 * in this class except the secondary Y title and its title rotation. Those two sit on the
	 * top-level descriptor.
	 */
	public void setFirstDatasetOfSecondaryAxis(int n) {
		descriptor.getCoordDescriptor().setFirstDatasetOfSecondaryAxis(n);
	}

	public int getFirstDatasetOfSecondaryAxis() {
		return descriptor.getCoordDescriptor().getFirstDatasetOfSecondaryAxis();
	}

	/**
	 * Vertical grid style is a plot setting, while the axis line style just below is a coordinate
	 * setting.
	 */
	public int getVerticalGridStyle() {
		return descriptor.getPlotDescriptor().getVerticalGridStyle();
	}

	public void setVerticalGridStyle(int is) {
		descriptor.getPlotDescriptor().setVerticalGridStyle(is);
	}

	public int getAxisLineStyle() {
		return descriptor.getCoordDescriptor().getAxisLineStyle();
	}

	public void setAxisLineStyle(int is) {
		descriptor.getCoordDescriptor().setAxisLineStyle(is);
	}

	public boolean isLogarithmicYScale() {
		return descriptor.getCoordDescriptor().isLogarithmicYScale();
	}

	public void setLogarithmicYScale(boolean b) {
		descriptor.getCoordDescriptor().setLogarithmicYScale(b);
	}

	public boolean isSecondaryLogarithmicYScale() {
		return descriptor.getCoordDescriptor().isSecondaryLogarithmicYScale();
	}

	public void setSecondaryLogarithmicYScale(boolean b) {
		descriptor.getCoordDescriptor().setSecondaryLogarithmicYScale(b);
	}

	/**
	 * These take Number rather than a primitive, so any Number subtype, or null, reaches the
	 * coordinate descriptor unchanged. How null is treated is decided there.
	 */
	public Number getSecondaryMaximum() {
		return descriptor.getCoordDescriptor().getSecondaryMaximum();
	}

	public void setSecondaryMaximum(Number val) {
		descriptor.getCoordDescriptor().setSecondaryMaximum(val);
	}

	public Number getSecondaryMinimum() {
		return descriptor.getCoordDescriptor().getSecondaryMinimum();
	}

	public void setSecondaryMinimum(Number val) {
		descriptor.getCoordDescriptor().setSecondaryMinimum(val);
	}

	public Number getSecondaryIncrement() {
		return descriptor.getCoordDescriptor().getSecondaryIncrement();
	}

	public void setSecondaryIncrement(Number val) {
		descriptor.getCoordDescriptor().setSecondaryIncrement(val);
	}

	public Number getSecondaryMinorIncrement() {
		return descriptor.getCoordDescriptor().getSecondaryMinorIncrement();
	}

	public void setSecondaryMinorIncrement(Number val) {
		descriptor.getCoordDescriptor().setSecondaryMinorIncrement(val);
	}

	/**
	 * Unlike the other secondary-axis values, the title is read and written on the descriptor
	 * itself rather than on its coordinate descriptor.
	 */
	public String getSecondaryYTitle() {
		return descriptor.getSecondaryYTitle();
	}

	public void setSecondaryYTitle(String title) {
		descriptor.setSecondaryYTitle(title);
	}

	/**
	 * The X range settings mirror the secondary Y ones: maximum, minimum, and major and minor
	 * increment, all on the coordinate descriptor.
	 */
	public Number getXMaximum() {
		return descriptor.getCoordDescriptor().getXMaximum();
	}

	public void setXMaximum(Number val) {
		descriptor.getCoordDescriptor().setXMaximum(val);
	}

	public Number getXMinimum() {
		return descriptor.getCoordDescriptor().getXMinimum();
	}

	public void setXMinimum(Number val) {
		descriptor.getCoordDescriptor().setXMinimum(val);
	}

	public Number getXIncrement() {
		return descriptor.getCoordDescriptor().getXIncrement();
	}

	public void setXIncrement(Number val) {
		descriptor.getCoordDescriptor().setXIncrement(val);
	}

	public Number getXMinorIncrement() {
		return descriptor.getCoordDescriptor().getXMinorIncrement();
	}

	public void setXMinorIncrement(Number val) {
		descriptor.getCoordDescriptor().setXMinorIncrement(val);
	}

	public boolean isLogarithmicXScale() {
		return descriptor.getCoordDescriptor().isLogarithmicXScale();
	}

	public void setLogarithmicXScale(boolean b) {
		descriptor.getCoordDescriptor().setLogarithmicXScale(b);
	}

	public void setXAxisFormat(Format val) {
		descriptor.getCoordDescriptor().setXAxisFormat(val);
	}

	public Format getXAxisFormat() {
		return descriptor.getCoordDescriptor().getXAxisFormat();
	}

	/**
	 * Background image, legend border and legend labels are held by the top-level descriptor, not
	 * by its plot or coordinate parts.
	 */
	public void setBackgroundImage(Image image) {
		descriptor.setBackgroundImage(image);
	}

	public Image getBackgroundImage() {
		return descriptor.getBackgroundImage();
	}

	public int getLegendBorder() {
		return descriptor.getLegendBorder();
	}

	public void setLegendBorder(int lb) {
		descriptor.setLegendBorder(lb);
	}

	/**
	 * The leader line flag goes to the plot descriptor, while the tick and label-placement flags
	 * that follow go to the coordinate descriptor.
	 */
	public void setLeaderLine(boolean isLeaderLine) {
		descriptor.getPlotDescriptor().setLeaderLine(isLeaderLine);
	}

	public boolean isLeaderLine() {
		return descriptor.getPlotDescriptor().isLeaderLine();
	}

	public void setXAxisTick(boolean b) {
		descriptor.getCoordDescriptor().setXAxisTick(b);
	}

	public boolean isXAxisTick() {
		return descriptor.getCoordDescriptor().isXAxisTick();
	}

	public void setYAxisTick(boolean b) {
		descriptor.getCoordDescriptor().setYAxisTick(b);
	}

	public boolean isYAxisTick() {
		return descriptor.getCoordDescriptor().isYAxisTick();
	}

	/**
	 * Called Y2 here, but it forwards to the coordinate descriptor's secondary Y axis tick
	 * property, so either name changes the same flag.
	 */
	public void setY2AxisTick(boolean b) {
		descriptor.getCoordDescriptor().setSecondaryYAxisTick(b);
	}

	public boolean isY2AxisTick() {
		return descriptor.getCoordDescriptor().isSecondaryYAxisTick();
	}

	public void setXAxisLabelBottom(boolean b) {
		descriptor.getCoordDescriptor().setXAxisLabelBottom(b);
	}

	public boolean isXAxisLabelBottom() {
		return descriptor.getCoordDescriptor().isXAxisLabelBottom();
	}

	public void setGroupBarGap(int gap) {
		descriptor.getPlotDescriptor().setGroupBarGap(gap);
	}

	public int getGroupBarGap() {
		return descriptor.getPlotDescriptor().getGroupBarGap();
	}

	public void setLegendLabel(int index, String label) {
		descriptor.setLegendLabel(index, label);
	}

	public String getLegendLabel(int index) {
		return descriptor.getLegendLabel(index);
	}

	/**
	 * The label-at and axis-at positions are Number values stored on the coordinate descriptor.
	 * Null is passed through as well.
	 */
	public void setXAxisLabelAt(Number value) {
		descriptor.getCoordDescriptor().setXAxisLabelAt(value);
	}

	public Number getXAxisLabelAt() {
		return descriptor.getCoordDescriptor().getXAxisLabelAt();
	}

	public void setYAxisLabelAt(Number value) {
		descriptor.getCoordDescriptor().setYAxisLabelAt(value);
	}

	public Number getYAxisLabelAt() {
		return descriptor.getCoordDescriptor().getYAxisLabelAt();
	}

	public void setValueLabelOffset(int offset) {
		descriptor.getPlotDescriptor().setValueLabelOffset(offset);
	}

	public int getValueLabelOffset() {
		return descriptor.getPlotDescriptor().getValueLabelOffset();
	}

	/**
	 * Title rotations for both Y axes are stored on the top-level descriptor, whereas the axis
	 * label rotations above are stored on the coordinate descriptor.
	 */
	public void setYTitleRotation(double val) {
		descriptor.setYTitleRotation(val);
	}

	public double getYTitleRotation() {
		return descriptor.getYTitleRotation();
	}

	public void setSecondaryYTitleRotation(double val) {
		descriptor.setSecondaryYTitleRotation(val);
	}

	public double getSecondaryYTitleRotation() {
		return descriptor.getSecondaryYTitleRotation();
	}

	public void setXAxisAt(Number value) {
		descriptor.getCoordDescriptor().setXAxisAt(value);
	}

	public Number getXAxisAt() {
		return descriptor.getCoordDescriptor().getXAxisAt();
	}

	/**
	 * The left and right X axis gaps are floats forwarded unchanged to the coordinate descriptor.
	 */
	public void setXAxisLeftGap(float w) {
		descriptor.getCoordDescriptor().setXAxisLeftGap(w);
	}

	public float getXAxisLeftGap() {
		return descriptor.getCoordDescriptor().getXAxisLeftGap();
	}

	public void setXAxisRightGap(float w) {
		descriptor.getCoordDescriptor().setXAxisRightGap(w);
	}

	public float getXAxisRightGap() {
		return descriptor.getCoordDescriptor().getXAxisRightGap();
	}

	/**
	 * Pie border style and color are both plot descriptor settings.
	 */
	public int getPieBorderLineStyle() {
		return descriptor.getPlotDescriptor().getPieBorderLineStyle();
	}

	public void setPieBorderLineStyle(int s) {
		descriptor.getPlotDescriptor().setPieBorderLineStyle(s);
	}

	public void setPieBorderColor(Color color) {
		descriptor.getPlotDescriptor().setPieBorderColor(color);
	}

	public Color getPieBorderColor() {
		return descriptor.getPlotDescriptor().getPieBorderColor();
	}

	/**
	 * Named plot area border here, but it maps to the plot descriptor's drawBorder property, so
	 * isDrawBorder on the plot descriptor reports the same flag.
	 */
	public void setPlotAreaBorder(boolean b) {
		descriptor.getPlotDescriptor().setDrawBorder(b);
	}

	public boolean isPlotAreaBorder() {
		return descriptor.getPlotDescriptor().isDrawBorder();
	}

	public void setShowPercentage(boolean b) {
		descriptor.getPlotDescriptor().setShowPercentage(b);
	}

	public boolean isShowPercentage() {
		return descriptor.getPlotDescriptor().isShowPercentage();
	}

	/**
	 * Returns a new wrapper holding whatever descriptor.clone() returns, cast to ChartDescriptor.
	 * If the clone is of another type, the cast throws ClassCastException. How deep the copy goes
	 * is decided by ChartDescriptor.
	 */
	public Object clone() {
		return new ChartDescriptor50((ChartDescriptor) descriptor.clone());
	}
}
