package fendato.report.filter;

import fendato.report.Comparer;
import fendato.report.TableFilter;

/**
 * A table filter whose rows are in the order of some of its columns. The
 * group filters take a SortedTable, so the rows of a group are next to each
 * other.
 */
public interface SortedTable extends TableFilter {
   /**
    * Get the sort columns, in the order of their priority.
    */
   public int[] getSortCols();

   /**
    * Get the sort directions, true for ascending, one for each sort column.
    */
   public boolean[] getOrders();

   /**
    * Set the comparer used for a column. It orders the values of the column
    * and decides which values fall in the same group.
    * @param col the column index.
    * @param comp the comparer, null to use the default one.
    */
   public void setComparer(int col, Comparer comp);

   /**
    * Get the comparer used for a column.
    * @param col the column index.
    * @return the comparer set for the column, or the default comparer.
    */
   public Comparer getComparer(int col);
}
