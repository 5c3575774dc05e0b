package fendato.report.filter;

import fendato.report.TableLens;

/**
 * TableSummaryFilter adds a summary row after the rows of a table (before
 * its trailer rows). The summary row holds the result of each formula in
 * its column and the label in the first column that holds no summary.
 */
public class TableSummaryFilter extends RowMapFilter {
   /**
    * Create a table summary filter.
    * @param table the base table.
    * @param label the label of the summary row, null or empty for none.
    * @param sumcols the summary columns.
    * @param formulas the formula of each summary column; a null entry
    * leaves its column empty.
    */
   public TableSummaryFilter(TableLens table, String label, int[] sumcols,
                             Formula[] formulas)
   {
      super(table);
      this.label = label;
      this.sumcols = sumcols;
      this.formulas = formulas;
   }

   /**
    * Map the rows of the base table and compute the summary row.
    */
   int[] createRowMap() {
      int n = getAllRowCount(table);
      int hrow = Math.min(table.getHeaderRowCount(), n);
      // Trailer rows are clamped to those left after the header: 5 rows with 1 header and 10
      // trailers give 4.
      int trow = Math.max(0, Math.min(table.getTrailerRowCount(), n - hrow));
      // The map has one more row than the base table, for the summary row.
      int[] map = new int[n + 1];
      int[] body = new int[n - hrow - trow];

      for(int i = 0; i < body.length; i++) {
         body[i] = hrow + i;
      }

      // The summary row goes right after the body, before the trailer rows.
      sumrow = n - trow;
      summary = new Object[table.getColCount()];

      for(int k = 0; k < sumcols.length; k++) {
         if(k < formulas.length && formulas[k] != null) {
            // A copy of the formula is fed, so every build of the map starts from the formula as
            // given.
            Formula formula = (Formula) formulas[k].clone();
            summary[sumcols[k]] = FormulaUtil.summarize(formula, table,
               sumcols[k], body, body.length);
         }
      }

      if(label != null && label.length() > 0) {
         for(int c = 0; c < summary.length; c++) {
            // The label takes the first column without a summary. If every column holds one, no
            // label is shown.
            if(!isSummaryCol(c)) {
               summary[c] = label;
               break;
            }
         }
      }

      for(int i = 0; i < map.length; i++) {
         // Rows before the summary row keep their index, the summary row maps to -1, and later
         // rows shift by one. With n = 5 and one trailer this gives {0, 1, 2, 3, -1, 4}.
         map[i] = (i < sumrow) ? i : ((i == sumrow) ? -1 : i - 1);
      }

      return map;
   }

   /**
    * Check if a column holds a summary.
    */
   private boolean isSummaryCol(int c) {
      for(int k = 0; k < sumcols.length; k++) {
         if(sumcols[k] == c && k < formulas.length && formulas[k] != null) {
            return true;
         }
      }

      return false;
   }

   @Override
   public Object getObject(int r, int c) {
      // sumrow and summary are set only in createRowMap, so the row map is fetched before they are
      // read.
      getRowMap();
      return (r == sumrow) ? summary[c] : super.getObject(r, c);
   }

   private String label;
   private int[] sumcols;
   private Formula[] formulas;
   private int sumrow;
   private Object[] summary;
}
