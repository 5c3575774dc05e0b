/*
 * Builds CrossTabFilter over the same small sales table with different row header, column header
 * and summary columns. Each result is read back whole with the table, read and row helpers of
 * FilterChainTest and compared cell by cell, and each option set on a filter changes what the next
 * read returns. Besides values, the tests check spans, the header column count, colors, grid
 * borders and percentages by row or column.
 */
package fendato.report.filter;

import static org.junit.Assert.*;
import static fendato.report.filter.FilterChainTest.*;

import java.awt.Color;
import java.awt.Dimension;
import java.text.DecimalFormat;

import org.junit.Test;

/**
 * The rules of CrossTabFilter: subtotals and their suppression, several
 * summaries, header order, top N, blank cells, spans, styles and
 * percentages.
 */
public class CrossTabFilterTest {
   /**
    * The first row is the header; the columns are Year 0, Region 1, Product 2, Sales 3 and Units
    * 4. For example, 2020 East A is 50 + 60 = 110.
    */
   static final Object[][] ROWS = {
      {"Year", "Region", "Product", "Sales", "Units"},
      {2021, "West", "A", 10, 1}, {2020, "East", "B", 20, 2},
      {2020, "West", "A", 30, 3}, {2021, "West", "B", 40, 4},
      {2020, "East", "A", 50, 5}, {2020, "East", "A", 60, 6},
   };

   @Test
   public void subtotalsSpansAndSuppression() {
      // Rows by Year then Region, columns by Product, summing Sales: for 2020, East gives A 110
      // and B 20 (130), West gives A 30, and the year subtotal is 140, 20, 160; the grand total
      // row is 150, 60, 210.
      CrossTabFilter xtab = new CrossTabFilter(table(ROWS), new int[] {0, 1},
         new int[] {2}, new int[] {3}, new Formula[] {new SumFormula()});
      xtab.setKeepColumnHeaders(true);
      xtab.setTotalLabel("Sum");

      assertArrayEquals(new Object[][] {
         row("Year", "Region", "A", "B", "Sum"),
         row(2020, "East", 110, 20, 130),
         row(null, "West", 30, null, 30),
         row(null, "Sum", 140, 20, 160),
         row(2021, "West", 10, 40, 50),
         row(null, "Sum", 10, 40, 50),
         row("Sum", null, 150, 60, 210)}, read(xtab));
      // the year spans its rows and its subtotal
      assertEquals(new Dimension(1, 3), xtab.getSpan(1, 0));
      assertNull(xtab.getSpan(2, 1));
      assertEquals(2, xtab.getHeaderColCount());

      // Suppressing both levels of group totals drops the per-year Sum rows, and suppressing the
      // column grand total drops the Sum column; repeated labels put 2020 on the West row too.
      xtab.setSuppressRowGroupTotal(new boolean[] {true, true});
      xtab.setSuppressColumnGrandTotal(true);
      xtab.setRepeatRowLabels(true);

      assertArrayEquals(new Object[][] {
         row("Year", "Region", "A", "B"),
         row(2020, "East", 110, 20),
         row(2020, "West", 30, null),
         row(2021, "West", 10, 40),
         row("Sum", null, 150, 60)}, read(xtab));

      // With blanks filled, the empty West B becomes 0, and the grand total moved to the top lands
      // at row 1, pushing 2020 West to row 3.
      xtab.setFillBlankWithZero(true);
      xtab.setRowTotalOnTop(true);
      assertArrayEquals(row("Sum", null, 150, 60), read(xtab)[1]);
      assertArrayEquals(row(2020, "West", 30, 0), read(xtab)[3]);
   }

   @Test
   public void severalSummariesStackedOrSideBySide() {
      Formula[] fs = {new SumFormula(), new MaxFormula()};
      // Rows by region, columns by year, Sales summed and Units by maximum: 2020 East Sales is 20
      // + 50 + 60 = 130 and Units max 6, and 2021 West is 10 + 40 = 50 and max 4.
      CrossTabFilter xtab = new CrossTabFilter(table(ROWS), new int[] {1},
         new int[] {0}, new int[] {3, 4}, fs);
      xtab.setSuppressRowGrandTotal(true);
      xtab.setSuppressColumnGrandTotal(true);

      assertArrayEquals(new Object[][] {
         row(null, null, 2020, 2021),
         row("East", "Sales", 130, null),
         row(null, "Units", 6, null),
         row("West", "Sales", 30, 50),
         row(null, "Units", 3, 4)}, read(xtab));

      // Side by side, each year heads two columns, Sales and Units, so cell (0,1) is 2 wide and 1
      // high.
      xtab.setSummarySideBySide(true);
      assertArrayEquals(new Object[][] {
         row(null, 2020, null, 2021, null),
         row(null, "Sales", "Units", "Sales", "Units"),
         row("East", 130, 6, null, null),
         row("West", 30, 3, 50, 4)}, read(xtab));
      assertEquals(new Dimension(2, 1), xtab.getSpan(0, 1));
   }

   @Test
   public void headerOrderTopNAndStyles() {
      // No formulas are passed, yet the cells hold sums: West A is 10 + 30 = 40, as the expected
      // rows show.
      CrossTabFilter xtab = new CrossTabFilter(table(ROWS), new int[] {2},
         new int[] {1}, new int[] {3}, null);
      xtab.setSuppressRowGrandTotal(true);
      xtab.setSuppressColumnGrandTotal(true);

      // in the order the values first appear
      xtab.setRowHeaderSorting(0);
      xtab.setColHeaderSorting(2);
      assertArrayEquals(new Object[][] {
         row(null, "West", "East"),
         row("A", 40, 110),
         row("B", 40, 20)}, read(xtab));

      // the product with the smallest total (B: 60 against 150)
      xtab.setRowTopN(0, 0, 1, true);
      assertArrayEquals(new Object[][] {
         row(null, "West", "East"),
         row("B", 40, 20)}, read(xtab));

      // The row color reaches header cell (1,0) but not data cell (1,1), while the column color is
      // read at header cell (0,1).
      xtab.setRowBackground(2, Color.red);
      xtab.setColForeground(1, Color.blue);
      assertEquals(Color.red, xtab.getBackground(1, 0));
      assertNull(xtab.getBackground(1, 1));
      assertEquals(Color.blue, xtab.getForeground(0, 1));

      CrosstabGrid grid = new CrosstabGrid();
      // The data cell at (1,1) takes the value set for the cells' bottom border, while the header
      // row at (0,1) returns another value.
      grid.setBorder(CrosstabGrid.CELLS_BOTTOM_BORDER, 0x1003);
      xtab.setGrid(grid);
      assertEquals(0x1003, xtab.getRowBorder(1, 1));
      assertEquals(0x1001, xtab.getRowBorder(0, 1));
   }

   @Test
   public void percentagesByRowsAndByColumns() {
      CrossTabFilter xtab = new CrossTabFilter(table(ROWS), new int[] {1},
         new int[] {2}, new int[] {3}, null);
      xtab.setPercentFormat(new DecimalFormat("0%"));

      // by rows, then by columns, of East: A 110, B 20 (130); West: 40, 40
      // (80); Total: 150, 60 (210)
      String[] shares = {"85% 15% 100% 50% 50% 100% 71% 29% 100%",
                         "73% 33% 62% 27% 67% 38% 100% 100% 100%"};

      // Direction 2 gives shares by rows and 1 by columns: East A is 110 / 130 = 85% by rows and
      // 110 / 150 = 73% by columns. The loops read the body rows East, West and Total across the
      // columns A, B and the total.
      for(int d = 0; d < 2; d++) {
         String text = "";

         xtab.setPercentageDirection(2 - d);

         for(int r = 1; r < 4; r++) {
            for(int c = 1; c < 4; c++) {
               text += " " + xtab.getObject(r, c);
            }
         }

         assertEquals(shares[d], text.trim());
      }
   }
}
