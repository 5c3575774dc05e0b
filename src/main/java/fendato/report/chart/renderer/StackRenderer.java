package fendato.report.chart.renderer;

import fendato.report.ChartLens;
import fendato.report.chart.ChartRenderer;

import java.awt.Graphics;

/**
 * Base for stacked renderers, whose trend lines follow the total of each category rather than a
 * single dataset.
 */
public abstract class StackRenderer extends ChartRenderer {
   /**
    * Temporarily swaps in a one-dataset lens holding the totals and then puts the original back;
    * if painting throws, the swap is not undone.
    */
   protected void paintTrendlines(Graphics g, double[] values) {
      ChartLens olens = getChartLens();
      ChartLens nlens = new SimpleChartLens(values);
      setChartLens(nlens);
      paintTrendlines(g, 0, values.length, -1);
      setChartLens(olens);
   }

   /**
    * A read-only lens with one dataset that exposes a double array as the data series.
    */
   public class SimpleChartLens implements ChartLens {

      public SimpleChartLens(double[] dataArray) {
         this.dataArray = dataArray;
      }

      /**
       * Return a clone of this object with identical state.
       */
      @Override
      public Object clone() {
         return new SimpleChartLens(dataArray != null ? dataArray.clone() : null);
      }
      /**
       * Get the number of datasets in this chart lens.
       */
      @Override
      public int getDatasetCount() {
         return 1;
      }
   
      /**
       * Get the length of a dataset in this chart lens.
       */
      @Override
      public int getDatasetSize() {
         return dataArray.length;
      }
      /**
       * Get the label of a dataset.
       * @param idx the index of dataset,
       * <tt>0 <= idx < getDatasetCount()</tt>
       */
      @Override
      public String getDatasetLabel(int idx) {
         return null;
      }
   
      /** If this ChartLens provides a category label, return it here */
      @Override
      public String getLabel(int idx) {
         return null;
      }
   
      /**
       * Get the data at a specified location.
       * @param idx the index of dataset to return,
       * <tt>0 <= idx < getDatasetCount()</tt>
       * @param i the index of data point in the dataset to return,
       * <tt>0 <= i < getDatasetSize(idx)</tt>
       */
      @Override
      public Number getData(int idx, int i) {
         // Any dataset index other than 0, or a null array, gives null; i is not range-checked.
         return dataArray != null && idx == 0 ? new Double(dataArray[i]) : null;
      }

      double[] dataArray;
   }
}
