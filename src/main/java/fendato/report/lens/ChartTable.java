package fendato.report.lens;

import fendato.report.ChartLens;

/**
 * ChartTable shows chart data as a table, in the layout TableChartLens
 * reads: the header row holds the x labels, the header column the data set
 * labels, and each following row the values of a data set. It serves as
 * the sample table of a chart at design time.
 */
public class ChartTable extends AbstractTableLens {
   /**
    * Create a table over chart data.
    */
   public ChartTable(ChartLens chart) {
      this.chart = chart;
   }

   @Override
   public int getRowCount() {
      // One row for each data set, plus the header row of x labels.
      return chart.getDatasetCount() + 1;
   }

   @Override
   public int getColCount() {
      return chart.getDatasetSize() + 1;
   }

   @Override
   public int getHeaderRowCount() {
      return 1;
   }

   @Override
   public int getHeaderColCount() {
      return 1;
   }

   @Override
   public Object getObject(int r, int c) {
      // Row 0 holds the x labels, so label i sits in column i + 1. Its corner cell (0, 0) has no
      // label and gives null.
      if(r == 0) {
         return (c == 0) ? null : chart.getLabel(c - 1);
      }

      // Data set r is table row r + 1, and its value i is column i + 1.
      return (c == 0) ? chart.getDatasetLabel(r - 1) : chart.getData(r - 1, c - 1);
   }

   private ChartLens chart;
}
