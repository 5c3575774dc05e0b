package fendato.report.lens;

import fendato.report.ChartLens;
import fendato.report.TableLens;

import java.text.Format;
import java.util.Hashtable;

/**
 * TableChartLens shows a table as chart data, in the layout of a crosstab:
 * the last header row holds the x labels, the last header column holds
 * the data set labels, and each row below the header rows is a data set
 * (at least one header row and one header column are taken). Cells that
 * are not numbers (strings are parsed) give null. Labels and values set
 * on the lens (by a script), null too, are shown in place of those of
 * the table.
 */
public class TableChartLens implements ChartLens {
   /**
    * Create a chart lens over a table.
    */
   public TableChartLens(TableLens table) {
      this.table = table;
   }

   /**
    * Set the format of the x labels, null to show them as text.
    */
   public void setLabelFormat(Format format) {
      labelFormat = format;
   }

   /**
    * Set the format of the data set labels, null to show them as text.
    */
   public void setDatasetLabelFormat(Format format) {
      datasetLabelFormat = format;
   }

   public int getDatasetCount() {
      // moreRows(EOT) is asked first, so getRowCount counts the rows past those loaded so far.
      table.moreRows(TableLens.EOT);
      // A table with no more rows than header rows gives no data sets rather than a negative
      // count.
      return Math.max(0, table.getRowCount() - getHeaderRows());
   }

   public int getDatasetSize() {
      return Math.max(0, table.getColCount() - getHeaderCols());
   }

   public Number getData(int set, int idx) {
      // The key joins set and index with a comma, so set 1 index 12 ("1,12") and set 11 index 2
      // ("11,2") stay apart.
      Object val = data.get(set + "," + idx);

      // Only a value never set falls back to the table. A value set to null is stored as NULL and
      // is not replaced.
      if(val == null) {
         val = table.getObject(set + getHeaderRows(), idx + getHeaderCols());
      }

      if(val instanceof Number) {
         return (Number) val;
      }

      try {
         // NULL is not a Number and gives null here. Other values are trimmed and parsed, so "
         // 12.5 " gives 12.5 and "n/a" gives null.
         return (val == null || val == NULL) ? null :
            Double.valueOf(val.toString().trim());
      }
      catch(NumberFormatException ex) {
         return null;
      }
   }

   /**
    * Get the x label object, as in the table.
    */
   public Object getLabelObject(int idx) {
      // The last header row holds the x labels.
      return table.getObject(getHeaderRows() - 1, idx + getHeaderCols());
   }

   public String getLabel(int idx) {
      Object label = labels.get(Integer.valueOf(idx));

      // A label set to null wins first, then a label set, and only then the table cell.
      return (label == NULL) ? null : (label != null) ? (String) label :
         format(getLabelObject(idx), labelFormat);
   }

   /**
    * Set an x label.
    */
   public void setLabel(int idx, String label) {
      labels.put(Integer.valueOf(idx), (label == null) ? NULL : label);
   }

   /**
    * Get the data set label object, as in the table.
    */
   public Object getDatasetLabelObject(int set) {
      // The last header column holds the data set labels.
      return table.getObject(set + getHeaderRows(), getHeaderCols() - 1);
   }

   public String getDatasetLabel(int set) {
      Object label = dlabels.get(Integer.valueOf(set));

      return (label == NULL) ? null : (label != null) ? (String) label :
         format(getDatasetLabelObject(set), datasetLabelFormat);
   }

   /**
    * Set the label of a data set.
    */
   public void setDatasetLabel(int set, String label) {
      dlabels.put(Integer.valueOf(set), (label == null) ? NULL : label);
   }

   /**
    * Set a value.
    * @param set the data set.
    * @param idx the index of the value in the data set.
    * @param val the value.
    */
   public void setData(int set, int idx, Number val) {
      data.put(set + "," + idx, (val == null) ? NULL : val);
   }

   /**
    * Create a copy of the lens, over the same table.
    */
   public Object clone() {
      try {
         // The maps are copied so values set on the copy leave this lens unchanged; the table
         // itself is shared.
         TableChartLens lens = (TableChartLens) super.clone();

         lens.labels = (Hashtable) labels.clone();
         lens.dlabels = (Hashtable) dlabels.clone();
         lens.data = (Hashtable) data.clone();
         return lens;
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   private int getHeaderRows() {
      // A table without header rows still gives row 0 as the x labels.
      return Math.max(1, table.getHeaderRowCount());
   }

   private int getHeaderCols() {
      return Math.max(1, table.getHeaderColCount());
   }

   /**
    * Show a label as text.
    */
   private static String format(Object val, Format fmt) {
      if(val == null) {
         return null;
      }

      try {
         // A format that rejects the value falls back to the plain text.
         return (fmt == null) ? val.toString() : fmt.format(val);
      }
      catch(IllegalArgumentException ex) {
         // the format does not fit the value
         return val.toString();
      }
   }

   private TableLens table;
   private Format labelFormat;
   private Format datasetLabelFormat;
   private Hashtable labels = new Hashtable(); // Integer -> String
   private Hashtable dlabels = new Hashtable(); // Integer -> String
   private Hashtable data = new Hashtable(); // "set,idx" -> Number
   /**
    * Hashtable cannot hold null values, so this marker stands for a label or value set to null.
    */
   private static final Object NULL = new Object(); // set to null
}
