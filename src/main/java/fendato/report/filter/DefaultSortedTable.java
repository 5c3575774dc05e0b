package fendato.report.filter;

import fendato.report.Comparer;
import fendato.report.TableLens;

import java.util.Hashtable;

/**
 * A sorted table over a table whose rows are already in the order of the
 * sort columns, so no row is moved. It lets a table that is sorted by its
 * source be grouped.
 */
public class DefaultSortedTable extends RowMapFilter implements SortedTable {
   /**
    * Create a sorted table.
    * @param table the table, already in the order of the columns.
    * @param cols the sort columns.
    */
   public DefaultSortedTable(TableLens table, int[] cols) {
      super(table);
      this.cols = cols;
   }

   /**
    * Every row stays where it is.
    */
   int[] createRowMap() {
      // An identity map: no row is moved, so the order comes wholly from the base table.
      int[] map = new int[getAllRowCount(table)];

      for(int i = 0; i < map.length; i++) {
         map[i] = i;
      }

      return map;
   }

   /**
    * Get the sort columns.
    */
   public int[] getSortCols() {
      // The array given to the constructor is returned as is.
      return cols;
   }

   /**
    * Get the sort directions; the table is taken to be ascending.
    */
   public boolean[] getOrders() {
      boolean[] orders = new boolean[cols.length];

      for(int i = 0; i < orders.length; i++) {
         // true means ascending.
         orders[i] = true;
      }

      return orders;
   }

   /**
    * Set the comparer of a column.
    */
   public void setComparer(int col, Comparer comp) {
      if(comp == null) {
         comparers.remove(new Integer(col));
      }
      else {
         comparers.put(new Integer(col), comp);
      }
   }

   /**
    * Get the comparer of a column.
    */
   public Comparer getComparer(int col) {
      Comparer comp = (Comparer) comparers.get(new Integer(col));
      // A new DefaultComparer is returned on each call when none is set; setting null removes a
      // column's comparer.
      return (comp == null) ? new DefaultComparer() : comp;
   }

   private int[] cols;
   private Hashtable comparers = new Hashtable();
}
