package fendato.report.chart;

import fendato.report.ChartElement;
import fendato.report.ChartLens;
import fendato.report.Common;
import fendato.report.ReportLog;
import fendato.report.chart.internal.ChartUtil;
import fendato.report.chart.internal.ShapeContainer;
import fendato.report.chart.renderer.ScalarCoordRenderer;
import fendato.report.internal.Util;
import fendato.util.Catalog;
import fendato.util.Tool;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.text.Format;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Base class for chart coordinate systems.
 *
 */
public abstract class ChartCoord {
   /**
    * Get the chart lens.
    * @return chart lens populated with datasets.
    */
   public final ChartLens getChartLens() {
      return lens;
   }

   /**
    * Set the chart lens.
    * @param lens chart lens to use.
    */
   public final void setChartLens(ChartLens lens) {
      this.lens = lens;
   }

   /**
    * Get the ChartElement.
    * @return presentation element that is associated with the chart.
    */
   public final ChartElement getChartElement() {
      return element;
   }

   /**
    * Set the ChartElement.
    * @param element presentation element that is associated with the chart.
    */
   public final void setChartElement(ChartElement element) {
      this.element = element;
   }

   /**
    * Get the chart descriptor.
    * @return chart descriptor.
    */
   public final ChartDescriptor getChartDescriptor() {
      return descriptor;
   }

   /**
    * Set the chart descriptor.
    * @param descriptor chart descriptor.
    */
   public final void setChartDescriptor(ChartDescriptor descriptor) {
      this.descriptor = descriptor;
   }

   /**
    * Get the bounds of the view which is used to perform coordinate translation.
    * @return bounds associated with the chart coordinate system.
    */
   public final Rectangle getBounds() {
      return bounds;
   }

   /**
    * Set the bounds of the view which is used to perform coordinate translation.
    * @param bounds associated with the chart coordinate system.
    */
   public final void setBounds(Rectangle bounds) {
      this.bounds = bounds;
   }

   /**
    * Performs layout processing and paints the axis and plot on the graphic object.
    * @param g  graphic object on which to paint.
    */
   public void paint(Graphics g) {
      // Layout must run first because it fixes the client bounds and axis ranges that both the
      // axes and every renderer read.
      layout();
      paintAxes(g, true);

      // getDatasetCount never returns a negative value for a valid lens, so this branch only
      // guards against a broken lens; with zero datasets the passes below simply do nothing and
      // the closing axis paint still runs.
      if(lens.getDatasetCount() < 0) {
         paintAxes(g, false);
         return;
      }
      
      // One flag per dataset; a dataset is marked done only by renderPlotArea, so each pass below
      // skips datasets an earlier pass already drew.
      boolean[] done = new boolean[lens.getDatasetCount()];

      // save styles to make sure we don't try rendering the same type twice
      HashSet styles = new HashSet();

      // first render styles 15 and 16

      if(ChartUtil.areStylesCompatible(descriptor.getChartStyle(), 15))
      {
      for(int i = 0; i < lens.getDatasetCount(); i++) {
         int style2 = descriptor.getChartStyle(i);
         
         if((style2 == 15 ||
             style2 == 16) && !done[i])
         {
            checkStyle(styles, style2, i);
            // continue with the first dataset after the rendered ones
            i = renderPlotArea(g, i, done) - 1;
         }
      }

      // then styles 1, 3, 5, 6 and 7

      for(int i = 0; i < lens.getDatasetCount(); i++) {
         int style2 = descriptor.getChartStyle(i);
         
         if((style2 == 1 ||
             style2 == 5 ||
             style2 == 3 ||
             style2 == 7 ||
             style2 == 6) && !done[i])
         {
            checkStyle(styles, style2, i);
            i = renderPlotArea(g, i, done) - 1;
         }
      }
      }
      
      // then styles 2 and 4

      if(ChartUtil.areStylesCompatible(descriptor.getChartStyle(), 2))
      {
      for(int i = 0; i < lens.getDatasetCount(); i++) {
         int style2 = descriptor.getChartStyle(i);

         if((style2 == 2 ||
             style2 == 4) && !done[i])
         {
            checkStyle(styles, style2, i);
            i = renderPlotArea(g, i, done) - 1;
         }
      }
      }

      // finally, render remaining charts
      for(int i = 0; i < lens.getDatasetCount(); i++) {
         if(!done[i]) {
            int style2 = descriptor.getChartStyle(i);

            if(ChartUtil.areStylesCompatible(descriptor.getChartStyle(),
                                            style2))
            {
               checkStyle(styles, style2, i);
               i = renderPlotArea(g, i, done) - 1;
            }
            else {
               ReportLog.print(ChartConfig.getDisplayName(descriptor.getChartStyle()) +
                               " and " +
                               ChartConfig.getDisplayName(descriptor.getChartStyle(i)) +
                               " charts cannot be rendered together.", 4);
            }
         }
      }

      // The second axis call lets subclasses draw parts of the axes on top of the plotted data;
      // the base implementation draws nothing for false.
      paintAxes(g, false);        
   }
   
   /**
    * Logs warnings only and never stops rendering. A style seen for a second time means its
    * datasets were split by another style, so one renderer call could not draw them as a single
    * run.
    */
   private void checkStyle(HashSet styles, int style, int ii) {
      if(!styles.add(new Integer(style))) {
         ReportLog.print(ChartConfig.getDisplayName(style) + " " +
                         Catalog.getString("datasets should be contiguous; chart may be rendered incorrectly"),
                         4);
      }

      int secondaryAxis = descriptor.getCoordDescriptor().getFirstDatasetOfSecondaryAxis();
      int dsCount = ChartUtil.getDatasetCount(ii, lens, descriptor);

      // These styles and all stacked styles are only checked against the primary axis, so a
      // warning is logged when such a run starts at or after the first secondary dataset.
      if((style == 27 ||
          style == 28 ||
          style == 29 ||
          ChartConfig.isStack(style)) &&
         secondaryAxis >= 0 && ii >= secondaryAxis)
      {
         ReportLog.print("\"" + ChartConfig.getDisplayName(style) + "\"" +
                         Catalog.getString(
                            " charts cannot make use of a secondary axis - " +
                            "chart may be rendered incorrectly."), 4);
      }

      // Stock datasets come in groups of three. For example, with ii = 0 and secondaryAxis = 4, 4
      // % 3 = 1, which means the secondary axis would start partway through the second group.
      if(style == 17 && secondaryAxis > ii &&
         secondaryAxis <= ii + dsCount - 1 && (secondaryAxis - ii) % 3 != 0)
      {
         ReportLog.print(Catalog.getString("Warning: Stock chart requires a " +
            "series of three datasets (low price, high price, close price); " +
            "series cannot be split between primary and secondary axes - " +
            "chart may be rendered incorrectly."), 4);
      }

      // These styles are drawn as if the x axis sits at zero, so any other axis position triggers
      // a warning.
      if((ChartConfig.isStack(style) ||
              style == 29 ||
              style == 30) &&
              descriptor.getCoordDescriptor().getXAxisAt() != null &&
              descriptor.getCoordDescriptor().getXAxisAt().doubleValue() != 0)
      {
         ReportLog.print(Catalog.getString("X Axis must be set to zero for") +
        " \"" + ChartConfig.getDisplayName(style) + "\" " +
        Catalog.getString("dataset - chart may be rendered incorrectly."), 4);
      }
   }

   /**
    * Render plot area.
    *
    * @param g the specified <tt>Graphics</tt>.
    * @param index the first dataset to render.
    * @param done <tt>boolean[]</tt> array indicating whether dataset is rendered.
    *
    * @return the index after the last rendered dataset.
    */
   private int renderPlotArea(Graphics g, int index, boolean[] done) {
      // The starting index is kept because index is overwritten below with the end position the
      // renderer returns.
      int ii = index;
      Rectangle r = getClientBounds();
      renderer = ChartFactory.createChartRenderer(lens, element, descriptor, index);
      renderer.setCoordTranslator(getCoordTranslator());
      renderer.setShapeContainer(getShapeContainer());
      renderer.setBounds(r);
      renderer.setYOrigin(getYOrigin());

      if(renderer instanceof ScalarCoordRenderer) {
         ((ScalarCoordRenderer)renderer).setVisibleDatapoints(
            getVisibleDatapoints());
      }

      // The clip is widened to the right by 100 pixels and runs from the top of the device down to
      // one pixel past the bottom of the client area. The previous clip is restored afterwards so
      // that later renderers and the axes are not affected.
      Shape prev = g.getClip();
      g.clipRect(r.x, 0, r.width + 100, r.y + r.height + 1);
      index = renderer.paint(g, index);
      g.setClip(prev);

      // Every dataset from the starting index up to the returned end is marked done. If the
      // renderer returns the same index it was given, nothing is marked and the caller's loop
      // moves on by one.
      for(int i = ii; i < index; i++) {
         done[i] = true;
      }
         
      return index;
   }

   /**
    * Return the maximum number of datapoints with a value to display.
    */
   protected int getVisibleDatapoints() {
      return getChartLens().getDatasetSize();
   }

   /**
    * Get the current ChartRenderer instance.
    * @return chart renderer.
    */
   protected final ChartRenderer getChartRenderer() {
      return renderer;
   }

   /**
    * Set the ChartRenderer instance for this coordinate.
    * @param renderer chart renderer.
    */
   protected final void setChartRenderer(ChartRenderer renderer) {
      // The coordinate rejects any renderer it cannot place, and the current renderer is left
      // unchanged in that case.
      if(!isRendererSupported(renderer)) {
         throw new IllegalArgumentException(
            "Chart type not supported by coordinate type");
      }
      this.renderer = renderer;
   }

   /**
    * Set ShapeContainer for hit testing.
    * @param shapes the shape container.
    */
   public final void setShapeContainer(ShapeContainer shapes) {
      this.shapes = shapes;
   }

   /**
    * Get ShapeContainer for hit testing.
    * @return the shape container.
    */
   public final ShapeContainer getShapeContainer() {
      return shapes;
   }

   /**
    * Return the maximum value of the x-axis range.
    */
   protected final double getXMax() {
      return xMax;
   }

   /**
    * Set the maximum value of the x-axis range.
    */
   protected final void setXMax(double xMax) {
      this.xMax = xMax;
   }

   /**
    * Return the minimum value of the x-axis range.
    */
   protected final double getXMin() {
      return xMin;
   }

   /**
    * Set the minimum value of the x-axis range.
    */
   protected final void setXMin(double xMin) {
      this.xMin = xMin;
   }

   /**
    * Return the maximum value of the primary y-axis range.
    */
   protected final double getYMax() {
      return yMax;
   }

   /**
    * Set the maximum value of the primary y-axis range.
    */
   protected final void setYMax(double yMax) {
      this.yMax = yMax;
   }

   /**
    * Return the minimum value of the primary y-axis range.
    */
   protected final double getYMin() {
      return yMin;
   }

   /**
    * Set the minimum value for the primary y-axis range.
    */
   protected final void setYMin(double yMin) {
      this.yMin = yMin;
   }

   /**
    * Return the maximum value of the secondary y-axis range.
    */
   protected final double getSecondaryYMax() {
      return secondaryYMax;
   }

   /**
    * Set the maximum value for the secondary y-axis range.
    */
   protected final void setSecondaryYMax(double secondaryYMax) {
      this.secondaryYMax = secondaryYMax;
   }

   /**
    * Return the minimum value of the secondary y-axis range.
    */
   protected final double getSecondaryYMin() {
      return secondaryYMin;
   }

   /**
    * Set the minimum value of the secondary y-axis range.
    */
   protected final void setSecondaryYMin(double secondaryYMin) {
      this.secondaryYMin = secondaryYMin;
   }

   /**
    * Get the index of the last primary dataset.
    */
   protected int getLastPrimaryDataset() {
      // A negative split means there is no secondary axis. A split past the end is clamped to the
      // dataset count. For example, with 5 datasets and split 3 the result is 2; with split -1 it
      // is 4. A result of -1 means there are no primary datasets at all.
      int split = descriptor.getCoordDescriptor().getFirstDatasetOfSecondaryAxis();
      int ret = split >= 0 ? Math.min(lens.getDatasetCount(), split) : lens.getDatasetCount();

      return ret -1;
   }

   /**
    * Calculate  minimum and maximum values for the x-axis.
    */
   protected void calculateXRange() {
      CoordDescriptor coord = descriptor.getCoordDescriptor();

      // With no primary datasets, a fixed 0..1 range is used so that later division and log steps
      // have a range that is not empty.
      if(getLastPrimaryDataset() < 0) {
         xMax = 1;
         xMin = 0;
         return;
      }
      
      xMax = calculateXMax();
      xMin = calculateXMin();

      // automatically calculate an optimal range

      if(coord.getXMaximum() != null) {
         xMax = coord.getXMaximum().doubleValue();
      }

      if(coord.getXMinimum() != null) {
         xMin = coord.getXMinimum().doubleValue();
      }
      else {
         // the x axis always has a start value, so it may need to
         // be changed if using logarithmic scaling.
         if(coord.isLogarithmicXScale() && xMin == 0) {
            xMin = 1;
         }
      }

      if(coord.isLogarithmicXScale()) {
         // Only datasets 0 through 0 are searched (the upper bound is exclusive), because the x
         // values come from dataset 0.
         double posMin = getPositiveMinimum(0, 1);

         // A negative minimum cannot go on a log axis, so it is replaced by the smallest positive
         // value or by 1, whichever is lower.
         if(xMin < 0) {
            ReportLog.print("Negative values cannot be plotted correctly on an axis " +
               "with a logarithmic scale", 3);

            if(posMin < 1) {
               xMin = posMin;
            }
            else {
               xMin = 1;
            }
         }

         if(xMin >= 0) {
            if(posMin < 1) {
               xMin = posMin;
            }

            // The 5% headroom is computed before the bounds are rounded to powers of ten. For
            // example, 3..800 gives s = 39.85 and xMax = 1000 + 39.85.
            double s = (xMax - xMin) * .05;

            xMax = getLogValue(xMax, true) + s;
            xMin = getLogValue(xMin, false);

            // make sure 10 or more decades
            if(xMax - xMin < 10) {
               xMax = xMin + 10;
            }

            xLogMax = log(xMax);
            xLogMin = log(xMin);

            // avoid equal log(min) and log(max)
            if(xLogMin == xLogMax) {
               xLogMax = xLogMin + 1;
            }
         }
      }

      if(xMax == 0.0f) {
         xMax = 1.0f;
      }

      // Only a computed maximum is rounded up to a whole increment. For example, a max of 37 with
      // increment 10 becomes 40. A maximum set explicitly by the user is kept exactly as given.
      if(coord.getXMaximum() == null) {
         double d = getXIncrement();

         // only automatically adjust range if no range was specified
         if(d < Double.MAX_VALUE && d > Double.MIN_VALUE) {
            xMax = d * Math.ceil(xMax / d);
         }
      }

      // don't allow bad vals (xMin >= xMax)
      if(xMin >= xMax) {
         xMax = xMin + 1;
      }
   }

   /**
    * Calculate minimum and maximum values for the primary y-axis.
    */
   protected void calculateBasePrimaryYRange() {
      yMax = calculatePrimaryMax();
      yMin = calculatePrimaryMin();

      // automatically scale the primary axis if no explicit range was set.
      CoordDescriptor coord = descriptor.getCoordDescriptor();

      // make sure the x axis position is inside the range
      if(coord.getXAxisAt() != null) {
         double xPos = coord.getXAxisAt().doubleValue();
         yMax = Math.max(yMax, xPos);
         yMin = Math.min(yMin, xPos);
      }

      // primary maximum
      if(coord.getMaximum() != null) {
         yMax = coord.getMaximum().doubleValue();
      }

      if(descriptor.getCoordDescriptor().getMinimum() != null) {
         yMin = coord.getMinimum().doubleValue();
      }
      else if(coord.isLogarithmicYScale() && yMin >= 0) {
         yMin = 1;
      }
      else {
         // make sure the y axis gets drawn even it doesn't start at zero. 
         yMin = Math.min(yMin, (int) (yMax / 2));
      }
   }

   /**
    * Calculate minimum and maximum values for the primary y-axis.
    */
   protected void calculatePrimaryYRange() 
   {
      CoordDescriptor coord = descriptor.getCoordDescriptor();
      
      // nothing to draw?
      if(getLastPrimaryDataset() < 0) {
         yMax = 1;
         yMin = 0;
         return;
      }

      calculateBasePrimaryYRange();

      // adjust the primary y-range for logarithmic scaling
      if(coord.isLogarithmicYScale()) {
         // The upper bound is exclusive, so this covers exactly the primary datasets.
         double posMin = getPositiveMinimum(0, getLastPrimaryDataset() + 1);

         if(posMin < 1) {
            yMin = posMin;
         }

         double s = (yMax - yMin) * .05;
         yMax = getLogValue(yMax, true) + s;

         if(yMin >= 0) {
            yMin = getLogValue(yMin, false);
         }
         else {
            // for negative values, move to the nearest negative power of 10
            yMin = (int) (-1.0f * Math.pow(10,
                  Math.ceil(Math.log(Math.abs(yMin)) / 2.302585092994046)));
         }

         // make sure 10 or more decades
         if(yMax - yMin < 10) {
            yMax = yMin + 10;
         }

         yLogMax = log(yMax);
         yLogMin = log(yMin);

         // avoid equal log(min) and log(max)
         if(yLogMin == yLogMax) {
            yLogMax = yLogMin + 1;
         }
      }

      // An all-zero range becomes 0..1. A range that is entirely negative up to zero is mirrored
      // so that it is symmetric around zero.
      if(yMax == 0.0f) {
         if(yMax == yMin) {
            yMax = 1;
         }
         else if(yMin < 0) {
            yMax = Math.abs(yMin);
         }
      }

      if(coord.getMaximum() == null) {
         double d = getYIncrement();

         // only automatically adjust range if no range was specified
         if(d < Double.MAX_VALUE && d > Double.MIN_VALUE) {
            yMax = d * Math.ceil(yMax / d);
         }
      }

      // don't allow bad vals (yMin >= yMax)
      if(yMin >= yMax) {
         yMax = yMin + 1;
      }
   }

   /**
    * Calculate minimum and maximum values for the secondary y-axis.
    */
   protected void calculateSecondaryYRange() {
      CoordDescriptor coord = descriptor.getCoordDescriptor();

      // nothing to draw?
      if(lens.getDatasetCount() <= 0) {
         secondaryYMax = coord.getSecondaryMaximum() == null ? 1.0f :
            coord.getSecondaryMaximum().doubleValue();
         secondaryYMin = 0;
         return;
      }

      // no datasets on the secondary axis?
      if(coord.getFirstDatasetOfSecondaryAxis() >= lens.getDatasetCount()) {
         secondaryYMax = yMax;
         secondaryYMin = yMin;
         return;
      }

      secondaryYMax = calculateSecondaryMax();
      secondaryYMin = calculateSecondaryMin();

      // secondary y axis min and max specified explicitly?
      if(coord.getSecondaryMaximum() != null) {
         secondaryYMax = coord.getSecondaryMaximum().doubleValue();
      }

      if(descriptor.getCoordDescriptor().getSecondaryMinimum() != null) {
         secondaryYMin = coord.getSecondaryMinimum().doubleValue();
      }
      else if(coord.isSecondaryLogarithmicYScale() && secondaryYMin >= 0) {
         secondaryYMin = 1;
      }
      else {
         // make sure the y axis gets drawn even it doesn't start at zero. 
         secondaryYMin = Math.min(secondaryYMin, (int) (secondaryYMax / 2));
      }

      // adjust the secondary y-range for logarithmic scaling
      if(coord.isSecondaryLogarithmicYScale()) {
         double s = (secondaryYMax - secondaryYMin) * .05;

         secondaryYMax = getLogValue(secondaryYMax, true) + s;

         if(secondaryYMin >= 0) {
            secondaryYMin = getLogValue(secondaryYMin, false);
         }
         else {
            // for negative values, move to the nearest negative power of 10
            secondaryYMin = (int) (-1.0f * Math.pow(10, Math.ceil(Math.log(
               Math.abs(secondaryYMin)) / 2.302585092994046)));
         }

         // make sure 10 or more decades
         if(secondaryYMax - secondaryYMin < 10) {
            secondaryYMax = secondaryYMin + 10;
         }

         secondaryYLogMax = log(secondaryYMax);
         secondaryYLogMin = log(secondaryYMin);

         // avoid equal log(min) and log(max)
         if(secondaryYLogMin == secondaryYLogMax) {
            secondaryYLogMax = secondaryYLogMin + 1;
         }
      }

      // see if the primary y-axis range similar the secondary y-axis range.
      // If so, then they'll be the same
      // range since a dual plot isn't needed in that case.
      if(coord.getMaximum() == null && coord.getSecondaryMaximum() == null) {
         // When the two maximums are within 20% of each other, or differ by less than 10% of the
         // smaller span, both axes share the larger maximum. For example, 100 and 115 both become
         // 115.
         if(yMax / secondaryYMax <= 1.2 && secondaryYMax / yMax <= 1.2 ||
            Math.abs(yMax - secondaryYMax) / Math.min(
               yMax - yMin, secondaryYMax - secondaryYMin) < 0.1)
         {
            yMax = secondaryYMax = Math.max(yMax, secondaryYMax);
         }
      }

      if(coord.getMinimum() == null && coord.getSecondaryMinimum() == null) {
         // The minimums are merged only when they have the same sign, since the product check
         // rejects zero and values on opposite sides of zero.
         if((yMin * secondaryYMin > 0) && (yMin / secondaryYMin <= 1.2 &&
            secondaryYMin / yMin <= 1.2 || Math.abs(yMin - secondaryYMin) /
            Math.min(yMax - yMin, secondaryYMax - secondaryYMin) < 0.1))
         {
            yMin = secondaryYMin = Math.min(yMin, secondaryYMin);
         }
      }

      if(coord.getSecondaryMaximum() == null) {
         double d = getSecondaryYIncrement();

         // only automatically adjust range if no range was specified
         secondaryYMax = d * Math.ceil(secondaryYMax / d);
      }
   }

   /**
    * Calculate the maximum x value.
    */
   protected double calculateXMax() {
      return getMaximum(0, 0);
   }

   /**
    * Calculate the minimum x value.
    */
   protected double calculateXMin() {
      return getMinimum(0, 0);
   }

   /**
    * Calculate the maximum primary y value.
    */
   protected double calculatePrimaryMax() {
      // The target lines on the plot widen the range. The highest target is rounded up to an
      // integer, so a target of 12.3 raises a max of 10 to 13.
      double max = getMaximum(0, getLastPrimaryDataset());
      double [] values = new double[getChartDescriptor().getPlotDescriptor().getTargetCount()];

      if(values.length > 0) {
         for(int i = 0; i < getChartDescriptor().getPlotDescriptor().getTargetCount(); i++) {
            values[i] = getChartDescriptor().getPlotDescriptor().getTargetAt(i).getValue().doubleValue();
         }

         Arrays.sort(values);
         int targetMax = (int) Math.ceil(values[values.length - 1]);

         if(max < targetMax) {
            max = targetMax;
         }

         return max;
      }

      return max;
   }

   /**
    * Calculate the minimum primary y value.
    */
   protected double calculatePrimaryMin() {
      // Likewise, the lowest target rounded down can pull the minimum lower. For example, a target
      // of -2.5 gives -3.
      double min = getMinimum(0, getLastPrimaryDataset());
      double [] values = new double[getChartDescriptor().getPlotDescriptor().getTargetCount()];

      if(values.length > 0) {
         for(int i = 0; i < getChartDescriptor().getPlotDescriptor().getTargetCount(); i++) {
            values[i] = getChartDescriptor().getPlotDescriptor().getTargetAt(i).getValue().doubleValue();
         }

         Arrays.sort(values);
         int targetMin = (int) Math.floor(values[0]);

         if(min > targetMin) {
            min = targetMin;
         }

         return min;
      }

      return min;
   }

   /**
    * Calculate the maximum secondary y value.
    */
   protected double calculateSecondaryMax() {
      return getMaximum(descriptor.getCoordDescriptor().
         getFirstDatasetOfSecondaryAxis(), lens.getDatasetCount() - 1);

   }

   /**
    * Calculate the minimum secondary y value.
    */
   protected double calculateSecondaryMin() {
      return getMinimum(descriptor.getCoordDescriptor().
         getFirstDatasetOfSecondaryAxis(), lens.getDatasetCount() - 1);
   }

   /**
    * Get the maximum width of the maximum and min y labels in points.
    */
   protected int getMaxYLabelWidth() {
      Format fmt = descriptor.getCoordDescriptor().getYAxisFormat();
      // The rotation is taken modulo 360 degrees and converted back to radians.
      double angle = descriptor.getCoordDescriptor().
         getYLabelRotation() * 180D / Math.PI % 360D * Math.PI / 180D; 
      FontMetrics fm = Common.getFontMetrics(element.getFont());
      double max = 0;
      double yIncr = getYIncrement();
      boolean ylog = descriptor.getCoordDescriptor().isLogarithmicYScale();

      // Labels are measured at each tick. On a log scale a positive value is multiplied by ten
      // each step; a negative value above -10 jumps to zero and then to 1, so the loop still ends
      // at the maximum.
      for(double val = yMin; val <= yMax; ) {
         // Values within 1e-9 of zero are set exactly to zero so that accumulated floating-point
         // drift does not format as something like -1.0E-10.
         if(val > -0.000000001 && val < 0.000000001) {
            val = 0;
         }

         max = Math.max(max, fm.stringWidth(fmt != null ?
            fmt.format(new Double(val)) : Tool.toString(new Double(val))));

         if(ylog) {
            if(val == 0) {
               val = 1;
            }
		  
            if(val < 0) {
               if(val < -10) {
                  val = val / 10;
               }
			  
               else {
                  val = 0;
               }
            }
            else {
               val = val * 10;
            }
         }
         else {
            val += yIncr;
         }
      }

      // This is the width of the rotated label box: the text width times cos, plus the text height
      // times sin, plus one 'M' as padding.
      return (int) (Math.abs(Math.cos(angle) * max) +
                    Math.abs(Math.sin(angle) * fm.getHeight()) +
                    fm.charWidth('M'));
   }

   /**
    * Get the maximum height of the maximum and min y labels in points.
    */
   protected int getMaxYLabelHeight() {
      Format fmt = descriptor.getCoordDescriptor().getYAxisFormat();
      String s1 = fmt != null ? fmt.format(new Double(yMax)) : 
         Tool.toString(new Double(yMax));
      String s2 = fmt != null ?
         fmt.format(new Double(yMin)) : Tool.toString(new Double(yMin));
      double angle = descriptor.getCoordDescriptor().
         getYLabelRotation() * 180D / Math.PI % 360D * Math.PI / 180D; 
      FontMetrics fm = Common.getFontMetrics(element.getFont());

      double maxw = Math.max(fm.stringWidth(s1), fm.stringWidth(s2));

      return (int) (Math.abs(Math.sin(angle) * maxw) +
                    Math.abs(Math.cos(angle) * fm.getHeight()) +
                    fm.charWidth('M'));
   }

   /**
    * Get the maximum secondary width of the maximum and min secondary y
    * labels in points.
    */
   protected int getMaxSecondaryYLabelWidth() {
      Format fmt = descriptor.getCoordDescriptor().getSecondaryYAxisFormat();
      double angle = descriptor.getCoordDescriptor().
         getSecondaryYLabelRotation() * 180D / Math.PI % 360D * Math.PI / 180D; 
      FontMetrics fm = Common.getFontMetrics(element.getFont());
      double max = 0;
      double yIncr = getSecondaryYIncrement();
      boolean ylog = descriptor.getCoordDescriptor().isSecondaryLogarithmicYScale();

      for(double val = secondaryYMin; val <= secondaryYMax; ) {
         max = Math.max(max, fm.stringWidth(fmt != null ?
            fmt.format(new Double(val)) : Tool.toString(new Double(val))));

         if(ylog) {
            if(val == 0) {
               val = 1;
            }
			
            if(val < 0) {
               if(val < -10) {
                  val = val / 10;
               }
			  
               else {
                  val = 0;
               }
            }
            else {
               val = val * 10;
            }
         }
         else {
            val += yIncr;
         }
      }

      return (int) (Math.abs(Math.cos(angle) * max) +
                    Math.abs(Math.sin(angle) * fm.getHeight()) +
                    fm.charWidth('M'));
   }

   /**
    * Get the maximum secondary height of the maximum and min secondary y
    * labels in points.
    */
   protected int getMaxSecondaryYLabelHeight() {
      Format fmt = descriptor.getCoordDescriptor().getSecondaryYAxisFormat();
      String s1 = fmt != null ?
         fmt.format( new Double(secondaryYMax)) : Tool.toString(new Double(secondaryYMax));
      String s2 = fmt != null ?
         fmt.format(new Double(secondaryYMin)) : Tool.toString(new Double(secondaryYMin));
      double angle = descriptor.getCoordDescriptor().
         getSecondaryYLabelRotation() * 180D / Math.PI % 360D * Math.PI / 180D; 
      FontMetrics fm = Common.getFontMetrics(element.getFont());

      double maxw = Math.max(fm.stringWidth(s1), fm.stringWidth(s2));

      return (int) (Math.abs(Math.sin(angle) * maxw) +
                    Math.abs(Math.cos(angle) * fm.getHeight()) +
                    fm.charWidth('M'));
   }

   /**
    * Get the maximum width of the maximum and min x labels in points.
    */
   protected int getMaxXLabelWidth() {
      // hide x labels
      if(descriptor.getCoordDescriptor().isHideXLabels()) {
         return 0;
      }

      int max = 0;
      double angle = descriptor.getCoordDescriptor().
         getXLabelRotation() * 180D / Math.PI % 360D * Math.PI / 180D; 
      FontMetrics fm = Common.getFontMetrics(element.getFont());

      // if xMax/xMin == 0, use the widest label
      if(xMax == 0 && xMin == 0) {
         for(int i = 0; i < lens.getDatasetSize(); i++) {
            String s = lens.getLabel(i);

            if(s == null || s.length() == 0) {
               continue;
            }

            double maxw = Common.stringWidth(s, element.getFont(), fm);
            max = Math.max(max, (int) (Math.abs(Math.cos(angle) * maxw) +
                    Math.abs(Math.sin(angle) * fm.getHeight()) +
                    fm.charWidth('M')));
         }

         return max;
      }

      Format fmt = descriptor.getCoordDescriptor().getXAxisFormat();
      String s1 = fmt != null ?
         fmt.format(new Double(xMax)) : Tool.toString(new Double(xMax));
      String s2 = fmt != null ?
         fmt.format(new Double(xMin)) : Tool.toString(new Double(xMin));
      double maxw = Math.max(fm.stringWidth(s1), fm.stringWidth(s2));
      max = (int) (Math.abs(Math.cos(angle) * maxw) +
                    Math.abs(Math.sin(angle) * fm.getHeight()) +
                    fm.charWidth('M'));

      return max;
   }

   /**
    * Get the maximum height of the maximum and min x labels in points.
    */
   protected int getMaxXLabelHeight() {
      // hide x labels
      if(descriptor.getCoordDescriptor().isHideXLabels()) {
         return 0;
      }

      int max = 0;
      double angle = descriptor.getCoordDescriptor().
         getXLabelRotation() * 180D / Math.PI % 360D * Math.PI / 180D; 
      FontMetrics fm = Common.getFontMetrics(element.getFont());

      // if xMax/xMin == 0, use the tallest label
      if(xMax == 0 && xMin == 0) {
         for(int i = 0; i < lens.getDatasetSize(); i++) {
            String s = lens.getLabel(i);

            if(s == null || s.length() == 0) {
               continue;
            }

            double maxw =  Common.stringWidth(s, element.getFont(), fm);
            max = Math.max(max, (int) (Math.abs(Math.sin(angle) * maxw) +
                    Math.abs(Math.cos(angle) * fm.getHeight()) +
                    fm.charWidth('M')));
         }

         return max;
      }

      Format fmt = descriptor.getCoordDescriptor().getXAxisFormat();
      String s1 = fmt != null ? fmt.format(new Double(xMax)) :
         Tool.toString(new Double(xMax));
      String s2 = fmt != null ? fmt.format(new Double(xMin)) :
         Tool.toString(new Double(xMin));
      double maxw = Math.max(fm.stringWidth(s1), fm.stringWidth(s2));
      max = (int) (Math.abs(Math.sin(angle) * maxw) +
                    Math.abs(Math.cos(angle) * fm.getHeight()) +
                    fm.charWidth('M'));

      return max;
   }

   /**
    * Get the maximum value for a given range of Datasets.
    */
   protected double getMaximum(int ds1, int ds2) {
      // Double.MIN_VALUE is the smallest positive double, not the most negative one, so the result
      // never drops below zero. Data that is all negative reports a maximum of about 0.
      double max = Double.MIN_VALUE;
      
      for(int i = ds1; i <= ds2; i++) {
         for(int j = 0; j < lens.getDatasetSize(); j++) {
            max = Math.max(max, Util.doubleValue(
               lens.getData(i, j), Double.MIN_VALUE));
         }
      }

      return ChartUtil.fixPrecision(max);
   }

   /**
    * Get the minimum value for a given range of Datasets.
    */
   protected double getMinimum(int ds1, int ds2) {
      double min = Double.MAX_VALUE;
      boolean allnull = true;

      for(int i = ds1; i <= ds2; i++) {
         for(int j = 0; j < lens.getDatasetSize(); j++) {
            Number val = lens.getData(i, j);

            // NaN values are ignored. A null value counts as MAX_VALUE, so it does not lower the
            // minimum. If every value is null, the minimum becomes 0.
            if(val == null || !Double.isNaN(val.doubleValue())) {
               if(val != null) {
                  allnull = false;
               }

               min = Math.min(min, Util.doubleValue(
                  val, Double.MAX_VALUE));
            }
         }
      }

      min = allnull ? 0 : min;
      return ChartUtil.fixPrecision(min);
   }

   /**
    * Get the smallest positive value for a given range of Datasets.
    */
   protected double getPositiveMinimum(int ds1, int ds2) {
      // ds2 is an exclusive bound that is clamped to the dataset count; a negative ds2 means all
      // datasets. The result is MAX_VALUE if no value is positive.
      int cnt = ds2 < 0 ? lens.getDatasetCount() : Math.min(ds2,
                                                            lens.getDatasetCount());
      double min = Double.MAX_VALUE;

      for(int i = ds1; i < cnt; i++) {
         for(int j = 0; j < lens.getDatasetSize(); j++) {
            double val = Util.doubleValue(
               lens.getData(i, j), Double.MAX_VALUE);

            if(val > 0 && val < min) {
               min = val;
            }
         }
      }

      return min;
   }

   /**
    * Get the log(10) of the primary minimum value.
    */
   protected double getYLogMinimum() {
      return yLogMin;
   }

   /**
    * Set the log(10) of the primary minimum value.
    */
   protected void setYLogMinimum(double min) {
      yLogMin = min;
   }

   /**
    * Get the log(10) of the primary maximum value.
    */
   protected double getYLogMaximum() {
      return yLogMax;
   }

   /**
    * Set the log(10) of the primary maximum value.
    */
   protected void setYLogMaximum(double max) {
      yLogMax = max;
   }

   /**
    * Get the log(10) of the secondary minimum value.
    */
   protected double getSecondaryYLogMinimum() {
      return secondaryYLogMin;
   }

   /**
    * Set the log(10) of the secondary minimum value.
    */
   protected void setSecondaryYLogMinimum(double min) {
      secondaryYLogMin = min;
   }

   /**
    * Get the log(10) of the secondary maximum value.
    */
   protected double getSecondaryYLogMaximum() {
      return secondaryYLogMax;
   }

   /**
    * Set the log(10) of the secondary maximum value.
    */
   protected void setSecondaryYLogMaximum(double max) {
      secondaryYLogMax = max;
   }

   /**
    * Get the log(10) of the x minimum value.
    */
   protected double getXLogMinimum() {
      return xLogMin;
   }

   /**
    * Set the log(10) of the x minimum value.
    */
   protected void setXLogMinimum(double min) {
      xLogMin = min;
   }

   /**
    * Get the log(10) of the x maximum value.
    */
   protected double getXLogMaximum() {
      return xLogMax;
   }

   /**
    * Set the log(10) of the x maximum value.
    */
   protected void setXLogMaximum(double max) {
      xLogMax = max;
   }


   /**
    * Get the x increment.
    */
   protected double getXIncrement() {
      return getIncrement(descriptor.getCoordDescriptor().getXIncrement(),
                          xMin, xMax,
                          descriptor.getCoordDescriptor().isLogarithmicXScale(),
                          xLogMin, xLogMax);
   }

   /**
    * Get the primary y increment.
    */
   protected double getYIncrement() {
      return getIncrement(descriptor.getCoordDescriptor().getIncrement(),
                          yMin, yMax,
                          descriptor.getCoordDescriptor().isLogarithmicYScale(),
                          yLogMin, yLogMax);
   }

   /**
    * Get the secondary y increment.
    */
   protected double getSecondaryYIncrement() {
      return getIncrement(descriptor.getCoordDescriptor().getSecondaryIncrement(),
                          secondaryYMin, secondaryYMax,
                          descriptor.getCoordDescriptor().isSecondaryLogarithmicYScale(),
                          secondaryYLogMin, secondaryYLogMax);
   }

   /**
    * Calculate an axis increment.
    */
   protected double getIncrement(Number incr, double min, double max,
                                 boolean log, double logMin, double logMax) {
      double incrf = 1;

      // treat a small positive minimum as zero when no minimum is set
      if((min > 0) && (min < 250) && getChartDescriptor().getCoordDescriptor().getMinimum() == null) {
         min = 0;
      }

      if(incr == null || incr.doubleValue() == 0) {
         // For log scale, base the increment on the number of decades.
         if(log) {
            // The automatic log step targets about six steps over the decade span; spans under six
            // decades use 10.
            double log_s = (logMax - logMin) / (1 * 6);

            if(log_s >= 1) {
               // round off
               incr = Math.floor(Math.pow(10.0, Math.floor(log_s)));
            }
            // make sure 10 or more decades
            else {
               incr = 10.0f;
            }
         }
         else {
            // make sure 4 or more increments in range
            double s = (max - min) / (1 * 3);

            if(s <= 1) {
               double div = Math.pow(
                  10, Math.ceil(Math.log(1 / s) / Math.log(10)));
               incrf = 1 / div;
               s *= div;
            }

            if(s > 10) {
               double mult = Math.pow(10, Math.ceil(Math.log(s) / Math.log(10)) - 1);
               incrf = mult;
               s /= mult;
            }

            if(s <= 2) {
               s = 1;
            }
            else if(s <= 4) {
               s = 2;
            }
            else if(s <= 5) {
               s = 4;
            }
            else if(s <= 10) {
               s = 2 * 2;
            }

            incr = s * incrf;
         }
      }
      else if(log) {
         // an explicit increment on a log scale is rounded up to a power of 10
         incr = incr.doubleValue() <= 10 ? 10.0 :
            getLogValue(incr.doubleValue(), true);
      }

      return ChartUtil.fixPrecision(incr.doubleValue());
   }

   /**
    * Determine the starting x value.
    */
   protected double getXStart(double incr) {
      double rng = getStartValue(descriptor.getCoordDescriptor().getXMinimum(),
                                 getPositiveMinimum(0, 1), xMin, xMax, incr,
                                 descriptor.getCoordDescriptor().isLogarithmicXScale());

      // This matches getIncrement: a small positive start is pulled down to zero unless the user
      // set the minimum.
      if((rng > 0) && (rng < 250) && (getChartDescriptor().getCoordDescriptor().getXMinimum() == null)) {
         rng = 0;
      }

      return rng;
   }

   /**
    * Determine the starting primary y value.
    */
   protected double getYStart(double incr) {
      double rng = getStartValue(descriptor.getCoordDescriptor().getMinimum(),
         getPositiveMinimum(0, descriptor.getCoordDescriptor().getFirstDatasetOfSecondaryAxis()),
         yMin, yMax, incr, descriptor.getCoordDescriptor().isLogarithmicYScale());

      if((rng > 0) && (rng < 250) && (getChartDescriptor().getCoordDescriptor().getMinimum() == null)) {
         rng = 0;
      }

      return rng;
   }

   /**
    * Get the y axis origin point in Java2D units.
    */
   protected int getYOrigin() {
      Number xAxisAt = descriptor.getCoordDescriptor().getXAxisAt();

      if(xAxisAt == null) {
         // start at zero or ymin if ymin > 0
         double ss = getYStart(getYIncrement());
         xAxisAt = ss > 0 ? new Double(ss) : new Double(0);
      }

      return getCoordTranslator().translateY(xAxisAt, false).intValue();
   }

   /**
    * Determine the starting secondary y value.
    */
   protected double getSecondaryYStart(double incr) {
      double rng = getStartValue(descriptor.getCoordDescriptor().getSecondaryMinimum(),
         getPositiveMinimum(descriptor.getCoordDescriptor().getFirstDatasetOfSecondaryAxis(),
            lens.getDatasetCount()), secondaryYMin, secondaryYMax, incr,
            descriptor.getCoordDescriptor().isSecondaryLogarithmicYScale());

      if((rng > 0) && (rng < 250) &&
         (getChartDescriptor().getCoordDescriptor().getSecondaryMinimum() == null)) {
         rng = 0;
      }

      return rng;
   }

   /**
    * Get the starting y value.
    */
   protected double getStartValue(Number minVal, double min, double startVal,
      double endVal, double incr, boolean log) {
      double rng = 0;

      // start at ymin to avoid overlap of axis labels
      if(minVal == null) {
         if(log) {
            rng = startVal;
         }
         else if(startVal < 0) {
            // Both branches round down to a multiple of the increment. For example, -7 with an
            // increment of 5 gives -10, and 7 gives 5.
            rng = incr * Math.floor(startVal / incr);
         }
         else {
            rng = incr * Math.floor(startVal / incr);
         }
      }
      else {
         rng = minVal.doubleValue();
      }

      // for logarithmic scale, non-positive min should be replaced by
      // min positive value, since zero and negative values are
      // arbitrarily small.
      if(log && rng <= 0 && min < 1) {
         rng = min;
      }

      return rng;
   }

   /**
    * Round a value to a power of 10, keeping its sign.
    */
   protected double getLogValue(double val, boolean max) {
      double ret = 1; // base value
      int exp;

      if(val < 0) {
         // negative values keep their sign
         ret = -1;
         // For a max the exponent rounds up and for a min it rounds down. For example, 800 becomes
         // 1000 as a max and 100 as a min, and -800 as a max becomes -1000.
         exp = max ? (int) Math.ceil(log(-1 * val)) : (int) Math.floor(log(-1 * val));
      }
      else {
         exp = max ? (int) Math.ceil(log(val)) : (int) Math.floor(log(val));
      }

      if(exp >= 0) {
         for(int i = 0; i < exp; i++) {
            ret *= 10;
         }
      }
      else {
         for(int i = 0; i < -exp; i++) {
            ret /= 10;
         }
      }

      return ret;
   }

   /**
    * Get the base 10 logarithm of a value, keeping its sign; values between
    * -1 and 1 give 0.
    */
   protected final double log(double v) {
      // Values between -1 and 1 map to zero, so this log is continuous across the sign change and
      // never negative for positive input.
      if(v > -1 && v < 1) {
         return 0;
      }

      return v < 0 ? -1 * (Math.log(-1 * v) / 2.302585092994046) :
         Math.log(v) / 2.302585092994046;
   }

   /**
    * Layout the plot area and axes.
    */
   protected abstract void layout();

   /**
    * Paint the x and y axes.
    */
   protected abstract void paintAxes(Graphics g);

   /**
    * Paint the x and y axes.
    */
   protected void paintAxes(Graphics g, boolean rendererBeforeAxes) {
      if(rendererBeforeAxes) {
         paintAxes(g);
      }
   }

   /**
    * Convert min value to nearest power of 10.
    */
   protected double convertToLogMin(double min) {
      // An exact power of ten is kept. Anything else moves to the next lower power for positives,
      // for example 500 becomes 100, or to the next larger magnitude for negatives, for example
      // -500 becomes -1000. A result of plus or minus 1 is then turned into 0.
      if(Math.abs(min) != Math.pow(10, Math.rint(Math.log(
         Math.abs(min)) / Math.log(10)))) {
         if(min > 0) {
            min = Math.pow(10, Math.ceil(Math.log(min) / Math.log(10)) - 1);
         }
         else if(min < 0) {
            min = Math.pow(10, Math.ceil(Math.log(min * -1) / Math.log(10))) * -1;
         }
      }

      if(min == 1 || min == -1) {
         min = 0;
      }

      return min;
   }

   // ---- support methods to be implemented by sub-classes

   /**
    * Get the CoordTranslator instance for this coordinate.
    * @return coordinate translator.
    * @throws IllegalStateException if a CoordTranslator instance is not
    *         available.
    */
   protected abstract CoordTranslator getCoordTranslator()
      throws IllegalStateException;

   /**
    * Determine whether specified renderer is supported by the coordinate.
    * @param renderer chart renderer.
    * @return true if renderer is supported, false otherwise.
    */
   protected abstract boolean isRendererSupported(ChartRenderer renderer);

   /**
    * Get usable client bounds based upon internal offsets.
    * @return rectangle representing client region.
    */
   protected abstract Rectangle getClientBounds();

   /**
    * Indicate whether coordinate is valid.
    * @return true if coordinate settings valid.
    */
   public abstract boolean isValid();

   /**
    * Ranges and log bounds start at zero and are valid only after the calculate methods have run
    * during layout.
    */
   private Rectangle bounds = null;
   private ChartLens lens = null;
   private ChartElement element = null;
   private ChartDescriptor descriptor = null;
   private ChartRenderer renderer = null;
   private ShapeContainer shapes = null;
   private double yMin = 0;
   private double yMax = 0;
   private double yLogMin = 0;
   private double yLogMax = 0;
   private double secondaryYMin = 0;
   private double secondaryYMax = 0;
   private double secondaryYLogMin = 0;
   private double secondaryYLogMax = 0;
   private double xMin = 0;
   private double xMax = 0;
   private double xLogMin = 0;
   private double xLogMax = 0;
}
