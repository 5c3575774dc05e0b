/*
 * Tests GroupFilter and the summary formulas over a table whose first grouping column holds a null
 * value and whose Sales values include nulls, using the helpers of FilterChainTest. The local
 * group helper builds a sort plus group pair with one summarized column, while groupBy pairs a
 * sort filter and a group filter through a shared SortOrder and keeps only their header and
 * summary rows. The tests cover how nulls enter groups and formulas, group header rows and
 * in-place headers, page-break borders, a template-built section, and named or interval groups.
 */
package fendato.report.filter;

import static org.junit.Assert.*;
import static fendato.report.filter.FilterChainTest.*;

import fendato.report.ReportSheet;
import fendato.report.TableLens;
import fendato.report.io.Builder;
import fendato.report.lens.DefaultTableLens;
import fendato.uql.Condition;
import fendato.uql.ConditionItem;
import fendato.uql.ConditionList;
import fendato.uql.JunctionOperator;
import fendato.uql.erm.AttributeRef;

import java.io.ByteArrayOutputStream;
import java.util.BitSet;
import java.util.GregorianCalendar;

import org.junit.Test;

/**
 * The rules of GroupFilter and of the summary formulas: groups of null
 * values, groups whose values are all null, header styles, levels.
 */
public class GroupFilterTest {
   /**
    * The second data row has a null region. East B has a null sale, and both West rows have only
    * null sales.
    */
   static final Object[][] ROWS = {
      {"Region", "Product", "Sales"},
      {"East", "A", 10}, {null, "B", 7}, {"East", "B", null},
      {"West", "A", null}, {"West", "A", null}, {"East", "A", 20},
   };

   /**
    * Each level is sorted ascending on its first column, and every formula summarizes Sales
    * (column 2). A null formula array still gets one summary column.
    */
   static GroupFilter group(int[][] levels, Formula[] sums, Formula[] grand) {
      int[] cols = new int[levels.length];
      boolean[] asc = new boolean[levels.length];

      for(int i = 0; i < cols.length; i++) {
         cols[i] = levels[i][0];
         asc[i] = true;
      }

      // every formula summarizes the Sales column
      int[] sumcols = new int[(sums == null) ? 1 : sums.length];
      java.util.Arrays.fill(sumcols, 2);

      return new GroupFilter(new SortFilter(table(ROWS), cols, asc), levels,
                             sumcols, sums, grand);
   }

   @Test
   public void nullValuesInSummaries() {
      // The average of East is (10 + 20) / 2 = 15, with the null skipped. West averages to null
      // because it has no value.
      Formula[] fs = {new SumFormula(), new CountFormula(), new AverageFormula()};
      // three formulas on one column: the last one is shown in it
      GroupFilter avg = group(new int[][] {{0}}, fs, null);
      GroupFilter sum = group(new int[][] {{0}}, new Formula[] {new SumFormula()}, null);
      GroupFilter count = new GroupFilter(
         new SortFilter(table(ROWS), new int[] {0}, new boolean[] {true}),
         new int[][] {{0}}, new int[] {2}, new Formula[] {new CountFormula()}, null);

      // the null region is a group of its own, first; West has only nulls
      assertArrayEquals(new Object[][] {row("Region", "Product", "Sales"),
         row(null, "B", 7), row(null, null, 7),
         row("East", "A", 10), row("East", "B", null), row("East", "A", 20),
         row("East", null, 15),
         row("West", "A", null), row("West", "A", null), row("West", null, null)},
         read(avg));
      // Row 6 is the East summary: 10 + 20 = 30. Row 9 is West, whose sum of all nulls is null,
      // not 0.
      assertEquals(new Double(30), sum.getObject(6, 2));
      assertNull(sum.getObject(9, 2));
      // A count skips nulls (East 2) and gives Integer 0, not null, for the West group of nulls.
      assertEquals(new Integer(2), count.getObject(6, 2));
      assertEquals(new Integer(0), count.getObject(9, 2));
      // A null grand formula array means there is no grand total row.
      assertFalse(avg.hasGrandSummary());
   }

   @Test
   public void formulasSkipNulls() {
      // Null is skipped by every formula. "x" is counted and takes part in the distinct count (3,
      // 1, "x", 5.5 gives 4), but not in the sum 3 + 1 + 3 + 5.5 = 12.5. The average divides by
      // the 4 numbers only.
      Object[] vals = {3, null, 1, "x", 3, 5.5};

      assertEquals(new Double(12.5), apply(new SumFormula(), vals));
      assertEquals(new Integer(5), apply(new CountFormula(), vals));
      assertEquals(new Integer(4), apply(new DistinctCountFormula(), vals));
      assertEquals(new Double(12.5 / 4), apply(new AverageFormula(), vals));
      assertEquals(new Integer(1), apply(new MinFormula(), new Object[] {3, null, 1}));
      assertEquals("x", apply(new MaxFormula(), new Object[] {"a", null, "x"}));
      // The numbers sorted are 1, 3, 3, 5.5, so the median is (3 + 3) / 2 = 3, and the mode is 3,
      // which occurs twice.
      assertEquals(new Double(3), apply(new MedianFormula(), vals));
      assertEquals(new Integer(3), apply(new ModeFormula(), vals));
      // Among 3 and 5, the 2nd largest is 3, and there is no 3rd, so the result is null.
      assertEquals(new Integer(3), apply(new NthLargestFormula(2), new Object[] {3, 5, null}));
      assertNull(apply(new NthLargestFormula(3), new Object[] {3, 5, null}));
      assertNull(apply(new SumFormula(), new Object[] {null, null}));
      // One value gives no sample variance. The population variance of 1 and 3 is ((1 - 2)² + (3 -
      // 2)²) / 2 = 1.
      assertNull(apply(new VarianceFormula(), new Object[] {4, null}));
      assertEquals(new Double(1), apply(new PopulationVarianceFormula(), new Object[] {1, 3}));
      assertEquals(new Integer(0), apply(new CountFormula(), new Object[0]));

      // The weight is read from index 1 of each value array: (10 × 1 + 20 × 3) / (1 + 3) = 17.5.
      // The row with a null weight is left out.
      WeightedAverageFormula wavg = new WeightedAverageFormula(1);
      wavg.reset();
      wavg.addValue(new Object[] {10, 1});
      wavg.addValue(new Object[] {20, 3});
      wavg.addValue(new Object[] {99, null});
      assertEquals(new Double(17.5), wavg.getResult());
   }

   static Object apply(Formula f, Object[] vals) {
      // Reset first, so one formula object can be reused across calls.
      f.reset();

      for(int i = 0; i < vals.length; i++) {
         f.addValue(vals[i]);
      }

      return f.getResult();
   }

   @Test
   public void headerRowsAndLevels() {
      Formula[] sum = {new SumFormula()};
      GroupFilter group = group(new int[][] {{0}, {1}}, sum, sum);

      // Adds a header row for each group, sums only level 0 (region) and not level 1, puts the
      // label "Sum" in the product column of summary rows, and marks a page break after each
      // level-0 group.
      group.setAddGroupHeader(true);
      group.setGroupHeaderStyle(GroupFilter.GROUP_HEADER_ROW);
      group.setSummarize(1, false);
      group.setSummaryLabel("Sum");
      BitSet breaks = new BitSet();
      breaks.set(0);
      group.setPageBreakLevels(breaks);

      Object[][] rows = read(group);

      // The null region gets a header row of nulls, and each product gets its own header row. The
      // grand total is 7 + 10 + 20 = 37.
      assertArrayEquals(new Object[][] {row("Region", "Product", "Sales"),
         row(null, null, null), row(null, "B", null), row(null, "B", 7),
         row(null, "Sum", 7),
         row("East", null, null), row(null, "A", null), row("East", "A", 10),
         row("East", "A", 20), row(null, "B", null), row("East", "B", null),
         row("East", "Sum", 30),
         row("West", null, null), row(null, "A", null), row("West", "A", null),
         row("West", "A", null), row("West", "Sum", null),
         row(null, null, 37)}, rows);
      // Row 5 is the East header row at level 0, and row 6 the product A header at level 1, whose
      // header cell is in column 1 only.
      assertTrue(group.isGroupHeaderRow(5));
      assertEquals(0, group.getGroupLevel(5));
      assertEquals(1, group.getGroupLevel(6));
      assertTrue(group.isGroupHeaderCell(6, 1));
      assertFalse(group.isGroupHeaderCell(6, 0));
      assertEquals(2, group.getGroupColCount());
      assertEquals(1, group.getGroupColLevel(1));
      // The East group runs from its header row 5 to its summary row 11. B within East spans its
      // header row 9 and data row 10. Row 11 is in no level-1 group because level 1 has no
      // summary.
      assertEquals(5, group.getGroupFirstRow(0, 9));
      assertEquals(11, group.getGroupLastRow(0, 9));
      assertEquals(9, group.getGroupFirstRow(1, 10));
      assertEquals(10, group.getGroupLastRow(1, 10));
      assertEquals(-1, group.getGroupFirstRow(1, 11));
      assertArrayEquals(new int[] {0, 1}, group.getAvailableLevels(7));
      assertArrayEquals(new int[] {0}, group.getAvailableLevels(11));
      // Only the level-0 summary row ends a group marked for a page break.
      assertTrue((group.getRowBorder(11, 0) & TableLens.BREAK_BORDER) != 0);
      assertTrue((group.getRowBorder(10, 0) & TableLens.BREAK_BORDER) == 0);
      assertTrue(group.isSummaryCol(2));
      // Added header rows have no base row.
      assertEquals(-1, group.getBaseRowIndex(5));
   }

   @Test
   public void inPlaceHeaders() {
      GroupFilter group = group(new int[][] {{0}, {1}}, null, null);

      group.setAddGroupHeader(true);
      group.setGroupHeaderStyle(GroupFilter.GROUP_HEADER_IN_PLACE);
      group.setShowGroupColumns(false);

      // the group values show only in the first row of their group
      assertArrayEquals(new Object[][] {row("Region", "Product", "Sales"),
         row(null, "B", 7),
         row("East", "A", 10), row(null, null, 20), row(null, "B", null),
         row("West", "A", null), row(null, null, null)}, read(group));
      assertEquals(0, group.getGroupLevel(2));
      assertEquals(1, group.getGroupLevel(4));
      assertEquals(-1, group.getGroupLevel(3));
      assertTrue(group.isGroupHeaderCell(4, 1));
      assertFalse(group.isGroupHeaderCell(4, 0));
      // In-place headers mark cells of data rows, not rows of their own.
      assertFalse(group.isGroupHeaderRow(2));
   }

   /**
    * A section grouped on a column, read from a template, prints the
    * header band of each group (its value) before the rows of the group
    * and the footer band (its sum) after them.
    */
   @Test
   public void sectionGroupHeaders() throws Exception {
      ReportSheet sheet = Builder.getBuilder(Builder.TEMPLATE,
         GroupFilterTest.class.getResourceAsStream("grouped-section.srt"))
         .read(".");
      ByteArrayOutputStream out = new ByteArrayOutputStream();

      // White space is collapsed, so only the order of the printed values is compared.
      Builder.getBuilder(Builder.TEXT, out).write(sheet);
      assertEquals("Dusk Rounds 4 Dawn Deck Log 3",
                   out.toString("UTF-8").trim().replaceAll("\\s+", " "));
   }

   /**
    * Group the rows of a column by a sort order, set on the sort filter and
    * the group filter as a report does.
    */
   static Object[][] groupBy(Object[] values, SortOrder order) {
      // Column N holds "x" in every row, so counting it gives the number of rows in each group.
      DefaultTableLens table = new DefaultTableLens(values.length + 1, 2);

      table.setObject(0, 0, "V");
      table.setObject(0, 1, "N");

      for(int i = 0; i < values.length; i++) {
         table.setObject(i + 1, 0, values[i]);
         table.setObject(i + 1, 1, "x");
      }

      SortFilter sorted = new SortFilter(table, new int[] {0}, new boolean[] {true});
      Formula[] count = {new CountFormula()};
      GroupFilter group = new GroupFilter(sorted, new int[][] {{0}}, new int[] {1},
                                          count, null);

      // The sort filter and the group filter get the same order, so the sorted rows arrive in the
      // group order and each group is contiguous.
      sorted.setComparer(0, order);
      group.setGroupOrder(new int[] {0}, order);
      group.setAddGroupHeader(true);
      group.setGroupHeaderStyle(GroupFilter.GROUP_HEADER_ROW);

      // the header and summary rows only: group value, count of its rows
      java.util.Vector rows = new java.util.Vector();

      for(int r = 1; group.moreRows(r); r++) {
         if(group.isGroupHeaderRow(r)) {
            rows.addElement(group.getObject(r, 0));
         }
         else if(group.isSummaryRow(r)) {
            rows.addElement(group.getObject(r, 0) + "=" + group.getObject(r, 1));
         }
      }

      // Returned as a one-row array so assertArrayEquals can compare the sequence.
      return new Object[][] {rows.toArray()};
   }

   @Test
   public void namedGroupsAndIntervals() {
      // 15 <= value < 30, or value 2: "Mid"; value >= 30: "Big"
      Condition low = new Condition("integer");
      low.setOperation(Condition.GREATER_THAN);
      low.setEqual(true);
      low.addValue(new Integer(15));
      Condition high = new Condition("integer");
      high.setOperation(Condition.LESS_THAN);
      high.addValue(new Integer(30));
      Condition two = new Condition("integer");
      two.addValue(new Integer(2));
      Condition big = new Condition("integer");
      big.setOperation(Condition.GREATER_THAN);
      big.setEqual(true);
      big.addValue(new Integer(30));

      ConditionList mid = new ConditionList();
      mid.append(new ConditionItem(new AttributeRef(null, ""), low, 1));
      mid.append(new JunctionOperator(JunctionOperator.AND, 1));
      mid.append(new ConditionItem(new AttributeRef(null, ""), high, 1));
      mid.append(new JunctionOperator(JunctionOperator.OR, 0));
      mid.append(new ConditionItem(new AttributeRef(null, ""), two, 0));
      ConditionList bigs = new ConditionList();
      bigs.append(new ConditionItem(new AttributeRef(null, ""), big, 0));

      SortOrder named = new SortOrder(8);
      named.addGroupCondition("Mid", mid);
      named.addGroupCondition("Big", bigs);
      named.setOthers(SortOrder.GROUP_OTHERS);

      // Mid takes 2, 15 and 29; Big takes 40 and 30. Under GROUP_OTHERS, 7, null and 1 become one
      // Others group of 3.
      Object[] values = {40, 2, 7, 15, 30, null, 29, 1};

      // named groups in the order added, then the other values together
      assertArrayEquals(new Object[][] {{"Mid", "Mid=3", "Big", "Big=2",
         "Others", "Others=3"}}, groupBy(values, named));

      // Under LEAVE_OTHERS the other values stay as groups of their own, sorted ascending with
      // null first.
      named.setOthers(SortOrder.LEAVE_OTHERS);
      assertArrayEquals(new Object[][] {{"Mid", "Mid=3", "Big", "Big=2",
         null, "null=1", 1, "1=1", 7, "7=1"}}, groupBy(values, named));

      SortOrder months = new SortOrder(2);
      months.setInterval(1, SortOrder.MONTH_INTERVAL);
      // The two dates in the first month fall into one month interval even at 23:00 on its last
      // day, so they count 2. Each group is labeled by the first day of its month, and the later
      // month comes first.
      Object[] dates = {new GregorianCalendar(2020, 0, 5).getTime(),
         new GregorianCalendar(2020, 1, 1, 10, 30).getTime(),
         new GregorianCalendar(2020, 0, 31, 23, 0).getTime()};

      assertArrayEquals(new Object[][] {{
         new GregorianCalendar(2020, 1, 1).getTime(),
         new GregorianCalendar(2020, 1, 1).getTime() + "=1",
         new GregorianCalendar(2020, 0, 1).getTime(),
         new GregorianCalendar(2020, 0, 1).getTime() + "=2"}}, groupBy(dates, months));
   }
}
