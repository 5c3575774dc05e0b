package fendato.report.internal;

import fendato.report.filter.GroupedTable;
import fendato.report.lens.DefaultTableLens;

import java.awt.Point;
import java.util.Hashtable;
import java.util.Vector;

/**
 * DefaultGroupedTable is a grouped table held in memory, as read back from
 * a saved report: the group and summary marks of its rows and cells are
 * set one by one. Each group column is a level of its own, and the groups
 * are found from the marks: a group of a level starts at a header row of
 * the level, or at a row whose header of that level or an outer one is
 * shown in place, and ends before the next group of the level or an outer
 * one, a summary row of an outer level, or the grand summary row.
 */
public class DefaultGroupedTable extends DefaultTableLens
   implements GroupedTable
{
   /**
    * Create an empty grouped table.
    */
   public DefaultGroupedTable() {
   }

   /**
    * Set the number of group columns, which are the first columns.
    */
   public void setGroupColCount(int count) {
      gcount = count;
   }

   public int getGroupColCount() {
      return gcount;
   }

   /**
    * Each group column is a level.
    */
   public int getGroupColLevel(int col) {
      // The level is the column index. Columns past the group columns have level -1.
      return (col >= 0 && col < gcount) ? col : -1;
   }

   /**
    * Set whether the last row is a grand summary row.
    */
   public void setGrandSummary(boolean grand) {
      this.grand = grand;
   }

   public boolean hasGrandSummary() {
      return grand;
   }

   /**
    * Mark a row as a group header row.
    */
   public void setGroupHeaderRow(int r, boolean header) {
      // A mark is the presence of a key. Clearing a mark removes the key, so the get() != null
      // test reads false.
      put(headerRows, new Integer(r), header);
   }

   public boolean isGroupHeaderRow(int r) {
      return headerRows.get(new Integer(r)) != null;
   }

   /**
    * Mark a cell as a group header cell.
    */
   public void setGroupHeaderCell(int r, int c, boolean header) {
      // The Point key holds the column as x and the row as y. Set and get must use the same order.
      put(headerCells, new Point(c, r), header);
   }

   public boolean isGroupHeaderCell(int r, int c) {
      return headerCells.get(new Point(c, r)) != null;
   }

   /**
    * Set the group level of a header row, or of the outermost header shown
    * in place on a row.
    */
   public void setGroupLevel(int r, int level) {
      groupLevels.put(new Integer(r), new Integer(level));
   }

   public int getGroupLevel(int r) {
      Integer level = (Integer) groupLevels.get(new Integer(r));
      return (level == null) ? -1 : level.intValue();
   }

   /**
    * Mark a row as a summary row.
    */
   public void setSummaryRow(int r, boolean summary) {
      put(summaryRows, new Integer(r), summary);
   }

   public boolean isSummaryRow(int r) {
      // With a grand summary, the last row before the trailer rows counts as a summary row even
      // without a mark. For example, 20 rows with 2 trailer rows make row 17 the grand summary.
      return summaryRows.get(new Integer(r)) != null ||
         grand && r == getRowCount() - 1 - getTrailerRowCount();
   }

   /**
    * Mark a column as a summary column.
    */
   public void setSummaryCol(int c, boolean summary) {
      put(summaryCols, new Integer(c), summary);
   }

   public boolean isSummaryCol(int c) {
      return summaryCols.get(new Integer(c)) != null;
   }

   /**
    * Set the level a summary row summarizes.
    */
   public void setSummaryLevel(int r, int level) {
      summaryLevels.put(new Integer(r), new Integer(level));
   }

   public int getSummaryLevel(int r) {
      Integer level = (Integer) summaryLevels.get(new Integer(r));
      // A row that is no longer marked as a summary row gives -1, even if a level is still stored
      // for it.
      return (level == null || !isSummaryRow(r)) ? -1 : level.intValue();
   }

   /**
    * Set the row of the table the row was made from.
    */
   public void setBaseRowIndex(int r, int base) {
      baseRows.put(new Integer(r), new Integer(base));
   }

   /**
    * Get the row of the table the row was made from, -1 if not set.
    */
   public int getBaseRowIndex(int r) {
      Integer base = (Integer) baseRows.get(new Integer(r));
      return (base == null) ? -1 : base.intValue();
   }

   public int getGroupFirstRow(int level, int r) {
      // A row that ends groups of the level without starting one, such as an outer summary row,
      // belongs to no group of the level.
      if(!isBody(r) || isBreak(r, level) && !isStart(r, level)) {
         return -1;
      }

      // Walks up from the row. Reaching a break before a start means the row is outside any group,
      // and the walk stops at the first non-body row.
      for(int s = r; isBody(s); s--) {
         if(isStart(s, level)) {
            return s;
         }
         else if(isBreak(s, level)) {
            return -1;
         }
      }

      return -1;
   }

   public int getGroupLastRow(int level, int r) {
      if(getGroupFirstRow(level, r) < 0) {
         return -1;
      }

      // The group runs down to the row before the next break, or to the end of the body.
      int e = r + 1;

      while(isBody(e) && !isBreak(e, level)) {
         e++;
      }

      return e - 1;
   }

   public int getGroupFirstRow(int level) {
      // Each probe walks up the rows itself, so this scan is quadratic in the row count.
      for(int r = 0; r < getRowCount(); r++) {
         if(getGroupFirstRow(level, r) >= 0) {
            return r;
         }
      }

      return -1;
   }

   public int getGroupLastRow(int level) {
      for(int r = getRowCount() - 1; r >= 0; r--) {
         if(getGroupFirstRow(level, r) >= 0) {
            return r;
         }
      }

      return -1;
   }

   /**
    * These are the levels whose groups contain the row, in ascending order.
    */
   public int[] getAvailableLevels(int r) {
      Vector vec = new Vector();

      for(int l = 0; l < gcount; l++) {
         if(getGroupFirstRow(l, r) >= 0) {
            vec.addElement(new Integer(l));
         }
      }

      int[] arr = new int[vec.size()];

      for(int i = 0; i < arr.length; i++) {
         arr[i] = ((Integer) vec.elementAt(i)).intValue();
      }

      return arr;
   }

   /**
    * Check if a row is a body row: not a header, trailer or grand summary
    * row.
    */
   private boolean isBody(int r) {
      // For example, 20 rows, 1 header row, 2 trailer rows and a grand summary give body rows 1 to
      // 16.
      int end = getRowCount() - getTrailerRowCount() - (grand ? 1 : 0);
      return r >= getHeaderRowCount() && r < end;
   }

   /**
    * Check if a group of a level starts at a row.
    */
   private boolean isStart(int r, int level) {
      int l = getGroupLevel(r);

      // A header row starts only its own level. A header of level l shown in place on a row starts
      // level l and every inner level. Summary rows never start a group.
      return isGroupHeaderRow(r) ? l == level :
         !isSummaryRow(r) && l >= 0 && l <= level;
   }

   /**
    * Check if a row ends the group of a level before it.
    */
   private boolean isBreak(int r, int level) {
      int l = getGroupLevel(r);

      if(isSummaryRow(r)) {
         // A summary row ends only the groups of levels inner to its own. A summary of level 1
         // stays inside the level 1 group and ends groups of level 2 and deeper.
         return getSummaryLevel(r) < level;
      }

      // A header of level l ends the groups of level l and of every inner level.
      return l >= 0 && l <= level;
   }

   /**
    * Set or clear a mark.
    */
   private static void put(Hashtable map, Object key, boolean val) {
      if(val) {
         map.put(key, Boolean.TRUE);
      }
      else {
         map.remove(key);
      }
   }

   private int gcount;
   private boolean grand;
   private Hashtable headerRows = new Hashtable();
   private Hashtable headerCells = new Hashtable();
   private Hashtable summaryRows = new Hashtable();
   private Hashtable summaryCols = new Hashtable();
   private Hashtable groupLevels = new Hashtable();
   private Hashtable summaryLevels = new Hashtable();
   private Hashtable baseRows = new Hashtable();
}
