package fendato.report.filter;

import fendato.report.Comparer;
import fendato.report.TableFilter;
import fendato.report.TableLens;
import fendato.report.lens.AbstractTableLens;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

/**
 * SummaryFilter shows only the summaries of the groups of a sorted table:
 * one row for each group of the innermost level, holding the group values
 * and the result of each formula. Each group column is a level. When the
 * hierarchy is kept, each group of an outer level also gets a row, above
 * the rows of its groups, with the inner group columns left empty. The
 * columns are the group columns followed by the summary columns, and a
 * grand summary row (its label in the first column) may end the table.
 */
public class SummaryFilter extends AbstractTableLens implements TableFilter {
   /**
    * Create a summary filter.
    * @param table the sorted table.
    * @param groupcols the group columns, outermost first.
    * @param sumcols the summary columns.
    * @param formulas the formula of each summary column.
    * @param grand the formulas of the grand summary, null for none.
    * @param hierarchy true to add a row for each group of an outer level.
    */
   public SummaryFilter(SortedTable table, int[] groupcols, int[] sumcols,
                        Formula[] formulas, Formula[] grand,
                        boolean hierarchy)
   {
      // The rows are built on first use, and built again after any setter clears them.
      this.table = table;
      this.gcols = groupcols;
      this.scols = sumcols;
      this.formulas = formulas;
      this.grand = grand;
      this.hierarchy = hierarchy;
   }

   /**
    * Set the label of the grand summary row.
    */
   public void setGrandLabel(String label) {
      this.grandLabel = label;
      // Clearing the cached rows makes the next getRows call build them again with the new
      // setting.
      rows = null;
   }

   /**
    * Set the sort order of a group column, which decides the groups of its
    * values and the group value shown.
    */
   public void setGroupOrder(int col, SortOrder order) {
      if(order == null) {
         // The keys are Integer objects, so lookups match by value, not by identity.
         orders.remove(new Integer(col));
      }
      else {
         orders.put(new Integer(col), order);
      }

      rows = null;
   }

   /**
    * Keep the top (or bottom) N groups of a group column's level within
    * each group of the outer level, ranked by a summary.
    * @param col the group column.
    * @param sumcol the index of the summary, in the summary columns.
    * @param n the number of groups kept, 0 for all.
    * @param reverse true to keep the smallest values instead.
    */
   public void setTopN(int col, int sumcol, int n, boolean reverse) {
      // The entry is {summary index, N, 1 for reverse}. Setting the same column again replaces its
      // entry.
      topns.put(new Integer(col), new int[] {sumcol, n, reverse ? 1 : 0});
      rows = null;
   }

   /**
    * Get the base table.
    */
   public TableLens getTable() {
      return table;
   }

   /**
    * Set the base table, a SortedTable.
    */
   public void setTable(TableLens table) {
      this.table = (SortedTable) table;
      rows = null;
   }

   /**
    * Refresh the base table and summarize it again.
    */
   public void refresh() {
      table.refresh();
      rows = null;
   }

   /**
    * The rows are summaries, so no row has a base row.
    */
   public int getBaseRowIndex(int row) {
      // Only the header row keeps its index. Every summary row has no base row.
      return (row < getHeaderRowCount()) ? row : -1;
   }

   /**
    * Get the base column of a column.
    */
   public int getBaseColIndex(int col) {
      // Group columns come first, then summary columns. With gcols {2} and scols {5, 6}, column 2
      // maps to base column 6.
      return (col < gcols.length) ? gcols[col] : scols[col - gcols.length];
   }

   @Override
   public int getRowCount() {
      return getRows().size();
   }

   @Override
   public int getColCount() {
      return gcols.length + scols.length;
   }

   @Override
   public int getHeaderRowCount() {
      // There is at most one header row, and none when the base table has no rows. This matches
      // the header that build adds.
      return Math.min(Math.min(1, table.getHeaderRowCount()),
                      RowMapFilter.getAllRowCount(table));
   }

   @Override
   public Object getObject(int r, int c) {
      return ((Object[]) getRows().elementAt(r))[c];
   }

   @Override
   public Class getColType(int c) {
      return (c < gcols.length) ? table.getColType(gcols[c]) :
         super.getColType(c);
   }

   /**
    * Get the rows, building them if needed.
    */
   private synchronized Vector getRows() {
      // Synchronized so that two threads reading at once build the rows only once.
      if(rows == null) {
         rows = build();
      }

      return rows;
   }

   /**
    * Build the summary rows.
    */
   private Vector build() {
      Vector result = new Vector();
      int n = RowMapFilter.getAllRowCount(table);
      // Clamped to the row count so the body length is never negative.
      int hrow = Math.min(table.getHeaderRowCount(), n);
      int[][] levels = new int[gcols.length][];
      Comparer[][] comps = new Comparer[gcols.length][];
      int[] body = new int[n - hrow];

      for(int l = 0; l < gcols.length; l++) {
         levels[l] = new int[] {gcols[l]};
         SortOrder order = (SortOrder) orders.get(new Integer(gcols[l]));
         // A SortOrder set for the column takes the place of the table's comparer, so it decides
         // where one group ends and the next begins.
         comps[l] = new Comparer[] {(order != null) ? order :
                                    table.getComparer(gcols[l])};
      }

      for(int i = 0; i < body.length; i++) {
         body[i] = hrow + i;
      }

      if(hrow > 0) {
         Object[] header = new Object[getColCount()];

         for(int c = 0; c < header.length; c++) {
            // The header is copied from the last header row of the base table, each column from
            // its base column.
            header[c] = table.getObject(hrow - 1, getBaseColIndex(c));
         }

         result.addElement(header);
      }

      GroupNode root = GroupNode.build(table, body, body.length, levels, comps);

      // With no group columns the level is -1, so the row holds only summaries.
      if(gcols.length == 0) {
         // no group: a single row of summaries
         result.addElement(createRow(root, -1, formulas));
      }

      addGroups(root, result);

      if(grand != null) {
         // Level -1 fills no group column. The label goes in column 0 only when that is a group
         // column; with no group column, column 0 holds a summary.
         Object[] row = createRow(root, -1, grand);

         if(gcols.length > 0 && grandLabel != null) {
            row[0] = grandLabel;
         }

         result.addElement(row);
      }

      return result;
   }

   /**
    * Add the rows of the groups of a node, after cutting them to the top N.
    */
   private void addGroups(GroupNode node, Vector result) {
      Object[] groups = node.children.toArray();

      if(groups.length > 0) {
         // All children of a node share one level, so the first child gives the level whose top N
         // applies.
         int level = ((GroupNode) groups[0]).level;
         int[] topn = (int[]) topns.get(new Integer(gcols[level]));

         if(topn != null && topn[1] > 0) {
            final boolean reverse = topn[2] == 1;

            for(int i = 0; i < groups.length; i++) {
               GroupNode group = (GroupNode) groups[i];
               // A summary index past the formulas leaves the value null, which ranks the group
               // last.
               group.sortValue = (formulas == null || topn[0] >= formulas.length) ?
                  null : summarize(formulas[topn[0]], topn[0], group);
            }

            // stable, groups of equal value keep their order
            Arrays.sort(groups, new Comparator() {
               public int compare(Object o1, Object o2) {
                  Object v1 = ((GroupNode) o1).sortValue;
                  Object v2 = ((GroupNode) o2).sortValue;

                  // a group without a value ranks last either way
                  if(v1 == null || v2 == null) {
                     return (v1 == v2) ? 0 : ((v1 == null) ? 1 : -1);
                  }

                  int rc = comparer.compare(v1, v2);
                  // Negated by default so the largest value comes first; reverse puts the smallest
                  // first. The ranking uses the shared DefaultComparer, not the column's comparer.
                  return reverse ? rc : -rc;
               }
            });

            // Groups cut here are dropped with all their inner groups, since addGroups is called
            // only for the groups kept. The kept groups come out in rank order.
            groups = Arrays.asList(groups).subList(0,
               Math.max(0, Math.min(topn[1], groups.length))).toArray();
         }
      }

      for(int i = 0; i < groups.length; i++) {
         GroupNode group = (GroupNode) groups[i];

         // An innermost group always gets a row. An outer group gets one only with hierarchy, and
         // its row goes before the rows of its groups.
         if(group.children.size() == 0 || hierarchy) {
            result.addElement(createRow(group, group.level, formulas));
         }

         addGroups(group, result);
      }
   }

   /**
    * Create the row of a group.
    * @param node the group.
    * @param level its level; the group columns up to it hold the group
    * value.
    * @param fs the formulas.
    */
   private Object[] createRow(GroupNode node, int level, Formula[] fs) {
      Object[] row = new Object[getColCount()];

      // Group columns up to the level are filled from the group's first row, and deeper ones stay
      // null. At level 0 of two group columns, only column 0 is filled.
      for(int l = 0; l <= level; l++) {
         Object val = table.getObject(node.first, gcols[l]);
         SortOrder order = (SortOrder) orders.get(new Integer(gcols[l]));

         // With a SortOrder, the value shown is its group value for that row, not the raw value.
         row[l] = (order == null) ? val : order.getGroupValue(val);
      }

      for(int k = 0; k < scols.length; k++) {
         // A summary column with no formula, or past the end of fs, stays null.
         if(fs != null && k < fs.length) {
            row[gcols.length + k] = summarize(fs[k], k, node);
         }
      }

      return row;
   }

   /**
    * Summarize a summary column over the rows of a group.
    */
   private Object summarize(Formula formula, int k, GroupNode node) {
      // A clone is summarized, so the formula held by the filter is never given values itself.
      return (formula == null) ? null :
         FormulaUtil.summarize((Formula) formula.clone(), table, scols[k],
                               node.rows, node.count);
   }

   private static final DefaultComparer comparer = new DefaultComparer();
   private SortedTable table;
   private int[] gcols;
   private int[] scols;
   private Formula[] formulas;
   private Formula[] grand;
   private boolean hierarchy;
   private String grandLabel;
   private Hashtable orders = new Hashtable(); // column -> SortOrder
   private Hashtable topns = new Hashtable(); // column -> {sumcol, n, reverse}
   private Vector rows;
}
