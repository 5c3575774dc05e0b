/*
 * Tests SortFilter on a name and score table with tied and null scores: how ties keep their base
 * order in both directions, how a second sort column breaks ties, how original order groups values
 * by first appearance, how a comparer replaces the natural order, and how trailer rows stay at the
 * bottom. Each test builds the table with FilterChainTest.table and reads it back with read.
 */
package fendato.report.filter;

import static org.junit.Assert.*;
import static fendato.report.filter.FilterChainTest.*;

import fendato.report.Comparer;
import fendato.report.lens.DefaultTableLens;

import org.junit.Test;

/**
 * The rules of SortFilter: ties, directions, nulls, original order, and the
 * header and trailer rows.
 */
public class SortFilterTest {
   /**
    * Three rows score 2, two score 1, and d has a null score, so every sort has ties and a null.
    */
   static final Object[][] ROWS = {
      {"Name", "Score"},
      {"b", 2}, {"a", 1}, {"c", 2}, {"d", null}, {"e", 1}, {"f", 2},
   };

   @Test
   public void tiesKeepTheirOrderInBothDirections() {
      SortFilter asc = new SortFilter(table(ROWS), new int[] {1}, new boolean[] {true});
      SortFilter desc = new SortFilter(table(ROWS), new int[] {1}, new boolean[] {false});

      // null comes first ascending and last descending; equal scores keep
      // the base order
      assertArrayEquals(new Object[][] {row("Name", "Score"), row("d", null),
         row("a", 1), row("e", 1), row("b", 2), row("c", 2), row("f", 2)}, read(asc));
      assertArrayEquals(new Object[][] {row("Name", "Score"), row("b", 2),
         row("c", 2), row("f", 2), row("a", 1), row("e", 1), row("d", null)}, read(desc));
      // Sorted row 1 is d, which came from base row 4. Columns are not moved.
      assertEquals(4, asc.getBaseRowIndex(1));
      assertEquals(1, asc.getBaseColIndex(1));
   }

   @Test
   public void secondColumnBreaksTiesOfTheFirst() {
      // Descending on score, then descending on name within each score: f, c, b among the 2s.
      SortFilter sorted = new SortFilter(table(ROWS), new int[] {1, 0},
                                         new boolean[] {false, false});

      assertArrayEquals(new Object[][] {row("Name", "Score"), row("f", 2),
         row("c", 2), row("b", 2), row("e", 1), row("a", 1), row("d", null)}, read(sorted));
   }

   @Test
   public void originalOrderBringsValuesTogetherWhereTheyFirstAppear() {
      SortFilter sorted = new SortFilter(table(ROWS), new int[] {1}, new boolean[] {true});
      // Each score's rows are gathered where the score first occurs: 2 at b, then 1 at a, then
      // null at d.
      sorted.setOriginalSortColumn(new boolean[] {true});

      assertArrayEquals(new Object[][] {row("Name", "Score"), row("b", 2),
         row("c", 2), row("f", 2), row("a", 1), row("e", 1), row("d", null)}, read(sorted));
   }

   @Test
   public void comparerAndTrailerRows() {
      DefaultTableLens base = table(ROWS);
      // The last row, f, is a trailer and is not sorted.
      base.setTrailerRowCount(1);

      SortFilter sorted = new SortFilter(base, new int[] {0}, new boolean[] {true});
      // reverse alphabetical by a comparer of the column
      sorted.setComparer(0, new Comparer() {
         public int compare(Object v1, Object v2) {
            return ((String) v2).compareTo((String) v1);
         }
      });

      // the trailer row "f" stays last
      assertArrayEquals(new Object[][] {row("Name", "Score"), row("e", 1),
         row("d", null), row("c", 2), row("b", 2), row("a", 1), row("f", 2)}, read(sorted));
      assertArrayEquals(new int[] {0}, sorted.getSortCols());
   }
}
