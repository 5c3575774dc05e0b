package fendato.report.chart.coord;

import fendato.report.chart.ChartConfig;
import fendato.report.chart.ChartCoord;
import fendato.report.chart.CoordDescriptor;
import fendato.report.internal.Util;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Arrays;

/**
 * One dimension coordinate base class.
 */
public abstract class Coord1D extends ChartCoord {
   protected void layout() {
      CoordDescriptor cdesc =
	getChartDescriptor().getCoordDescriptor();

      // calculate the y axis range for the primary y axis
      calculatePrimaryYRange();
      // The label sizes depend on the axis range just calculated, so that range has to be computed
      // first.
      yLabelWidth = getMaxYLabelWidth();
      yLabelHeight = getMaxYLabelHeight();
      xLabelWidth = getMaxXLabelWidth();
      xLabelHeight = getMaxXLabelHeight();
      
      // calculate the secondary y axis range and width for second y-axis
      if(cdesc.getFirstDatasetOfSecondaryAxis() != -1 &&
         cdesc.getFirstDatasetOfSecondaryAxis() < getChartLens().getDatasetCount())
      {
         calculateSecondaryYRange();
         secondaryYLabelWidth = getMaxSecondaryYLabelWidth();
         secondaryYLabelHeight = getMaxSecondaryYLabelHeight();
      }

      // calculate client area bounds
      calculateClientBounds();
      getChartRenderer().setBounds(clientBounds);
   }

   /**
    * Paint all the coordinate's axes.
    * @param g the specified Graphics.
    */
   protected void paintAxes(Graphics g) {
      paintAxes(g, true);
   }

   /**
    * Calculate the client area bounds.
    */
   protected abstract void calculateClientBounds();
   /**
    * Paint Y Axis.
    * @param graphics The specified graphics to paint to.
    * @param isPrimary whether the y axis is primary or secondary.
    */
   protected abstract void
      paintYAxis(Graphics graphics, boolean isPrimary);

   /**
    * Check if any dataset has 3D effect.
    */
   protected final boolean isEffect3D() {
      for(int i = 0; i < getChartLens().getDatasetCount(); i++) {
	 int ctype = getChartDescriptor().getChartStyle(i);

	 // A style of 0 means no explicit style and is never treated as 3D.
	 if(ctype != 0 && ChartConfig.isEffect3D(ctype)) {
	    return true;
	 }
      }

      return false;
   }

   /**
    * Check if any dataset is stacked.
    */
   protected final boolean isStacked() {
      for(int i = 0; i < getChartLens().getDatasetCount(); i++) {
	 int ctype = getChartDescriptor().getChartStyle(i);

	 // A style of 0 does not count as stacked here, even though the range methods let it inherit
	 // stacking from the dataset before it.
	 if(ctype != 0 && ChartConfig.isStack(ctype)) {
	    return true;
	 }
      }

      return false;
   }

   /**
    * Calculate the primary y-axis max. This method handles stacking.
    */
   protected double calculatePrimaryMax() {
      if(isStacked()) {
         // All three start at 0, so the result is never below 0 even when every value is negative.
         double max = 0, max2 = 0, max3 = 0;

	 for(int i = 0; i < getChartLens().getDatasetSize(); i += 1) {
	    boolean stack = false;
	    max2 = 0;
	    int lastTarget = getLastPrimaryDataset();

            for(int k = 0; k <= lastTarget; k += 1) {
	       // Missing or non-numeric cells count as 0, so they add nothing to a stack and only pull
	       // max3 toward 0.
	       double val = Util.doubleValue(getChartLens().getData(k, i), 0);
	       int ctype = getChartDescriptor().getChartStyle(k);

	       // A style of 0 means the dataset continues whatever the previous dataset did: it joins
	       // the stack if the one before was stacked, otherwise it is measured on its own.
	       if(ctype != 0 && ChartConfig.isStack(ctype) ||
                  ctype == 0 && stack)
               {
		  stack = true;

		  // Only positive values add to the upward stack height; negatives are summed separately
		  // by calculatePrimaryMin. For example, values 5, -2, 3 in one stacked row give max2 = 8.
		  if(val > 0) {
		     max2 += val;
                  }
	       }
	       else {
		  stack = false;
		  // Unstacked datasets are compared one value at a time across all rows, so max3 keeps the
		  // largest single value.
		  max3 = Math.max(val, max3);
	       }
	    }

	    max = Math.max(max, max2);
	 }

	 max = Math.max(max, max3);

         // The axis is widened to include the largest target line, rounded up. For example, a
         // target of 12.3 with a data max of 10 gives 13.
         double[] tarr = new double[getChartDescriptor().getPlotDescriptor().
           getTargetCount()];
         if(tarr.length > 0) {
            for(int i = 0; i < tarr.length; i++)
               tarr[i] = getChartDescriptor().getPlotDescriptor().
                  getTargetAt(i).getValue().doubleValue();
            java.util.Arrays.sort(tarr);
            int mtarr = (int)Math.ceil(tarr[tarr.length-1]);
            if(max < mtarr)
               max = mtarr;
         }
	 return max;
      }
      else {
         return super.calculatePrimaryMax();
      }
   }

   /**
    * Calculate the primary y-axis min. This method handles stacking.
    */
   protected double calculatePrimaryMin() {
      if(isStacked()) {
         // All three start at 0, so the result is never above 0 even when every value is positive.
         double min = 0, min2 = 0, min3 = 0;

	 for(int i = 0; i < getChartLens().getDatasetSize(); i += 1) {
	    boolean stack = false;
	    min2 = 0;
	    int lastTarget = getLastPrimaryDataset();

            for(int k = 0; k <= lastTarget; k += 1) {
	       double val = Util.doubleValue(getChartLens().getData(k, i), 0);
	       int ctype = getChartDescriptor().getChartStyle(k);

	       if(ctype != 0 && ChartConfig.isStack(ctype) ||
                  ctype == 0 && stack)
               {
		  stack = true;

		  // Only negative values add to the downward stack depth. For example, values -4, 2, -1
		  // give min2 = -5.
		  if(val < 0) {
		     min2 += val;
                  }
	       }
	       else {
		  stack = false;
		  min3 = Math.min(val, min3);
	       }
	    }

	    min = Math.min(min, min2);
	 }

	 min = Math.min(min, min3);

         double[] tarr = new double[getChartDescriptor().getPlotDescriptor().
           getTargetCount()];
         if(tarr.length > 0) {
            for(int i = 0; i < tarr.length; i++)
               tarr[i] = getChartDescriptor().getPlotDescriptor().
                  getTargetAt(i).getValue().doubleValue();
            java.util.Arrays.sort(tarr);
            // The smallest target is rounded down and widens the axis downward. For example, a
            // target of -2.5 gives -3.
            int mtarr = (int)Math.floor(tarr[0]);
            if(min > mtarr)
               min = mtarr;
         }
	 return min;
      }
      else {

	 return super.calculatePrimaryMin();
      }
   }

   /**
    * Calculate the secondary y-axis max.
    */
   protected double calculateSecondaryMax() {
      if(isStacked()) {
         double max = 0, max2 = 0, max3 = 0;
         // The secondary datasets may begin with style 0 and continue a primary stack, so the
         // stacking state at the boundary is carried over.
         boolean lastStack = false;
         int lastTarget = getLastPrimaryDataset();

         // when our last target dataset is a stacked chart
         // we assume the start of the secondary y-axis is
         // stacked.
         if(lastTarget >= 0) {
            // This walks back from the last primary dataset to the nearest one with an explicit
            // style; style 0 entries are skipped because they do not decide stacking on their own.
            for(; lastTarget >= 0; lastTarget -= 1) {
               int ctype = getChartDescriptor().getChartStyle(lastTarget);

               if(ctype != 0) {
                  lastStack = ChartConfig.isStack(ctype);
                  break;
               }
            }
         }

	 for(int i = 0; i < getChartLens().getDatasetSize(); i += 1) {
	    max2 = 0;
            boolean stack = lastStack;
            int start = getLastPrimaryDataset() + 1;

            // Only datasets after the last primary one belong to the secondary axis. Unlike the
            // primary max, no target values are applied here.
            for(int k = start; k < getChartLens().getDatasetCount(); k += 1) {
               double val = Util.doubleValue(getChartLens().getData(k, i), 0);
               int ctype = getChartDescriptor().getChartStyle(k);

               if((ctype != 0 && ChartConfig.isStack(ctype)) || (ctype == 0 && stack)) {
                  stack = true;

                  if(val > 0) {
                     max2 += val;
                  }
               }
               else {
                  stack = false;
                  max3 = Math.max(val, max3);
               }
	    }

	    max = Math.max(max, max2);
	 }

	 max = Math.max(max, max3);
	 return max;
      }
      else {
         return super.calculateSecondaryMax();
      }
   }

   /**
    * Get the label width of Y axis.
    */
   protected int getYLabelWidth() {
      return yLabelWidth;
   }

   protected void setYLabelWidth(int wid) {
      this.yLabelWidth = wid;
   }

   /**
    * Get the label height of Y axis.
    */
   protected int getYLabelHeight() {
      return yLabelHeight;
   }

   protected void setYLabelHeight(int hgt) {
      this.yLabelHeight = hgt;
   }

   /**
    * Get the label width of X axis.
    */
   protected int getXLabelWidth() {
      return xLabelWidth;
   }

   protected void setXLabelWidth(int wid) {
      this.xLabelWidth = wid;
   }

   /**
    * Get the label height of X axis.
    */
   protected int getXLabelHeight() {
      return xLabelHeight;
   }

   protected void setXLabelHeight(int hgt) {
      this.xLabelHeight = hgt;
   }

   /**
    * Get the label width of secondary Y axis.
    */
   protected int getSecondaryYLabelWidth() {
      return secondaryYLabelWidth;
   }

   protected void setSecondaryYLabelWidth(int wid) {
      this.secondaryYLabelWidth = wid;
   }

   /**
    * Get the label height of secondary Y axis.
    */
   protected int getSecondaryYLabelHeight() {
      return secondaryYLabelHeight;
   }

   protected void setSecondaryYLabelHeight(int hgt) {
      this.secondaryYLabelHeight = hgt;
   }

   /**
    * Get the 3D depth for this coordinate.
    */
   protected int getDepth() {
      return depth;
    }

    protected void setDepth(int depth) {
      this.depth = depth;
    }

   /**
    * Get the axis 2d Client bounds.
    */
   protected Rectangle getClientBounds() {
      return clientBounds;
   }

   protected void setClientBounds(Rectangle rect) {
      this.clientBounds = rect;
   }

   /**
    * Check if renders valid content.
    */
   public boolean isValid() {
      return true;
   }

   private int yLabelWidth = 0;
   private int yLabelHeight = 0;
   private int xLabelWidth = 0;
   private int xLabelHeight = 0;
   private int secondaryYLabelWidth = 0;
   private int secondaryYLabelHeight = 0;
   private int depth = 0;
   private Rectangle clientBounds = new Rectangle();
}
