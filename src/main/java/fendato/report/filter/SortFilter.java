package fendato.report.filter;

import fendato.report.Comparer;
import fendato.report.TableLens;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;

/**
 * SortFilter sorts the rows of a table by one or more columns. The header
 * rows stay on top and the trailer rows at the bottom. Rows whose sort
 * values are equal keep their order in the base table. A column marked as
 * original (setOriginalSortColumn) is not sorted by value: its rows are
 * brought together, in the order their values first appear.
 */
public class SortFilter extends RowMapFilter implements SortedTable {
   /**
    * Create a sort filter.
    * @param table the base table.
    * @param cols the sort columns, the first has the highest priority.
    * @param asc the direction of each sort column, true for ascending.
    */
   public SortFilter(TableLens table, int[] cols, boolean[] asc) {
      super(table);
      this.cols = cols;
      this.asc = asc;
      // Every column sorts by value until setOriginalSortColumn is called.
      this.original = new boolean[cols.length];
   }

   /**
    * Mark the sort columns that keep their original order.
    * @param original a flag for each sort column, true to keep the order in
    * which the values first appear.
    */
   public void setOriginalSortColumn(boolean[] original) {
      // Passing null puts every column back to sorting by value.
      this.original = (original == null) ? new boolean[cols.length] : original;
      // Dropping the map makes the next read sort again with the new flags.
      refresh0();
   }

   /**
    * Get the sort columns.
    */
   public int[] getSortCols() {
      return cols;
   }

   /**
    * Get the sort directions, true for ascending.
    */
   public boolean[] getOrders() {
      return asc;
   }

   /**
    * Set the comparer of a column.
    */
   public void setComparer(int col, Comparer comp) {
      if(comp == null) {
         // Without its own comparer, the column falls back to DefaultComparer.
         comparers.remove(new Integer(col));
      }
      else {
         comparers.put(new Integer(col), comp);
      }

      refresh0();
   }

   /**
    * Get the comparer of a column.
    */
   public Comparer getComparer(int col) {
      Comparer comp = (Comparer) comparers.get(new Integer(col));
      // A new DefaultComparer is returned on each call when none is set.
      return (comp == null) ? new DefaultComparer() : comp;
   }

   /**
    * Drop the sorted order so it is built again on next use.
    */
   private void refresh0() {
      setTable(getTable());
   }

   /**
    * Sort the body rows of the base table.
    */
   int[] createRowMap() {
      final TableLens table = getTable();
      int n = getAllRowCount(table);
      // The header and trailer counts are clamped so the body is never negative in length. With 5
      // rows, 3 header rows and 4 trailer rows, the trailer is cut to 2 and the body is empty.
      int hrow = Math.min(table.getHeaderRowCount(), n);
      int trow = Math.max(0, Math.min(table.getTrailerRowCount(), n - hrow));
      Integer[] body = new Integer[n - hrow - trow];
      final Comparer[] comps = new Comparer[cols.length];
      // for original order columns, the position where a value first appears
      final Hashtable[] firsts = new Hashtable[cols.length];

      for(int i = 0; i < body.length; i++) {
         // body holds base row indexes and is sorted in place below.
         body[i] = new Integer(hrow + i);
      }

      for(int k = 0; k < cols.length; k++) {
         // Comparers are fetched once here, not on every comparison.
         comps[k] = getComparer(cols[k]);

         // When the original array is shorter than cols, the later columns sort by value.
         if(k < original.length && original[k]) {
            firsts[k] = new Hashtable();

            for(int i = 0; i < body.length; i++) {
               // i is the position within the body, so the order of first appearance orders the
               // groups. Values that a SortOrder puts in one group share one key.
               Object key = getKey(comps[k], table.getObject(hrow + i, cols[k]));

               if(!firsts[k].containsKey(key)) {
                  firsts[k].put(key, new Integer(i));
               }
            }
         }
      }

      // Arrays.sort on objects is stable, so ties keep the base order
      Arrays.sort(body, new Comparator() {
         public int compare(Object o1, Object o2) {
            int r1 = ((Integer) o1).intValue();
            int r2 = ((Integer) o2).intValue();

            for(int k = 0; k < cols.length; k++) {
               Object v1 = table.getObject(r1, cols[k]);
               Object v2 = table.getObject(r2, cols[k]);
               int rc;

               if(firsts[k] != null) {
                  // The key of every body value was recorded above. Sort direction is not applied
                  // to original-order columns.
                  rc = ((Integer) firsts[k].get(getKey(comps[k], v1))).intValue() -
                     ((Integer) firsts[k].get(getKey(comps[k], v2))).intValue();
               }
               else {
                  rc = comps[k].compare(v1, v2);

                  // When the asc array is shorter than cols, the remaining columns sort ascending.
                  if(k < asc.length && !asc[k]) {
                     rc = -rc;
                  }
               }

               if(rc != 0) {
                  return rc;
               }
            }

            return 0;
         }
      });

      int[] map = new int[n];

      for(int i = 0; i < n; i++) {
         // Header rows map to themselves at the top and trailer rows at the bottom. For example,
         // with n=6, hrow=1 and trow=1, rows 1-4 take the sorted body.
         map[i] = (i < hrow || i >= n - trow) ? i : body[i - hrow].intValue();
      }

      return map;
   }

   /**
    * Get the key a value is brought together by: its group for a sort
    * order, or the value itself; null is kept apart by a key of its own.
    */
   private static Object getKey(Comparer comp, Object v) {
      if(comp instanceof SortOrder) {
         v = ((SortOrder) comp).getGroupValue(v);
      }

      // A private marker stands for null because Hashtable takes no null key, so all nulls share
      // one group.
      return (v == null) ? NULL : v;
   }

   private static final Object NULL = new Object();
   private int[] cols;
   private boolean[] asc;
   private boolean[] original;
   private Hashtable comparers = new Hashtable();
}
