package fendato.report.filter;

import fendato.report.TableLens;

/**
 * Runs formulas over rows of a table for the filters and the running
 * totals.
 */
public final class FormulaUtil {
   /**
    * Summarize a column over some rows of a table.
    * @param formula the formula, it is reset first; null gives null.
    * @param table the table.
    * @param col the summary column.
    * @param rows the rows, the first count entries are used.
    * @param count the number of rows.
    * @return the formula result.
    */
   public static Object summarize(Formula formula, TableLens table, int col,
                                  int[] rows, int count)
   {
      // A null formula gives null without reading the table.
      if(formula == null) {
         return null;
      }

      // Reset first, so values from an earlier call on the same formula do not carry over.
      formula.reset();
      int[] cols2 = (formula instanceof Formula2) ?
         ((Formula2) formula).getSecondaryColumns() : null;

      // Only the first count entries of rows are read; count must not exceed rows.length.
      for(int i = 0; i < count; i++) {
         if(cols2 == null) {
            formula.addValue(table.getObject(rows[i], col));
         }
         else {
            Object[] v = new Object[cols2.length + 1];
            // The summary column goes first, then the secondary columns in getSecondaryColumns
            // order, as Formula2 expects.
            v[0] = table.getObject(rows[i], col);

            for(int j = 0; j < cols2.length; j++) {
               v[j + 1] = table.getObject(rows[i], cols2[j]);
            }

            ((Formula2) formula).addValue(v);
         }
      }

      return formula.getResult();
   }
}
