/*
 * Computes value-axis bounds from per-dataset totals and lays bars out at evenly spaced x
 * positions. The primary range covers the datasets before the first secondary-axis dataset, or all
 * datasets when none is set. The secondary range covers the rest, or defers to ScalarCoord when
 * there is no split. Each bound is widened to reach the plot's target values. The inner translator
 * replaces only the x mapping; y and point mapping go to the superclass translator, and 3D calls
 * throw.
 */
package fendato.report.chart.coord;

import fendato.report.ChartLens;
import fendato.report.ReportLog;
import fendato.report.chart.ChartConfig;
import fendato.report.chart.CoordDescriptor;
import fendato.report.chart.CoordTranslator;
import fendato.report.chart.internal.ChartUtil;
import fendato.report.internal.Util;

import java.awt.Rectangle;
import java.util.Arrays;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

/**
 * The total coord finds the sum of all values in all datasets, for a
 * particular category, and then draws a bar based on this sum.
 */
public class TotalCoord extends ScalarCoord {
	
	protected double calculatePrimaryMax() {
		ChartLens lens = getChartLens();
		CoordDescriptor coord =
			getChartDescriptor().getCoordDescriptor();
		// A negative first-secondary index means no secondary axis, so all datasets count toward
		// the primary range.
		int end = (coord.getFirstDatasetOfSecondaryAxis() < 0) ?
			lens.getDatasetCount() : coord.getFirstDatasetOfSecondaryAxis();

		return calculateMax(0, end);
	}

	protected double calculateSecondaryMax() {
		CoordDescriptor coord =
			getChartDescriptor().getCoordDescriptor();

		if (coord.getFirstDatasetOfSecondaryAxis() < 0) {
			return super.calculateSecondaryMax();
		}
		else {
			return calculateMax(coord.getFirstDatasetOfSecondaryAxis(),
						getChartLens().getDatasetCount());
		}
	}

	private double calculateMax(int begin, int end) {
		ChartLens lens = this.getChartLens();
		// For each dataset in [begin, end), the loop sums its points, and the largest of these
		// sums becomes the maximum.
		double max = Double.MIN_VALUE;

		// style 29 can show only a single dataset
		if (end > 1 && getChartDescriptor().getChartStyle() == 29) {
			ReportLog.print("Only one dataset can be displayed for a " +
				ChartConfig.getDisplayName(getChartDescriptor()
				.getChartStyle()) + " chart.", 4);
			end = 1;
		}

		for (int i = begin; i < end; i++) {
			double sum = 0;

			for (int j = 0; j < lens.getDatasetSize(); j++) {
				// Negative values are clamped to zero, so only positive values add to the total;
				// for example, points 3, -2 and 5 give 8.
				sum += Math.max(Util.doubleValue(
					lens.getData(i, j), Double.MIN_VALUE), 0d);
			}

			max = Math.max(max, sum);
		}

		max = ChartUtil.fixPrecision(max);

		// A zero maximum becomes 1.0 so the axis still has a nonzero span.
		if (max == 0.0) {
			max = 1.0;
		}

		double[] target = new double[getChartDescriptor().getPlotDescriptor()
			.getTargetCount()];

		if(target.length > 0) {
			for (int i = 0; i < target.length; i++) {
				target[i] = getChartDescriptor().getPlotDescriptor()
					.getTargetAt(i).getValue().doubleValue();
			}
	
			Arrays.sort(target);
	
			// The bound is raised to the ceiling of the largest target, cast to int; for example,
			// a max of 8.0 with a target of 9.2 becomes 10.
			if (max < (int)Math.ceil(target[target.length - 1])) {
				max = (int)Math.ceil(target[target.length - 1]);
			}
		}

		return max;
	}

	protected double calculatePrimaryMin() {
		ChartLens lens = this.getChartLens();
		CoordDescriptor coord =
			getChartDescriptor().getCoordDescriptor();
		int end = (coord.getFirstDatasetOfSecondaryAxis() < 0) ?
			lens.getDatasetCount() : coord.getFirstDatasetOfSecondaryAxis();

		return calculateMin(0, end);
	}

	protected double calculateSecondaryMin() {
		CoordDescriptor coord =
			getChartDescriptor().getCoordDescriptor();

		if (coord.getFirstDatasetOfSecondaryAxis() < 0) {
			return super.calculateSecondaryMin();
		}
		else {
			return calculateMin(coord.getFirstDatasetOfSecondaryAxis(),
						getChartLens().getDatasetCount());
		}
	}

	private double calculateMin(int begin, int end) {
		ChartLens lens = this.getChartLens();
		double min = Double.MAX_VALUE;

		// style 29 can show only a single dataset
		if (end > 1 && getChartDescriptor().getChartStyle() == 29) {
			ReportLog.print("Only one dataset can be displayed for a " +
				ChartConfig.getDisplayName(getChartDescriptor()
				.getChartStyle()) + " chart.", 4);
			end = 1;
		}

		for (int i = begin; i < end; i++) {
			double sum = 0;

			for (int j = 0; j < lens.getDatasetSize(); j++) {
				// Only negative values add to the total, so points 3, -2 and -4 give -6, and
				// all-positive data gives 0.
				sum += Math.min(Util.doubleValue(
					lens.getData(i, j), Double.MAX_VALUE), 0d);
			}

			min = Math.min(min, sum);
		}

		min = ChartUtil.fixPrecision(min);

		double[] target = new double[getChartDescriptor().getPlotDescriptor()
			.getTargetCount()];

		if(target.length > 0){
		   for (int i = 0; i < target.length; i++) {
				target[i] = getChartDescriptor().getPlotDescriptor()
					.getTargetAt(i).getValue().doubleValue();
		   }

		   Arrays.sort(target);

		   // The bound is lowered to the floor of the smallest target; for example, a min of -6
		   // with a target of -7.5 becomes -8.
		   if (min > (int)Math.floor(target[0])) {
				min = (int)Math.floor(target[0]);
		   }
		}

		return min;
	}

	protected CoordTranslator getCoordTranslator()
			throws IllegalStateException
	{
		// Returns the inner translator rather than the superclass one, so callers get the remapped
		// x positions.
		return translator;
	}

	/**
	 * True when any dataset uses style 29; translateX then reserves one extra slot for it.
	 */
	private final boolean hasTotalColumn() {
		for (int i = 0; i < getChartLens().getDatasetCount(); i++) {
			if (getChartDescriptor().getChartStyle(i) == 29)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Calls the superclass translator directly, because the inner translator's translateY calls
	 * this method and would otherwise recurse.
	 */
	private Number transY(Number n, boolean secondary) {
		return super.getCoordTranslator().translateY(n, secondary);
	}

	private Point2d transPt(double x, double y, boolean secondary) {
		return super.getCoordTranslator().translatePoint(x, y, secondary);
	}

	private CoordTranslator translator = new CoordTranslator() {
		public Number translateX(Number n) {
			Rectangle cbounds = getClientBounds();
			int numsets = getChartLens().getDatasetSize() +
					(hasTotalColumn() ? 1 : 0);
			// With width 300, x at 0, and 5 points plus a total column, numsets is 6 and barwid is
			// 50.
			double barwid = (double) cbounds.width / numsets;
			double emptyspace = cbounds.width - (barwid * (numsets - 1));
			// Continuing that example, emptyspace is 50, so index 0 maps to 25 and index 5 maps to
			// 275, each at the center of its slot.
			double tran = cbounds.x + emptyspace / 2.0 + barwid * n.floatValue();
			return new Float(tran);
		}

		public Number translateY(Number n, boolean sec) {
			return transY(n, sec);
		}

		public int getDepth() {
			return TotalCoord.this.getDepth();
		}
		
		public Point2d translatePoint(double x, double y, boolean secondary) {
			return transPt(x, y, secondary);
		}
		
		public Point2d translatePoint(Point3d pt) {
			throw new UnsupportedOperationException(
				"Translator does not support 3D coordinates.");
		}

		// Uses the superclass x increment as the step, since translateX already maps indices onto
		// evenly spaced slots.
		public double getXStart() {
			// this is fine since translateX remaps indices to equally
			// spaced intervals on the plot area
			return TotalCoord.super.getXStart(TotalCoord.super
				.getXIncrement());
		}
		
		public double getYStart() {
			return TotalCoord.super.getYStart(TotalCoord.super
				.getYIncrement());
		}

		public double getZStart() {
			throw new UnsupportedOperationException(
				"Translator does not support 3D coordinates.");
		}
	};
}
