/*
 * Tests the filters that cut or summarize grouped rows: TopNFilter over a GroupFilter,
 * SummaryFilter in flat and tree form, TableSummaryFilter, and EightyTwentyFilter. The region sums
 * are East 30, West 30, North 30, South 5, and Mid with a null sale, which lets the tests check
 * ties and groups with no value.
 */
package fendato.report.filter;

import static org.junit.Assert.*;
import static fendato.report.filter.FilterChainTest.*;

import org.junit.Test;

/**
 * The rules of the filters that cut and summarize groups: TopNFilter,
 * SummaryFilter, TableSummaryFilter and EightyTwentyFilter.
 */
public class TopNFilterTest {
   /**
    * Sums by region: East 10 + 20 = 30, West 30, North 30, South 5, and Mid null. The total is 95.
    */
   static final Object[][] ROWS = {
      {"Region", "Product", "Sales"},
      {"East", "A", 10}, {"West", "A", 30}, {"North", "A", 30},
      {"South", "A", 5}, {"East", "B", 20}, {"Mid", "A", null},
   };

   /**
    * Groups come in alphabetical order: East, Mid, North, South, West.
    */
   static SortFilter sorted() {
      return new SortFilter(table(ROWS), new int[] {0}, new boolean[] {true});
   }

   @Test
   public void topAndBottomGroupsWithTies() {
      Formula[] sum = {new SumFormula()};
      GroupFilter group = new GroupFilter(sorted(), new int[][] {{0}}, new int[] {2}, sum, null);
      TopNFilter top = new TopNFilter(group);
      TopNFilter bottom = new TopNFilter(group);

      // East, North and West tie at 30: the first two in group order stay
      top.setTopNInfo(0, 2, new int[] {2}, true);
      assertArrayEquals(new Object[][] {row("Region", "Product", "Sales"),
         row("East", "A", 10), row("East", "B", 20), row("East", null, 30),
         row("North", "A", 30), row("North", null, 30)}, read(top));

      // a group with no summary value ranks last either way
      bottom.setTopNInfo(0, 2, new int[] {2}, false);
      // Smallest first: South 5, then East, the first of the three ties at 30. Mid has no sum and
      // is never picked.
      assertArrayEquals(new Object[][] {row("Region", "Product", "Sales"),
         row("South", "A", 5), row("South", null, 5),
         row("East", "A", 10), row("East", "B", 20), row("East", null, 30)},
         read(bottom));

      // 0 keeps every group
      top.setTopNInfo(0, 0, new int[] {2}, true);
      assertEquals(group.getRowCount(), top.getRowCount());
   }

   @Test
   public void summaryOnlyWithTopNAndHierarchy() {
      Formula[] sum = {new SumFormula()};
      SummaryFilter flat = new SummaryFilter(
         new SortFilter(table(ROWS), new int[] {0, 1}, new boolean[] {true, true}),
         new int[] {0, 1}, new int[] {2}, sum, sum, false);
      flat.setGrandLabel("All");
      flat.setTopN(0, 0, 2, false);

      // The kept regions are East and North, but the grand total 95 still covers every region.
      assertArrayEquals(new Object[][] {row("Region", "Product", "Sales"),
         row("East", "A", 10), row("East", "B", 20),
         row("North", "A", 30), row("All", null, 95)}, read(flat));

      // The tree form puts each region's summary row above its product rows and has no grand
      // total.
      SummaryFilter tree = new SummaryFilter(
         new SortFilter(table(ROWS), new int[] {0, 1}, new boolean[] {true, true}),
         new int[] {0, 1}, new int[] {2}, sum, null, true);
      tree.setTopN(0, 0, 1, true);

      // the smallest region (Mid has no value and ranks last), with its row
      // above its products
      assertArrayEquals(new Object[][] {row("Region", "Product", "Sales"),
         row("South", null, 5), row("South", "A", 5)}, read(tree));
   }

   @Test
   public void tableSummaryAndEightyTwenty() {
      TableSummaryFilter total = new TableSummaryFilter(
         table(ROWS), "Total", new int[] {2}, new Formula[] {new SumFormula()});

      // 7 rows plus one added total row. The total, 10 + 30 + 30 + 5 + 20 = 95, is placed under
      // the label column 0 and has no base row.
      assertEquals(8, total.getRowCount());
      assertArrayEquals(row("Total", null, 95), read(total)[7]);
      assertEquals(-1, total.getBaseRowIndex(7));

      // 30 + 30 + 20 = 80 of 95 reaches 80%; the rest is merged
      EightyTwentyFilter pareto = new EightyTwentyFilter(table(ROWS), new int[] {2}, 2, false);

      // Sorted descending on Sales, 30 + 30 = 60 is below 76 (80% of 95), and adding 20 gives 80,
      // which reaches it. The remaining 10 + 5 (null skipped) = 15 go into Others, and the two
      // tied 30s keep their base order.
      assertArrayEquals(new Object[][] {row("Region", "Product", "Sales"),
         row("West", "A", 30), row("North", "A", 30), row("East", "B", 20),
         row("Others", "Others", 15)}, read(pareto));
   }
}
