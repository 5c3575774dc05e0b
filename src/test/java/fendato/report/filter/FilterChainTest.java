/*
 * Checks a chain of report table filters over one small in-memory sales table: a sort on region
 * and product feeds a group filter with sums and a grand total, which feeds a top N filter, while
 * the same sort also feeds a crosstab that is then rotated. The static helpers are imported by the
 * other filter tests. table copies an Object[][] into a DefaultTableLens, read walks any TableLens
 * back into rows, and row builds expected rows, so expected and actual values compare by equals.
 * The second test pushes a header-only table through the same chain.
 */
package fendato.report.filter;

import static org.junit.Assert.*;

import fendato.report.TableLens;
import fendato.report.lens.DefaultTableLens;
import fendato.report.lens.RotatedTableLens;

import org.junit.Test;

/**
 * The filter chain a report builds on a table: sort, group with summaries
 * and a grand total, top N groups, crosstab, rotation.
 */
public class FilterChainTest {
   /**
    * Row 0 is the header. North B has a null sale, which the sums skip, so North totals 5.
    */
   static final Object[][] SALES = {
      {"Region", "Product", "Sales"},
      {"East", "A", 10},
      {"West", "B", 20},
      {"East", "B", 30},
      {"North", "A", 5},
      {"West", "A", 40},
      {"East", "A", 15},
      {"North", "B", null},
   };

   /**
    * The size comes from the row count and the width of row 0, so every row must be as wide as the
    * first. The header is stored as an ordinary row 0.
    */
   static DefaultTableLens table(Object[][] rows) {
      DefaultTableLens table = new DefaultTableLens(rows.length, rows[0].length);

      for(int r = 0; r < rows.length; r++) {
         for(int c = 0; c < rows[r].length; c++) {
            table.setObject(r, c, rows[r][c]);
         }
      }

      return table;
   }

   /**
    * Read a table through the TableLens calls: moreRows, getColCount and
    * getObject, numbers as doubles.
    */
   static Object[][] read(TableLens table) {
      // Rows are read until moreRows fails rather than up to getRowCount, so the assertion below
      // can check that the two agree. Every Number becomes a Double, so an Integer from the base
      // table and a Double from a formula compare equal.
      java.util.Vector rows = new java.util.Vector();

      for(int r = 0; table.moreRows(r); r++) {
         Object[] row = new Object[table.getColCount()];

         for(int c = 0; c < row.length; c++) {
            Object v = table.getObject(r, c);
            row[c] = (v instanceof Number) ? (Object) new Double(((Number) v).doubleValue()) : v;
         }

         rows.addElement(row);
      }

      assertEquals(rows.size(), table.getRowCount());
      return (Object[][]) rows.toArray(new Object[rows.size()][]);
   }

   /**
    * Only Integer values are turned into Double, in place in the varargs array. Null and strings
    * pass through, so row("A", 10) equals a read row holding "A" and 10.0.
    */
   static Object[] row(Object... v) {
      for(int i = 0; i < v.length; i++) {
         if(v[i] instanceof Integer) {
            v[i] = new Double(((Integer) v[i]).doubleValue());
         }
      }

      return v;
   }

   @Test
   public void sortGroupTopNCrosstabRotate() {
      DefaultTableLens base = table(SALES);
      // Ascending on region, then on product. Equal keys keep their base order, which is why East
      // A 10 comes before East A 15.
      SortFilter sorted = new SortFilter(base, new int[] {0, 1}, new boolean[] {true, true});

      assertArrayEquals(new Object[][] {
         row("Region", "Product", "Sales"),
         row("East", "A", 10), row("East", "A", 15), row("East", "B", 30),
         row("North", "A", 5), row("North", "B", null),
         row("West", "A", 40), row("West", "B", 20)}, read(sorted));

      Formula[] sum = {new SumFormula()};
      // One group level on column 0, with column 2 summarized by the same sum for the groups and
      // for the grand total. A summary row holds the group value in column 0 and null in the
      // product column.
      GroupFilter group = new GroupFilter(sorted, new int[][] {{0}}, new int[] {2}, sum, sum);
      group.setGrandLabel("All");

      assertArrayEquals(new Object[][] {
         row("Region", "Product", "Sales"),
         row("East", "A", 10), row("East", "A", 15), row("East", "B", 30),
         row("East", null, 55),
         row("North", "A", 5), row("North", "B", null),
         row("North", null, 5),
         row("West", "A", 40), row("West", "B", 20),
         row("West", null, 60),
         row("All", null, 75 + 5 + 40)}, read(group));
      assertTrue(group.isSummaryRow(4));
      assertEquals(0, group.getSummaryLevel(4));
      assertTrue(group.hasGrandSummary());
      // Row 6 is North B. Its level-0 group runs from its first data row 5 to its summary row 7,
      // so the summary row counts as part of the group.
      assertEquals(5, group.getGroupFirstRow(0, 6));
      assertEquals(7, group.getGroupLastRow(0, 6));

      TopNFilter topn = new TopNFilter(group);
      // Ranks the level-0 groups by their summary in column 2 and keeps 2, largest first: West 60,
      // East 55. North 5 is dropped.
      topn.setTopNInfo(0, 2, new int[] {2}, true);

      // the two regions with the largest sales, largest first; the grand
      // total stays as it was
      assertArrayEquals(new Object[][] {
         row("Region", "Product", "Sales"),
         row("West", "A", 40), row("West", "B", 20), row("West", null, 60),
         row("East", "A", 10), row("East", "A", 15), row("East", "B", 30),
         row("East", null, 55),
         row("All", null, 120)}, read(topn));
      // After the reorder West occupies rows 1 to 3. Row 4, East A 10, maps back to row 1 of the
      // group filter.
      assertEquals(1, topn.getGroupFirstRow(0, 2));
      assertEquals(3, topn.getGroupLastRow(0, 2));
      assertEquals(1, topn.getBaseRowIndex(4));

      // Column 0 gives the row headers, column 1 the column headers, and column 2 the summed
      // cells. A Total column and a Total row are added. North has no B value, so its cell stays
      // null rather than 0.
      CrossTabFilter xtab = new CrossTabFilter(sorted, new int[] {0}, new int[] {1},
                                               new int[] {2}, sum);

      assertArrayEquals(new Object[][] {
         row(null, "A", "B", "Total"),
         row("East", 25, 30, 55),
         row("North", 5, null, 5),
         row("West", 40, 20, 60),
         row("Total", 70, 50, 120)}, read(xtab));
      assertEquals(1, xtab.getHeaderRowCount());
      assertEquals(1, xtab.getHeaderColCount());

      // Swaps rows and columns, so products become rows and regions become columns. The Total row
      // and the Total column change places.
      RotatedTableLens rotated = new RotatedTableLens(xtab);

      assertArrayEquals(new Object[][] {
         row(null, "East", "North", "West", "Total"),
         row("A", 25, 5, 40, 70),
         row("B", 30, null, 20, 50),
         row("Total", 55, 5, 60, 120)}, read(rotated));
   }

   @Test
   public void emptyTableGoesThroughTheChain() {
      DefaultTableLens base = table(new Object[][] {{"Region", "Product", "Sales"}});
      // Row 0 is the only row, so every filter sees a header and no data.
      SortFilter sorted = new SortFilter(base, new int[] {0}, new boolean[] {true});
      Formula[] sum = {new SumFormula()};
      GroupFilter group = new GroupFilter(sorted, new int[][] {{0}}, new int[] {2},
                                          sum, new Formula[] {new CountFormula()});
      TopNFilter topn = new TopNFilter(group);
      topn.setTopNInfo(0, 2, new int[] {2}, true);

      assertArrayEquals(new Object[][] {row("Region", "Product", "Sales")}, read(sorted));
      // the grand total of no row: a count of 0
      assertArrayEquals(new Object[][] {row("Region", "Product", "Sales"),
                                        row(null, null, 0)}, read(group));
      assertArrayEquals(read(group), read(topn));
      // With no data row there is no level-0 group to find.
      assertEquals(-1, group.getGroupFirstRow(0));

      CrossTabFilter xtab = new CrossTabFilter(sorted, new int[] {0}, new int[] {1},
                                               new int[] {2}, sum);

      // With no data there are only the Total header and the Total row, and the sum of nothing is
      // null.
      assertArrayEquals(new Object[][] {row(null, "Total"), row("Total", null)}, read(xtab));
      assertEquals(2, new RotatedTableLens(xtab).getRowCount());
      assertEquals(0, new DefaultTableLens().getRowCount());
      // A GroupFilter over a table with no rows yields no row at all, not even a header.
      assertFalse(new GroupFilter(new SortFilter(new DefaultTableLens(), new int[0],
                                                 new boolean[0])).moreRows(0));
   }
}
