package fendato.report.lens;

import fendato.report.ChartLens;

import java.io.Serializable;

/**
 * DefaultChartLens holds chart data in memory: a number of data sets, each
 * with a label and a value for each x label.
 */
public class DefaultChartLens implements ChartLens, Serializable {
   /**
    * Create a chart lens with no data.
    */
   public DefaultChartLens() {
      this(0, 0);
   }

   /**
    * Create a chart lens of empty data sets.
    * @param datasets the number of data sets.
    * @param size the number of values in each data set.
    */
   public DefaultChartLens(int datasets, int size) {
      dlabels = new String[datasets];
      labels = new String[size];
      data = new Number[datasets][size];
   }

   /**
    * Create a chart lens.
    * @param labels the x labels.
    * @param data the values: data[set][index].
    */
   public DefaultChartLens(String[] labels, Number[][] data) {
      this.labels = labels;
      this.data = data;
      // The arrays passed in are held as given, so later changes to them show in the lens. Data
      // set labels start as null.
      this.dlabels = new String[data.length];
   }

   /**
    * Set the number of data sets, keeping the data of those kept.
    */
   public void setDatasetCount(int count) {
      String[] ndlabels = new String[count];
      Number[][] ndata = new Number[count][];

      for(int i = 0; i < count; i++) {
         ndlabels[i] = (i < dlabels.length) ? dlabels[i] : null;
         // A new data set gets one slot per x label, so every row stays as long as labels. Rows
         // already there are kept as the same arrays.
         ndata[i] = (i < data.length) ? data[i] : new Number[labels.length];
      }

      dlabels = ndlabels;
      data = ndata;
   }

   /**
    * Get the number of data sets.
    */
   public int getDatasetCount() {
      // The count comes from data, which setDatasetCount keeps the same length as dlabels.
      return data.length;
   }

   /**
    * Set the number of values in each data set, keeping the values kept.
    */
   public void setDatasetSize(int size) {
      String[] nlabels = new String[size];

      // Math.min keeps the copy in range when shrinking or growing. For example, size 3 over 5
      // labels keeps the first 3, and size 7 leaves the last 2 null.
      System.arraycopy(labels, 0, nlabels, 0, Math.min(size, labels.length));
      labels = nlabels;

      for(int i = 0; i < data.length; i++) {
         Number[] row = new Number[size];

         System.arraycopy(data[i], 0, row, 0, Math.min(size, data[i].length));
         data[i] = row;
      }
   }

   /**
    * Get the number of values in each data set.
    */
   public int getDatasetSize() {
      return labels.length;
   }

   /**
    * Set the label of a data set.
    */
   public void setDatasetLabel(int set, String label) {
      dlabels[set] = label;
   }

   /**
    * Get the label of a data set.
    */
   public String getDatasetLabel(int set) {
      return dlabels[set];
   }

   /**
    * Set an x label.
    */
   public void setLabel(int idx, String label) {
      labels[idx] = label;
   }

   /**
    * Get an x label.
    */
   public String getLabel(int idx) {
      return labels[idx];
   }

   /**
    * Set a value.
    * @param set the data set.
    * @param idx the index of the value in the data set.
    * @param val the value.
    */
   public void setData(int set, int idx, Number val) {
      data[set][idx] = val;
   }

   /**
    * Get a value.
    */
   public Number getData(int set, int idx) {
      return data[set][idx];
   }

   /**
    * Create a copy of the lens and its data.
    */
   public Object clone() {
      try {
         // super.clone shares the arrays. Each is copied, each row too, so a label or value set on
         // the copy leaves this lens unchanged.
         DefaultChartLens lens = (DefaultChartLens) super.clone();

         lens.labels = (String[]) labels.clone();
         lens.dlabels = (String[]) dlabels.clone();
         lens.data = new Number[data.length][];

         for(int i = 0; i < data.length; i++) {
            lens.data[i] = (Number[]) data[i].clone();
         }

         return lens;
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   private String[] labels;
   private String[] dlabels;
   private Number[][] data;
}
