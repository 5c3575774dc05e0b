package fendato.report.filter;

import fendato.report.TableLens;

/**
 * A GroupedTable is a table whose rows are grouped: the group columns come
 * first, level 0 is the outermost group, and a group may have a header
 * (a header row, or header cells in its first row) and summary rows at its
 * end. A grand summary row may end the table.
 */
public interface GroupedTable extends TableLens {
   /**
    * Get the number of group columns, which are the first columns.
    */
   public int getGroupColCount();

   /**
    * Get the group level of a column.
    * @return the level, or -1 if the column is not a group column.
    */
   public int getGroupColLevel(int col);

   /**
    * Check if the table ends with a grand summary row.
    */
   public boolean hasGrandSummary();

   /**
    * Check if a row is a group header row, a row added to show the group
    * value above the rows of the group.
    */
   public boolean isGroupHeaderRow(int r);

   /**
    * Check if a cell shows the value of a group that starts at its row:
    * the group cell of a header row, or of the first row of a group when
    * the header is shown in place.
    */
   public boolean isGroupHeaderCell(int r, int c);

   /**
    * Get the group level of a header row, or of the outermost group whose
    * header is shown in place on a row.
    * @return the level, or -1 if the row shows no group header.
    */
   public int getGroupLevel(int r);

   /**
    * Check if a row is a summary row, the grand summary row included.
    */
   public boolean isSummaryRow(int r);

   /**
    * Check if a column holds summaries.
    */
   public boolean isSummaryCol(int c);

   /**
    * Get the group level a summary row summarizes.
    * @return the level, or -1 for the grand summary and rows that are not
    * summary rows.
    */
   public int getSummaryLevel(int r);

   /**
    * Get the first row of the group of a level that a row belongs to. The
    * rows of a group include its header and summary rows.
    * @return the row, or -1 if the row is in no group of the level.
    */
   public int getGroupFirstRow(int level, int r);

   /**
    * Get the last row of the group of a level that a row belongs to.
    * @return the row, or -1 if the row is in no group of the level.
    */
   public int getGroupLastRow(int level, int r);

   /**
    * Get the first row of the first group of a level.
    * @return the row, or -1 if there is no group of the level.
    */
   public int getGroupFirstRow(int level);

   /**
    * Get the last row of the last group of a level.
    * @return the row, or -1 if there is no group of the level.
    */
   public int getGroupLastRow(int level);

   /**
    * Get the levels of the groups a row belongs to.
    */
   public int[] getAvailableLevels(int r);
}
