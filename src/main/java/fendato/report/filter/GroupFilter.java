package fendato.report.filter;

import fendato.report.Comparer;
import fendato.report.TableFilter;
import fendato.report.TableLens;
import fendato.report.lens.AbstractTableLens;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Hashtable;
import java.util.Vector;

/**
 * GroupFilter groups the rows of a sorted table. Each group level has one
 * or more group columns, which are moved to the front in level order; the
 * other columns follow in their order. A new group starts where a group
 * column of its level or of an outer level changes, as decided by the
 * comparer of the sorted table (or the SortOrder set for the level).
 * <p>
 * When group headers are added (setAddGroupHeader), the header style
 * decides where the group value is shown: GROUP_HEADER_ROW adds a header
 * row above the rows of each group, and GROUP_HEADER_NESTED, the style of
 * the group headers of sections, does so too; any other style marks the
 * group cells of the first row of the group as header cells (in place).
 * Where the group columns are not shown (setShowGroupColumns), the group
 * cells of the other rows are left empty.
 * <p>
 * With summary formulas, a summary row follows each group of a level
 * whose summarize flag is on (all by default). It holds the group values
 * of its level and the outer levels, the summary label in the first other
 * column that holds no summary, and the formula results in the summary
 * columns. A grand summary row, computed over all rows, ends the table.
 */
public class GroupFilter extends AbstractTableLens
   implements GroupedTable, TableFilter
{
   /**
    * A header row is added above the rows of each group.
    */
   public static final int GROUP_HEADER_ROW = 1;
   /**
    * The group value is shown in the first row of its group, as its header;
    * in the other rows only where the group columns are shown.
    */
   public static final int GROUP_HEADER_IN_PLACE = 2;
   /**
    * A header row is added above the rows of each group, as with
    * GROUP_HEADER_ROW. The header row of a group is a header of the group
    * columns of the groups nested in it too, and holds the values of the
    * first row of the group.
    */
   public static final int GROUP_HEADER_NESTED = 0x1000 | GROUP_HEADER_ROW;

   /**
    * Group a sorted table by its sort columns, one level for each column,
    * with no summary.
    * @param table the sorted table.
    */
   public GroupFilter(SortedTable table) {
      // Each sort column becomes a level of its own. No formulas are given, so no summary rows are
      // added, and the null grand list means no grand summary row either.
      this(table, toLevels(table.getSortCols()), new int[0], null, null);
   }

   /**
    * Group a sorted table.
    * @param table the sorted table.
    * @param groupcols the group columns of each level, outermost first.
    * @param sumcols the summary columns.
    * @param formulas the formula of each summary column for the group
    * summaries, null for no group summary; a null entry leaves its column
    * empty.
    * @param grand the formulas of the grand summary, null for none.
    */
   public GroupFilter(SortedTable table, int[][] groupcols, int[] sumcols,
                      Formula[] formulas, Formula[] grand)
   {
      this.table = table;
      this.gcols = groupcols;
      // A null list becomes empty so that init() can scan it for summary columns without a null
      // check.
      this.scols = (sumcols == null) ? new int[0] : sumcols;
      this.formulas = formulas;
      this.grand = grand;
      this.grandSummary = grand != null;
      // Both arrays have one slot per level, so a level index works only within 0 to
      // groupcols.length - 1.
      this.orders = new SortOrder[groupcols.length];
      this.summarize = new boolean[groupcols.length];

      for(int i = 0; i < summarize.length; i++) {
         summarize[i] = true;
      }
   }

   /**
    * Make each column a level of its own.
    */
   private static int[][] toLevels(int[] cols) {
      int[][] levels = new int[cols.length][];

      for(int i = 0; i < cols.length; i++) {
         levels[i] = new int[] {cols[i]};
      }

      return levels;
   }

   /**
    * Set whether group headers are shown.
    */
   public void setAddGroupHeader(boolean add) {
      this.addHeader = add;
      invalidate();
   }

   /**
    * Set whether the group columns show their values in the rows of a
    * group. When off, the group values show only in headers and summary
    * rows.
    */
   public void setShowGroupColumns(boolean show) {
      this.showGroupCols = show;
      invalidate();
   }

   /**
    * Set the group header style, GROUP_HEADER_ROW, GROUP_HEADER_NESTED or
    * GROUP_HEADER_IN_PLACE; another style marks the header cells in place
    * and keeps the group values in every row.
    */
   public void setGroupHeaderStyle(int style) {
      this.headerStyle = style;
      invalidate();
   }

   /**
    * Set the sort order of a level, which decides the groups of its values
    * (named groups, intervals) and the group value shown.
    * @param cols the group columns of the level.
    * @param order the sort order, null for none.
    */
   public void setGroupOrder(int[] cols, SortOrder order) {
      // A level matches only when its column array is equal element by element and in the same
      // order. Every matching level is set, and a list that matches no level changes nothing.
      for(int l = 0; l < gcols.length; l++) {
         if(Arrays.equals(gcols[l], cols)) {
            orders[l] = order;
         }
      }

      invalidate();
   }

   /**
    * Set whether the grand summary row is added.
    */
   public void setGrandSummary(boolean grandSummary) {
      this.grandSummary = grandSummary;
      invalidate();
   }

   /**
    * Set whether the groups of a level get a summary row.
    */
   public void setSummarize(int level, boolean sum) {
      if(level >= 0 && level < summarize.length) {
         summarize[level] = sum;
         invalidate();
      }
   }

   /**
    * Set the label shown in the group summary rows, null for none.
    */
   public void setSummaryLabel(String label) {
      this.summaryLabel = label;
      invalidate();
   }

   /**
    * Set the label shown in the grand summary row, null for none.
    */
   public void setGrandLabel(String label) {
      this.grandLabel = label;
      invalidate();
   }

   /**
    * Set the levels whose groups end with a page break.
    */
   public void setPageBreakLevels(BitSet levels) {
      // The BitSet is stored as given and read on each getRowBorder call, so later changes to it
      // show without a rebuild.
      this.pgbreaks = levels;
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
      // A table that is not a SortedTable throws ClassCastException here.
      this.table = (SortedTable) table;
      invalidate();
   }

   /**
    * Refresh the base table and group it again.
    */
   public void refresh() {
      table.refresh();
      invalidate();
   }

   /**
    * Get the base row of a row: the row of the base table for header and
    * data rows, -1 for header, summary and grand summary rows added here.
    */
   public int getBaseRowIndex(int r) {
      init();
      // Added rows keep the first base row of their group in bases for their attributes, but they
      // report -1 here.
      return (r >= 0 && r < nrow && (types[r] == DATA || types[r] == TABLE)) ?
         bases[r] : -1;
   }

   /**
    * Get the base column of a column.
    */
   public int getBaseColIndex(int c) {
      init();
      return (c >= 0 && c < colmap.length) ? colmap[c] : -1;
   }

   @Override
   public boolean moreRows(int r) {
      init();
      return r < nrow;
   }

   @Override
   public int getRowCount() {
      init();
      return nrow;
   }

   @Override
   public int getColCount() {
      init();
      return colmap.length;
   }

   @Override
   public int getHeaderRowCount() {
      init();
      return hrow;
   }

   @Override
   public int getHeaderColCount() {
      return table.getHeaderColCount();
   }

   public int getGroupColCount() {
      init();
      return gcount;
   }

   public int getGroupColLevel(int col) {
      init();
      return (col >= 0 && col < gcount) ? colLevels[col] : -1;
   }

   public boolean hasGrandSummary() {
      init();
      // The grand summary row is always added just before the trailer rows, so it can only be at
      // lastBody(). The check for a value of 0 or more covers a table with no body rows.
      return lastBody() >= 0 && types[lastBody()] == GRAND;
   }

   public boolean isGroupHeaderRow(int r) {
      init();
      return r >= 0 && r < nrow && types[r] == HEADER;
   }

   public boolean isGroupHeaderCell(int r, int c) {
      init();

      if(r < 0 || r >= nrow || c < 0 || c >= gcount) {
         return false;
      }

      int l = colLevels[c];

      // Nested headers also head the columns of inner levels. An in-place first row has the
      // outermost level that starts there in levels[]; the other data rows hold -1.
      return types[r] == HEADER && (levels[r] == l ||
         headerStyle == GROUP_HEADER_NESTED && levels[r] < l) ||
         types[r] == DATA && isInPlace() && levels[r] >= 0 && levels[r] <= l;
   }

   public int getGroupLevel(int r) {
      init();

      if(r < 0 || r >= nrow) {
         return -1;
      }

      return (types[r] == HEADER || types[r] == DATA && isInPlace()) ?
         levels[r] : -1;
   }

   public boolean isSummaryRow(int r) {
      init();
      return r >= 0 && r < nrow && (types[r] == SUMMARY || types[r] == GRAND);
   }

   public boolean isSummaryCol(int c) {
      init();
      return c >= 0 && c < sumidx.length && sumidx[c] >= 0;
   }

   public int getSummaryLevel(int r) {
      init();
      return (r >= 0 && r < nrow && types[r] == SUMMARY) ? levels[r] : -1;
   }

   public int getGroupFirstRow(int level, int r) {
      init();
      return (level >= 0 && level < firsts.length && r >= 0 && r < nrow) ?
         firsts[level][r] : -1;
   }

   public int getGroupLastRow(int level, int r) {
      init();
      return (level >= 0 && level < lasts.length && r >= 0 && r < nrow) ?
         lasts[level][r] : -1;
   }

   public int getGroupFirstRow(int level) {
      init();

      // Scans rows in order, so this costs up to nrow lookups for each call.
      for(int r = 0; r < nrow; r++) {
         int first = getGroupFirstRow(level, r);

         if(first >= 0) {
            return first;
         }
      }

      return -1;
   }

   public int getGroupLastRow(int level) {
      init();

      for(int r = nrow - 1; r >= 0; r--) {
         int last = getGroupLastRow(level, r);

         if(last >= 0) {
            return last;
         }
      }

      return -1;
   }

   public int[] getAvailableLevels(int r) {
      init();
      Vector vec = new Vector();

      for(int l = 0; l < firsts.length; l++) {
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

   @Override
   public Object getObject(int r, int c) {
      init();

      // Rows are not range-checked here, and rows of the base header and trailer pass straight
      // through.
      if(types[r] == TABLE) {
         return table.getObject(bases[r], colmap[c]);
      }

      // Header, summary and grand rows keep their cells in values; data rows are never stored
      // there.
      if(types[r] != DATA) {
         Object[] vals = (Object[]) values.get(new Integer(r));
         return vals[c];
      }

      if(c < gcount) {
         // The group value goes through the level's SortOrder, so it may differ from the raw cell.
         if(isGroupHeaderCell(r, c)) {
            return getGroupValue(c, bases[r]);
         }
         else if(!showGroupCols) {
            return null;
         }
      }

      return table.getObject(bases[r], colmap[c]);
   }

   @Override
   public int getRowHeight(int r) {
      int row = attrRow(r);
      // Added rows take the attributes of the first base row of their group. A grand row over an
      // empty body has base -1 and falls back to the defaults.
      return (row < 0) ? super.getRowHeight(r) : table.getRowHeight(row);
   }

   @Override
   public int getColWidth(int c) {
      init();
      return table.getColWidth(colmap[c]);
   }

   @Override
   public Class getColType(int c) {
      init();
      return table.getColType(colmap[c]);
   }

   @Override
   public Color getRowBorderColor(int r, int c) {
      int row = attrRow(r);
      // For r = -1, the line above the table, the base table is asked with row -1.
      return (row < 0 && r >= 0) ? super.getRowBorderColor(r, c) :
         table.getRowBorderColor(row, colmap[c]);
   }

   @Override
   public Color getColBorderColor(int r, int c) {
      int row = attrRow(r);
      // A column of -1 is the left edge, which has no entry in colmap and is passed on as is.
      return (row < 0) ? super.getColBorderColor(r, c) :
         table.getColBorderColor(row, (c < 0) ? c : colmap[c]);
   }

   /**
    * Get the style of the line below a cell. The last row of a group of a
    * page break level has the BREAK_BORDER flag.
    */
   @Override
   public int getRowBorder(int r, int c) {
      int row = attrRow(r);
      int border = (row < 0 && r >= 0) ? super.getRowBorder(r, c) :
         table.getRowBorder(row, colmap[c]);

      if(pgbreaks != null && r >= 0) {
         for(int l = 0; l < lasts.length; l++) {
            // The last row of a group is its summary row if it has one, otherwise its last data
            // row.
            if(pgbreaks.get(l) && lasts[l][r] == r) {
               border |= BREAK_BORDER;
            }
         }
      }

      return border;
   }

   @Override
   public int getColBorder(int r, int c) {
      int row = attrRow(r);
      return (row < 0) ? super.getColBorder(r, c) :
         table.getColBorder(row, (c < 0) ? c : colmap[c]);
   }

   @Override
   public Insets getInsets(int r, int c) {
      int row = attrRow(r);
      return (row < 0) ? super.getInsets(r, c) :
         table.getInsets(row, colmap[c]);
   }

   @Override
   public Dimension getSpan(int r, int c) {
      init();
      // a span of the base table does not fit the rows added here
      return (types[r] == DATA || types[r] == TABLE) ?
         table.getSpan(bases[r], colmap[c]) : null;
   }

   @Override
   public int getAlignment(int r, int c) {
      int row = attrRow(r);
      return (row < 0) ? super.getAlignment(r, c) :
         table.getAlignment(row, colmap[c]);
   }

   @Override
   public Font getFont(int r, int c) {
      int row = attrRow(r);
      return (row < 0) ? super.getFont(r, c) : table.getFont(row, colmap[c]);
   }

   @Override
   public boolean isLineWrap(int r, int c) {
      int row = attrRow(r);
      return (row < 0) ? super.isLineWrap(r, c) :
         table.isLineWrap(row, colmap[c]);
   }

   @Override
   public Color getForeground(int r, int c) {
      int row = attrRow(r);
      return (row < 0) ? super.getForeground(r, c) :
         table.getForeground(row, colmap[c]);
   }

   @Override
   public Color getBackground(int r, int c) {
      int row = attrRow(r);
      return (row < 0) ? super.getBackground(r, c) :
         table.getBackground(row, colmap[c]);
   }

   /**
    * Check if headers are shown in place.
    */
   private boolean isInPlace() {
      // GROUP_HEADER_NESTED holds the GROUP_HEADER_ROW bit, so only styles without that bit are in
      // place.
      return addHeader && (headerStyle & GROUP_HEADER_ROW) == 0;
   }

   /**
    * Get the last row before the trailer rows.
    */
   private int lastBody() {
      return nrow - 1 - trow;
   }

   /**
    * Get the base row whose attributes a row takes, -1 for none. Rows
    * added here take the attributes of the first row of their group.
    */
   private int attrRow(int r) {
      init();
      return (r < 0 || r >= nrow) ? -1 : bases[r];
   }

   /**
    * Get the group value of a group column in a base row.
    */
   private Object getGroupValue(int c, int base) {
      Object val = table.getObject(base, colmap[c]);
      SortOrder order = orders[colLevels[c]];

      // For example, a SortOrder of intervals gives the interval a value falls in.
      return (order == null) ? val : order.getGroupValue(val);
   }

   /**
    * Drop the groups so they are built again on next use.
    */
   private synchronized void invalidate() {
      // Only the flag is reset. The next call that needs the rows rebuilds everything in init().
      built = false;
   }

   /**
    * Build the rows if needed.
    */
   private synchronized void init() {
      if(built) {
         return;
      }

      int n = RowMapFilter.getAllRowCount(table);
      int ncol = table.getColCount();

      // group columns first
      Vector cols = new Vector();
      Vector lvls = new Vector();

      for(int l = 0; l < gcols.length; l++) {
         for(int j = 0; j < gcols[l].length; j++) {
            cols.addElement(new Integer(gcols[l][j]));
            lvls.addElement(new Integer(l));
         }
      }

      // A column listed in two levels is moved to the front twice and counted twice.
      gcount = cols.size();

      for(int c = 0; c < ncol; c++) {
         if(!cols.contains(new Integer(c))) {
            cols.addElement(new Integer(c));
         }
      }

      colmap = new int[cols.size()];
      colLevels = new int[cols.size()];
      sumidx = new int[cols.size()];

      for(int c = 0; c < colmap.length; c++) {
         colmap[c] = ((Integer) cols.elementAt(c)).intValue();
         colLevels[c] = (c < gcount) ? ((Integer) lvls.elementAt(c)).intValue() : -1;
         sumidx[c] = -1;

         // the last formula of a column wins
         for(int k = 0; k < scols.length; k++) {
            if(scols[k] == colmap[c]) {
               sumidx[c] = k;
            }
         }
      }

      Comparer[][] comps = new Comparer[gcols.length][];

      for(int l = 0; l < gcols.length; l++) {
         comps[l] = new Comparer[gcols[l].length];

         for(int j = 0; j < gcols[l].length; j++) {
            // A level's SortOrder replaces the base comparer for all of its columns.
            comps[l][j] = (orders[l] != null) ? orders[l] :
               table.getComparer(gcols[l][j]);
         }
      }

      // Clamping keeps the body length from going negative. For example, n = 10 with 2 header rows
      // and 12 trailer rows gives trow = 8 and an empty body.
      hrow = Math.min(table.getHeaderRowCount(), n);
      trow = Math.max(0, Math.min(table.getTrailerRowCount(), n - hrow));
      int[] body = new int[n - hrow - trow];

      for(int i = 0; i < body.length; i++) {
         body[i] = hrow + i;
      }

      GroupNode root = GroupNode.build(table, body, body.length, gcols, comps);

      nrow = 0;
      // Room for 16 rows beyond the base, since headers and summaries are added. addRow doubles
      // the arrays when they fill.
      types = new int[n + 16];
      bases = new int[n + 16];
      levels = new int[n + 16];
      values = new Hashtable();
      ranges = new Vector();

      for(int r = 0; r < hrow; r++) {
         addRow(TABLE, r, -1, null);
      }

      // With no levels the root has no children, so the body rows are added ungrouped.
      if(gcols.length == 0) {
         for(int i = 0; i < root.count; i++) {
            addRow(DATA, root.rows[i], -1, null);
         }
      }

      for(int i = 0; i < root.children.size(); i++) {
         addGroup(root.getChild(i), 0);
      }

      // With level -1, setLabel may use a group column, since the grand row holds no group values.
      if(grandSummary && grand != null) {
         Object[] vals = new Object[colmap.length];

         fillSummary(vals, grand, root);
         setLabel(vals, grandLabel, -1);
         addRow(GRAND, (body.length > 0) ? body[0] : -1, -1, vals);
      }

      for(int r = n - trow; r < n; r++) {
         addRow(TABLE, r, -1, null);
      }

      // These are sized only now, once nrow is final. Rows of the base header and trailer stay -1.
      firsts = new int[gcols.length][nrow];
      lasts = new int[gcols.length][nrow];

      for(int l = 0; l < gcols.length; l++) {
         Arrays.fill(firsts[l], -1);
         Arrays.fill(lasts[l], -1);
      }

      for(int i = 0; i < ranges.size(); i++) {
         int[] range = (int[]) ranges.elementAt(i);

         for(int r = range[1]; r <= range[2]; r++) {
            firsts[range[0]][r] = range[1];
            lasts[range[0]][r] = range[2];
         }
      }

      ranges = null;
      built = true;
   }

   /**
    * Add the rows of a group.
    * @param node the group.
    * @param start the outermost level that starts at the first row of the
    * group.
    */
   private void addGroup(GroupNode node, int start) {
      // Taken before the header row is added, so the range of the group includes its header.
      int first = nrow;
      int l = node.level;

      if(addHeader && (headerStyle & GROUP_HEADER_ROW) != 0) {
         Object[] vals = new Object[colmap.length];

         for(int c = 0; c < colmap.length; c++) {
            if(colLevels[c] == l) {
               vals[c] = getGroupValue(c, node.first);
            }
            else if(headerStyle == GROUP_HEADER_NESTED) {
               vals[c] = (c < gcount) ? getGroupValue(c, node.first) :
                  table.getObject(node.first, colmap[c]);
            }
         }

         addRow(HEADER, node.first, l, vals);
      }

      if(l == gcols.length - 1) {
         for(int i = 0; i < node.count; i++) {
            // Only the first data row carries start, the outermost level beginning there. In-place
            // headers read it from that row.
            addRow(DATA, node.rows[i], (i == 0) ? start : -1, null);
         }
      }
      else {
         for(int i = 0; i < node.children.size(); i++) {
            // The first child begins at this group's first row, so it inherits start; later
            // children begin only level l + 1. For example, the first row of the second level-1
            // group in a level-0 group gets 1.
            addGroup(node.getChild(i), (i == 0) ? start : l + 1);
         }
      }

      // A summary row holds the group values of its own level and the outer ones.
      if(formulas != null && summarize[l]) {
         Object[] vals = new Object[colmap.length];

         for(int c = 0; c < gcount; c++) {
            if(colLevels[c] <= l) {
               vals[c] = getGroupValue(c, node.first);
            }
         }

         fillSummary(vals, formulas, node);
         setLabel(vals, summaryLabel, l);
         addRow(SUMMARY, node.first, l, vals);
      }

      // The range runs from the header row through the summary row, so firsts and lasts include
      // them.
      ranges.addElement(new int[] {l, first, nrow - 1});
   }

   /**
    * Put the formula results of a group into the summary columns.
    */
   private void fillSummary(Object[] vals, Formula[] fs, GroupNode node) {
      for(int c = 0; c < colmap.length; c++) {
         int k = sumidx[c];

         // A formula list shorter than the summary columns leaves the remaining columns empty.
         if(k >= 0 && k < fs.length && fs[k] != null) {
            // Each group is summarized with a clone, so the Formula objects passed in are never
            // run themselves.
            Formula formula = (Formula) fs[k].clone();
            vals[c] = FormulaUtil.summarize(formula, table, scols[k],
                                            node.rows, node.count);
         }
      }
   }

   /**
    * Put a label in the first column that holds neither a group value of
    * the level (or an outer one) nor a summary.
    */
   private void setLabel(Object[] vals, String label, int level) {
      if(label == null || label.length() == 0) {
         return;
      }

      for(int c = 0; c < vals.length; c++) {
         // Example: at level 1, group columns of levels 0 and 1 are skipped and a column of level
         // 2 may take the label.
         if((colLevels[c] < 0 || colLevels[c] > level) && sumidx[c] < 0) {
            vals[c] = label;
            return;
         }
      }
   }

   /**
    * Add a row.
    */
   private void addRow(int type, int base, int level, Object[] vals) {
      // The three arrays are indexed by the same row and must grow together.
      if(nrow == types.length) {
         types = grow(types);
         bases = grow(bases);
         levels = grow(levels);
      }

      types[nrow] = type;
      bases[nrow] = base;
      levels[nrow] = level;

      if(vals != null) {
         values.put(new Integer(nrow), vals);
      }

      nrow++;
   }

   private static int[] grow(int[] arr) {
      int[] narr = new int[arr.length * 2];
      System.arraycopy(arr, 0, narr, 0, arr.length);
      return narr;
   }

   // row types
   private static final int TABLE = 0; // header or trailer row of the base
   private static final int DATA = 1;
   private static final int HEADER = 2; // group header row
   private static final int SUMMARY = 3;
   private static final int GRAND = 4;

   private SortedTable table;
   private int[][] gcols;
   private int[] scols;
   private Formula[] formulas;
   private Formula[] grand;
   private SortOrder[] orders;
   private boolean[] summarize;
   private boolean addHeader = false;
   private boolean showGroupCols = true;
   private int headerStyle = GROUP_HEADER_IN_PLACE;
   private boolean grandSummary;
   private String summaryLabel;
   private String grandLabel;
   private BitSet pgbreaks;

   // built by init()
   private boolean built = false;
   private int nrow, hrow, trow, gcount;
   private int[] colmap, colLevels, sumidx;
   private int[] types, bases, levels;
   private Hashtable values; // row -> Object[] of an added row
   private int[][] firsts, lasts;
   private Vector ranges;
}
