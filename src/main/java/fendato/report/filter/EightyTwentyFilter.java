package fendato.report.filter;

import fendato.report.TableLens;
import fendato.util.Catalog;

import java.util.Arrays;
import java.util.Comparator;

/**
 * EightyTwentyFilter (Pareto) sorts the rows by a measure column and keeps
 * the rows that together make up 80 percent of the column's total; the
 * remaining rows are merged into one row labeled "Others", whose measure
 * columns hold the sums of the merged rows and whose other columns hold
 * the label. Rows with no number in the measure column count as 0, and
 * a table whose total is not positive is left as it is.
 */
public class EightyTwentyFilter extends RowMapFilter {
   /**
    * Create an 80/20 filter.
    * @param table the base table.
    * @param mcols the measure columns, summed in the "Others" row.
    * @param col the measure column the rows are ranked by.
    * @param asc true to rank ascending, false for descending.
    */
   public EightyTwentyFilter(TableLens table, int[] mcols, int col,
                             boolean asc)
   {
      super(table);
      this.mcols = mcols;
      this.col = col;
      this.asc = asc;
   }

   /**
    * Rank the rows and find the rows to merge.
    */
   int[] createRowMap() {
      final TableLens table = getTable();
      int n = getAllRowCount(table);
      // min keeps the body length from going negative when the header count exceeds the row count.
      int hrow = Math.min(table.getHeaderRowCount(), n);
      Integer[] body = new Integer[n - hrow];
      double total = 0;

      for(int i = 0; i < body.length; i++) {
         body[i] = new Integer(hrow + i);
         total += getNumber(table.getObject(hrow + i, col));
      }

      // stable, so rows with equal measures keep their order
      Arrays.sort(body, new Comparator() {
         public int compare(Object o1, Object o2) {
            // Cells are read again on every comparison; non-numbers rank as 0.
            double v1 = getNumber(table.getObject(((Integer) o1).intValue(), col));
            double v2 = getNumber(table.getObject(((Integer) o2).intValue(), col));
            int rc = (v1 < v2) ? -1 : ((v1 > v2) ? 1 : 0);

            return asc ? rc : -rc;
         }
      });

      // keep rows until their sum reaches 80% of the total; with no positive
      // total there is nothing to rank, so every row is kept
      int keep = (total > 0) ? 0 : body.length;
      double sum = 0;

      // The row that makes the sum reach 80% is kept. For measures 50, 30, 15, 5 (total 100), 50
      // and 30 are kept (sum 80) and 15 and 5 go into "Others" with 20.
      while(keep < body.length && (keep == 0 || sum < total * 0.8)) {
         sum += getNumber(table.getObject(body[keep].intValue(), col));
         keep++;
      }

      others = null;

      // "Others" is only added when at least one row is left over.
      if(keep < body.length) {
         others = new Object[table.getColCount()];
         String label = Catalog.getString("Others");

         for(int c = 0; c < others.length; c++) {
            others[c] = label;
         }

         for(int k = 0; k < mcols.length; k++) {
            double msum = 0;

            for(int i = keep; i < body.length; i++) {
               msum += getNumber(table.getObject(body[i].intValue(), mcols[k]));
            }

            // Measure columns get the sum as a Double, replacing the label, even if the column
            // holds integers.
            others[mcols[k]] = new Double(msum);
         }
      }

      int[] map = new int[hrow + keep + ((others == null) ? 0 : 1)];

      for(int i = 0; i < map.length; i++) {
         // -1 marks the "Others" row; getObject tests for it.
         map[i] = (i < hrow) ? i : ((i < hrow + keep) ? body[i - hrow].intValue() : -1);
      }

      return map;
   }

   @Override
   public Object getObject(int r, int c) {
      // A negative base row only exists when others was built, so others is not null here.
      return (getBaseRowIndex(r) < 0) ? others[c] : super.getObject(r, c);
   }

   /**
    * Get the number in a cell, 0 if it holds none.
    */
   private static double getNumber(Object v) {
      Number num = ValueFormula.toNumber(v);
      return (num == null) ? 0 : num.doubleValue();
   }

   private int[] mcols;
   private int col;
   private boolean asc;
   private Object[] others;
}
