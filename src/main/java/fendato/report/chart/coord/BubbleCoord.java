package fendato.report.chart.coord;

import fendato.report.ChartLens;
import fendato.report.ReportLog;
import fendato.report.chart.ChartRenderer;
import fendato.report.chart.CoordTranslator;
import fendato.report.chart.internal.ChartUtil;
import fendato.report.chart.renderer.BubbleCoordRenderer;
import fendato.report.internal.Util;

import java.awt.Rectangle;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

/**
 * Coordinate system for bubble charts, with primary and secondary scales.
 */
public class BubbleCoord extends ScalarCoord {

   /**
    * Is the renderer compatible with this Coord implementation.
    * @param renderer an instance of ChartRenderer
    * @return True if the renderer is compatible with this bubble
    * coordinate system.
    */
   protected boolean isRendererSupported(ChartRenderer renderer) {
      return renderer instanceof BubbleCoordRenderer;
   }

   /**
    * Calculate the maximum of the primary Y axis based on the descriptor
    * data and type of plot.
    * @return calculated max value of the Y axis.
    */
   protected double calculatePrimaryMax() {
      return calculateMax(false);
   }

   /**
    * Calculate the maximum of the secondary Y axis based on the descriptor
    * data and type of plot.
    * @return calculated max value of the Y axis.
    */
   protected double calculateSecondaryMax() {
      return calculateMax(true);
   }

   /**
    * Calculate the maximum of the Y axis based on the descriptor
    * data and type of plot.
    * @return calculated max value of the Y axis.
    */
   private double calculateMax(boolean secondary) {
      ChartLens chartLens = getChartLens();
      // Datasets come in pairs (value, diameter). The primary axis covers pairs up to
      // getLastPrimaryDataset and the secondary axis the rest.
      int startSet = secondary ? getLastPrimaryDataset() + 1 : 0;
      int datasetCount = secondary ? chartLens.getDatasetCount() :
         getLastPrimaryDataset() + 1;
      double max = Double.NEGATIVE_INFINITY;

      // Stepping by 2 with bound datasetCount-1 reads only complete pairs; a trailing unpaired
      // dataset is skipped.
      for(int i = startSet; i < datasetCount-1; i+=2) {
         double dsmax = Double.NEGATIVE_INFINITY;

         for(int j = 0; j < chartLens.getDatasetSize(); j++) {
            // Top of a bubble is value plus half the diameter, e.g. value 10 with diameter 4
            // reaches 12. Missing cells fall back to negative infinity, so they never win.
            dsmax = Math.max(dsmax,
                             Util.doubleValue(chartLens.getData(i, j),
                                              Double.NEGATIVE_INFINITY) +
                             Util.doubleValue(chartLens.getData(i + 1, j),
                                              Double.NEGATIVE_INFINITY) / 2.0);
         }

         max = Math.max(max, dsmax);
      }

      // With no usable pairs the axis maximum falls back to 0.
      max = max == Double.NEGATIVE_INFINITY ? 0 : max;

      return max;
   }

   /**
    * Calculate the minimum of the primary Y axis based on the descriptor
    * data and type of plot.
    * @return calculated min value of the Y axis.
    */
   protected double calculatePrimaryMin() {
      return calculateMin(false);
   }

   /**
    * Calculate the minimum of the secondary Y axis based on the descriptor
    * data and type of plot.
    * @return calculated min value of the Y axis.
    */
   protected double calculateSecondaryMin() {
      return calculateMin(true);
   }

   /**
    * Calculate the minimum of the Y axis based on the descriptor
    * data and type of plot.
    * @return calculated min value of the Y axis.
    */
   private double calculateMin(boolean secondary) {
      ChartLens chartLens = getChartLens();
      int startSet = secondary ? getLastPrimaryDataset() + 1 : 0;
      int datasetCount = secondary ? chartLens.getDatasetCount() :
         getLastPrimaryDataset() + 1;
      double min = Double.POSITIVE_INFINITY;

      // Same pair walk as calculateMax, with the bottom at value minus half the diameter.
      for(int i = startSet; i < datasetCount-1; i+=2) {
         double dsmin = Double.POSITIVE_INFINITY;

         for(int j = 0; j < chartLens.getDatasetSize(); j++) {
            // A missing diameter becomes negative infinity, so subtracting half of it gives
            // positive infinity and the cell never sets the minimum.
            dsmin = Math.min(dsmin,
                             Util.doubleValue(chartLens.getData(i, j),
                                              Double.POSITIVE_INFINITY) -
                             Util.doubleValue(chartLens.getData(i + 1, j),
                                              Double.NEGATIVE_INFINITY)/2.0);
         }
         min = Math.min(min, dsmin);
      }

      // With no usable pairs the minimum falls back to 0 as well.
      min = min == Double.POSITIVE_INFINITY ? 0 : min;

      return min;
   }

   /**
    * Calculate the client bounds of the dataset elements within the plot area.
    */
   protected void calculateClientBounds() {
      int xh = getXLabelHeight();
      // Unrotated Y labels overhang by half their height at the top, so the X label area and the
      // top margin are both at least that tall.
      int maxYLabelHeight = Math.max((getChartDescriptor().getCoordDescriptor()
                                      .getYLabelRotation() == 0.0) ?
                                     getYLabelHeight()/2 : getYLabelHeight(),
                                     (getChartDescriptor().getCoordDescriptor()
                                      .getSecondaryYLabelRotation() == 0.0) ?
                                     getSecondaryYLabelHeight()/2 :
                                     getSecondaryYLabelHeight());

      setXLabelHeight(Math.max(xh, maxYLabelHeight));

      Rectangle bounds = getBounds();
      Rectangle clientBounds = new Rectangle();

      int offsetY = 0;

      // add small amount transparent to the sides
      clientBounds.x = bounds.x + getYLabelWidth() + 5 + 4;
      clientBounds.y = bounds.y + maxYLabelHeight;
      clientBounds.width = bounds.width - getYLabelWidth() - 5 -
         4 -
         (getSecondaryYLabelWidth() > 0 ?
          getSecondaryYLabelWidth() + 5 + 4 : 0);
      clientBounds.height = bounds.height - getXLabelHeight() - 1 -
         maxYLabelHeight;

      ChartLens chartLens = getChartLens();
      double primaryMax = Double.NEGATIVE_INFINITY;
      double secondaryMax = Double.NEGATIVE_INFINITY;

      // The loop starts at index 1 and steps by 2, so it visits only the diameter dataset of each
      // primary pair.
      for(int i = 1; i <= getLastPrimaryDataset(); i+=2) {
         double dsmax = Double.NEGATIVE_INFINITY;

         for(int j = 0; j < chartLens.getDatasetSize(); j++) {
            dsmax = Math.max(dsmax,
                             Util.doubleValue(chartLens.getData(i, j),
                                              Double.NEGATIVE_INFINITY));
         }

         primaryMax = Math.max(primaryMax, dsmax);
      }

      // Secondary diameters start one past the first value dataset of the secondary range.
      for(int i = getLastPrimaryDataset() + 2; i < chartLens.getDatasetCount();
          i+=2) {
         double dsmax = Double.NEGATIVE_INFINITY;

         for(int j = 0; j < chartLens.getDatasetSize(); j++) {
            dsmax = Math.max(dsmax,
                             Util.doubleValue(chartLens.getData(i, j),
                                              Double.NEGATIVE_INFINITY));
         }

         secondaryMax = Math.max(secondaryMax, dsmax);
      }

      // If the widest bubbles in a row would be wider than the plot at the height-based scale,
      // scale by width instead so bubbles fit across.
      if(primaryMax * chartLens.getDatasetSize() *
         clientBounds.height / Math.abs(getYMax() - getYMin()) >
         clientBounds.width)
      {
         int totalGap = ChartUtil.calculateTotalGap(
            ChartUtil.calculateBarGap(getChartDescriptor().
                                      getPlotDescriptor()), 1,
            chartLens.getDatasetSize(), getChartDescriptor());
         primaryUnitSize = (clientBounds.width - totalGap) /
            (primaryMax * chartLens.getDatasetSize());
      }
      else {
         primaryUnitSize = clientBounds.height /
            Math.abs(getYMax() - getYStart(getYIncrement()));
      }

      // The secondary scale is computed only when secondary diameters exist; otherwise it keeps
      // its last value.
      if(secondaryMax > Double.NEGATIVE_INFINITY &&
         secondaryMax *chartLens.getDatasetSize()*clientBounds.height /
         Math.abs(getSecondaryYMax() - getSecondaryYMin()) >
         clientBounds.width)
      {
         int totalGap = ChartUtil.calculateTotalGap(
            ChartUtil.calculateBarGap(getChartDescriptor().getPlotDescriptor()),
            1, chartLens.getDatasetSize(), getChartDescriptor());
         secondaryUnitSize = (clientBounds.width - totalGap) /
            (secondaryMax * chartLens.getDatasetSize());
      }
      else if(secondaryMax > Double.NEGATIVE_INFINITY) {
         secondaryUnitSize = clientBounds.height /
            Math.abs(getSecondaryYMax() - getSecondaryYStart(
               getSecondaryYIncrement()));
      }

      int diff = clientBounds.height;

      // Height shrinks to the larger of the scaled axis spans; the secondary span counts only when
      // a secondary axis starts after dataset 0.
      clientBounds.height = (int) Math.max(
         primaryUnitSize * Math.abs(getYMax() - getYStart(getYIncrement())),
         getChartDescriptor().getCoordDescriptor().getFirstDatasetOfSecondaryAxis() > 0 ?
         secondaryUnitSize * Math.abs(getSecondaryYMax() -
                                      getSecondaryYStart(
                                         getSecondaryYIncrement())) :
         Double.NEGATIVE_INFINITY);
      diff = diff - clientBounds.height;
      // Leftover height is split to center the plot vertically.
      clientBounds.y = clientBounds.y + diff/2;

      setDepth(offsetY);
      setClientBounds(clientBounds);
      setVisibleDatapoints(chartLens.getDatasetSize());
   }

   /**
    * Bubble charts must have at least 2 datasets and must have them in
    * sets of 2.
    */
   public boolean isValid() {
      int datasetCnt = getChartLens().getDatasetCount();

      // Values and diameters are paired, so the count must be even and at least 2.
      if(datasetCnt < 2 || datasetCnt % 2 != 0) {
         ReportLog.print("Bubble charts must have datasets in groups of 2.", 4);
         return false;
      }

      return true;
   }

   /**
    * Get the CoordTranslator which can calculate the translation of data maps to
    * Points within the ClientBounds.
    * @return the CoordTranslator.
    */
   protected CoordTranslator getCoordTranslator() throws IllegalStateException {
      return translator;
   }

   private CoordTranslator translator = new CoordTranslator() {
      public Number translateX(Number xpos) {
         Rectangle clientBounds = getClientBounds();
         int visDataPts = getChartLens().getDatasetSize();
         double width = clientBounds.width;
         // Each data point gets one width slot and points sit at slot centres; e.g. width 100 with
         // 4 points gives offset x+12.5 and a step of 25.
         double offset =
            clientBounds.x + (width - width / visDataPts * (visDataPts-1)) / 2.0;

         return new Float((float)(offset + xpos.floatValue() * width / visDataPts));
      }

      public Number translateY(Number ypos, boolean secondary) {
         Rectangle clientBounds = getClientBounds();
         // The axis start is subtracted so the Y start value maps to the bottom edge of the client
         // bounds.
         float delta = secondary ? (float)
            (getSecondaryYStart(getSecondaryYIncrement()) * secondaryUnitSize) :
            (float) (this.getYStart() * primaryUnitSize);
         float yValue = secondary ? (float) secondaryUnitSize :
            (float) primaryUnitSize;
         float yDist = (float) (clientBounds.y + clientBounds.height -
                                (yValue * ypos.floatValue() - delta));

         return new Float(yDist);
      }

      public int getDepth() {
         return 0;
      }

      public Point2d translatePoint(double xpos, double ypos, boolean secondary) {
         return new Point2d(translateX(new Double(xpos)).doubleValue(),
                            translateY(new Double(ypos), secondary).doubleValue());
      }

      public Point2d translatePoint(Point3d pt) {
         throw new UnsupportedOperationException(
            "Translator does not support 3D coordinates.");
      }
      public double getXStart() {
         return BubbleCoord.super.getXStart(getXIncrement());
      }

      public double getYStart() {
         return BubbleCoord.super.getYStart(getYIncrement());
      }

      public double getZStart() {
         throw new UnsupportedOperationException(
            "Translator does not support 3D coordinates.");
      }
   };

   /**
    * Kept at negative infinity here; nothing in this class reads or updates it.
    */
   private double maxDiameter = Double.NEGATIVE_INFINITY;
   private double maxSecondaryDiameter = Double.NEGATIVE_INFINITY;
   private double primaryUnitSize = 0;
   private double secondaryUnitSize = 0;
}
