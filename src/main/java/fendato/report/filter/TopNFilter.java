package fendato.report.filter;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

/**
 * TopNFilter keeps the top (or bottom) N groups of a level of a grouped
 * table, ranked by the values of their summary row of that level. Within
 * each group of the outer level, the groups kept are put in rank order;
 * groups with equal values keep their order, and a group without a summary
 * value ranks last. The header, summary and grand summary rows outside the
 * groups stay where they are; the grand summary is not computed again.
 */
public class TopNFilter extends RowMapFilter implements GroupedTable {
   /**
    * Create a top N filter. Until setTopNInfo is called every group is
    * kept.
    * @param table the grouped table.
    */
   public TopNFilter(GroupedTable table) {
      super(table);
   }

   /**
    * Set the top N condition of a group level.
    * @param level the group level.
    * @param n the number of groups kept in each group of the outer level,
    * 0 for all.
    * @param cols the summary columns the groups are ranked by; the first
    * decides, the next ones break ties.
    * @param top true to keep the largest values, false the smallest.
    */
   public void setTopNInfo(int level, int n, int[] cols, boolean top) {
      infos.put(new Integer(level), new Object[] {new Integer(n), cols,
         Boolean.valueOf(top)});
      // The table is set again to itself. createRowMap reads infos, so the new condition applies
      // once the map is made again.
      setTable(getTable());
   }

   /**
    * Select the rows of the groups kept.
    */
   int[] createRowMap() {
      GroupedTable table = (GroupedTable) getTable();
      int n = getAllRowCount(table);
      int hrow = Math.min(table.getHeaderRowCount(), n);
      Vector rows = new Vector();
      int nlevel = 0;

      // The level count is one past the deepest level of any group column: levels 0, 0 and 1 give
      // 2.
      for(int c = 0; c < table.getGroupColCount(); c++) {
         nlevel = Math.max(nlevel, table.getGroupColLevel(c) + 1);
      }

      // Header rows are always kept and stay on top.
      for(int r = 0; r < hrow; r++) {
         rows.addElement(new Integer(r));
      }

      // The range is inclusive and runs to the last row, so rows at the end that lie outside any
      // group are handled as rows outside groups of level 0.
      select(table, hrow, n - 1, 0, nlevel, rows);

      int[] map = new int[rows.size()];
      // inverse maps each kept base row to its row here, for toRow.
      inverse = new Hashtable();

      for(int i = 0; i < map.length; i++) {
         map[i] = ((Integer) rows.elementAt(i)).intValue();
         inverse.put(rows.elementAt(i), new Integer(i));
      }

      return map;
   }

   /**
    * Select the rows of a range: the groups of a level in it are ranked and
    * cut, then each group kept is selected on the next level.
    */
   private void select(GroupedTable table, int from, int to, int level,
                       int nlevel, Vector rows)
   {
      // Past the last level, every row of the range is kept in its order.
      if(level >= nlevel) {
         for(int r = from; r <= to; r++) {
            rows.addElement(new Integer(r));
         }

         return;
      }

      Vector blocks = new Vector();
      Vector trailing = new Vector();

      for(int r = from; r <= to;) {
         // A row outside any group of this level stays in place if it comes before the first
         // group. Once a group has been found, such rows are moved after all the groups kept.
         if(table.getGroupFirstRow(level, r) < 0) {
            (blocks.size() == 0 ? rows : trailing).addElement(new Integer(r));
            r++;
            continue;
         }

         // Clamped so that a group never reaches past the range of its outer group.
         int last = Math.min(table.getGroupLastRow(level, r), to);
         blocks.addElement(new Object[] {new int[] {r, last},
                                         getValues(table, r, last, level)});
         // The scan continues right after the group's last row.
         r = last + 1;
      }

      Object[] info = (Object[]) infos.get(new Integer(level));
      Object[] arr = new Object[blocks.size()];
      // Without a condition, or with N of 0, every group is kept in table order.
      int keep = arr.length;

      blocks.copyInto(arr);

      if(info != null && ((Integer) info[0]).intValue() > 0) {
         final boolean top = ((Boolean) info[2]).booleanValue();

         // Arrays.sort on objects is stable, so groups with equal values keep their table order.
         Arrays.sort(arr, new Comparator() {
            public int compare(Object o1, Object o2) {
               Object[] v1 = (Object[]) ((Object[]) o1)[1];
               Object[] v2 = (Object[]) ((Object[]) o2)[1];

               for(int i = 0; i < v1.length; i++) {
                  // a missing value ranks last either way
                  if(v1[i] == null || v2[i] == null) {
                     // A null ranks last whichever the direction. Two nulls go on to the next
                     // column.
                     if(v1[i] != v2[i]) {
                        return (v1[i] == null) ? 1 : -1;
                     }

                     continue;
                  }

                  int rc = comparer.compare(v1[i], v2[i]);

                  if(rc != 0) {
                     // Negated for top so that the largest values come first.
                     return top ? -rc : rc;
                  }
               }

               return 0;
            }
         });

         keep = Math.max(0, Math.min(keep, ((Integer) info[0]).intValue()));
      }

      // A group that is not kept loses all its rows, its summary rows too.
      for(int i = 0; i < keep; i++) {
         int[] range = (int[]) ((Object[]) arr[i])[0];
         select(table, range[0], range[1], level + 1, nlevel, rows);
      }

      rows.addAll(trailing);
   }

   /**
    * Get the values a group is ranked by, from its summary row.
    */
   private Object[] getValues(GroupedTable table, int first, int last,
                              int level)
   {
      Object[] info = (Object[]) infos.get(new Integer(level));

      if(info == null) {
         return null;
      }

      int[] cols = (int[]) info[1];
      Object[] vals = new Object[cols.length];

      // The search runs from the last row back, so the summary row of this level nearest the end
      // wins. If there is none, every value stays null.
      for(int r = last; r >= first; r--) {
         if(table.isSummaryRow(r) && table.getSummaryLevel(r) == level) {
            for(int i = 0; i < cols.length; i++) {
               vals[i] = table.getObject(r, cols[i]);
            }

            break;
         }
      }

      return vals;
   }

   /**
    * Get the grouped table.
    */
   private GroupedTable getGroupedTable() {
      return (GroupedTable) getTable();
   }

   /**
    * Map a row of the base table to this table, -1 if it is not kept.
    */
   private int toRow(int base) {
      // inverse is built by createRowMap, so the map is fetched first.
      getRowMap();
      Integer row = (Integer) inverse.get(new Integer(base));
      return (row == null) ? -1 : row.intValue();
   }

   public int getGroupColCount() {
      return getGroupedTable().getGroupColCount();
   }

   public int getGroupColLevel(int col) {
      return getGroupedTable().getGroupColLevel(col);
   }

   public boolean hasGrandSummary() {
      return getGroupedTable().hasGrandSummary();
   }

   public boolean isGroupHeaderRow(int r) {
      return getGroupedTable().isGroupHeaderRow(getBaseRowIndex(r));
   }

   public boolean isGroupHeaderCell(int r, int c) {
      return getGroupedTable().isGroupHeaderCell(getBaseRowIndex(r), c);
   }

   public int getGroupLevel(int r) {
      return getGroupedTable().getGroupLevel(getBaseRowIndex(r));
   }

   public boolean isSummaryRow(int r) {
      return getGroupedTable().isSummaryRow(getBaseRowIndex(r));
   }

   public boolean isSummaryCol(int c) {
      return getGroupedTable().isSummaryCol(c);
   }

   public int getSummaryLevel(int r) {
      return getGroupedTable().getSummaryLevel(getBaseRowIndex(r));
   }

   public int getGroupFirstRow(int level, int r) {
      int first = getGroupedTable().getGroupFirstRow(level, getBaseRowIndex(r));
      // Gives -1 when the row is in no group of the level, or when the bound row is not kept.
      return (first < 0) ? -1 : toRow(first);
   }

   public int getGroupLastRow(int level, int r) {
      int last = getGroupedTable().getGroupLastRow(level, getBaseRowIndex(r));
      return (last < 0) ? -1 : toRow(last);
   }

   /**
    * Returns the first row of the first group of the level found from the top.
    */
   public int getGroupFirstRow(int level) {
      for(int r = 0; r < getRowCount(); r++) {
         int first = getGroupFirstRow(level, r);

         if(first >= 0) {
            return first;
         }
      }

      return -1;
   }

   /**
    * Scans from the bottom, so the last group of the level gives the row.
    */
   public int getGroupLastRow(int level) {
      for(int r = getRowCount() - 1; r >= 0; r--) {
         int last = getGroupLastRow(level, r);

         if(last >= 0) {
            return last;
         }
      }

      return -1;
   }

   public int[] getAvailableLevels(int r) {
      return getGroupedTable().getAvailableLevels(getBaseRowIndex(r));
   }

   private static final DefaultComparer comparer = new DefaultComparer();
   private Hashtable infos = new Hashtable(); // level -> {n, cols, top}
   private Hashtable inverse;
}
