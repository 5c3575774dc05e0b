/*
 * Builds a DefaultGroupedTable by hand, marking group starts, header cells and summary rows as a
 * saved report would, and checks that the group bounds, levels and the grand total row are derived
 * from those marks. The row layout is header at 0, East from 1 to 4 with its B group at 2 and 3
 * and its summary at 4, West from 5 to 6 with its summary at 6, and the grand total at 7.
 */
package fendato.report.internal;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * A grouped table read back from a saved report finds its groups from the
 * marks of its rows.
 */
public class DefaultGroupedTableTest {
   @Test
   public void groupsFromRowMarks() {
      // header, East: A 1, B 2, summary; West: A 3, summary; grand
      DefaultGroupedTable table = new DefaultGroupedTable();
      table.setRowCount(8);
      table.setColCount(2);
      table.setHeaderRowCount(1);
      table.setGroupColCount(2);
      table.setGrandSummary(true);

      // Row 1 starts level 0 and also level 1, row 2 starts level 1, and row 5 starts level 0 and
      // also level 1, so both rows 1 and 5 get header cells in columns 0 and 1.
      int[] starts = {1, 2, 5};
      int[] levels = {0, 1, 0};

      for(int i = 0; i < starts.length; i++) {
         table.setGroupLevel(starts[i], levels[i]);
         table.setGroupHeaderCell(starts[i], 1, true);
      }

      table.setGroupHeaderCell(1, 0, true);
      table.setGroupHeaderCell(5, 0, true);
      table.setSummaryRow(4, true);
      table.setSummaryLevel(4, 0);
      table.setSummaryRow(6, true);
      table.setSummaryLevel(6, 0);

      // A level-0 group runs from its start to its summary row: rows 1 to 4 for East. The level-1
      // group at row 3 began at row 2 and ends before the summary row.
      assertEquals(1, table.getGroupFirstRow(0, 3));
      assertEquals(4, table.getGroupLastRow(0, 3));
      assertEquals(2, table.getGroupFirstRow(1, 3));
      assertEquals(3, table.getGroupLastRow(1, 3));
      assertEquals(1, table.getGroupLastRow(1, 1));
      // A summary row belongs to no level-1 group, and the grand total row 7 belongs to no group
      // and reports summary level -1.
      assertEquals(-1, table.getGroupFirstRow(1, 4));
      assertEquals(5, table.getGroupFirstRow(1, 5));
      assertEquals(5, table.getGroupLastRow(1, 5));
      assertEquals(-1, table.getGroupFirstRow(0, 7));
      assertTrue(table.isSummaryRow(7));
      assertEquals(-1, table.getSummaryLevel(7));
      // The last level-0 group ends at the West summary row 6.
      assertEquals(6, table.getGroupLastRow(0));
      assertArrayEquals(new int[] {0}, table.getAvailableLevels(6));
      assertTrue(table.isGroupHeaderCell(5, 0));
      // Header cells alone mark in-place headers, so row 5 is not a header row.
      assertFalse(table.isGroupHeaderRow(5));
   }
}
