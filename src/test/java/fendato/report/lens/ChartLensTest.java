/*
 * Checks the lenses a chart reads through. A crosstab of a small sales table becomes chart data
 * and is read back through ChartTable. A DefaultChartLens is resized and cloned. A sub table is
 * stacked under HeaderRowTableLens and AttributeTableLens. Every lens is built inside its own
 * test, so the tests share no state.
 */
package fendato.report.lens;

import static org.junit.Assert.*;

import fendato.report.filter.CrossTabFilter;
import fendato.report.filter.Formula;
import fendato.report.filter.SumFormula;

import java.text.DecimalFormat;

import org.junit.Test;

/**
 * The lenses a chart reads its data through: a crosstab as chart data,
 * chart data as a table, and the sub table of a chart's group.
 */
public class ChartLensTest {
   /**
    * Row 0 is the header. East 2020 appears twice (10 and 5), so a sum per region and year has two
    * values to add. West 2021 holds a text where a number belongs.
    */
   static DefaultTableLens sales() {
      Object[][] rows = {
         {"Region", "Year", "Sales"},
         {"East", 2020, 10}, {"West", 2020, 20}, {"East", 2021, 30},
         {"East", 2020, 5}, {"West", 2021, "n/a"},
      };
      // The lens is sized from the array, 6 rows by 3 columns, then filled cell by cell.
      DefaultTableLens table = new DefaultTableLens(rows.length, 3);

      for(int r = 0; r < rows.length; r++) {
         for(int c = 0; c < 3; c++) {
            table.setObject(r, c, rows[r][c]);
         }
      }

      return table;
   }

   @Test
   public void crosstabAsChartData() {
      // regions are the data sets, years the x labels; a chart crosstab has
      // no totals
      CrossTabFilter xtab = new CrossTabFilter(sales(), new int[] {0}, new int[] {1},
         new int[] {2}, new Formula[] {new SumFormula()}, true);
      // Data sets come from the crosstab's rows and labels from its columns, so East is data set 0
      // and 2020 is label 0.
      TableChartLens chart = new TableChartLens(xtab);

      assertEquals(2, chart.getDatasetCount());
      assertEquals(2, chart.getDatasetSize());
      assertEquals("West", chart.getDatasetLabel(1));
      assertEquals(new Integer(2021), chart.getLabelObject(1));
      // East in 2020 sums 10 + 5 = 15, returned as a Double.
      assertEquals(new Double(15), chart.getData(0, 0));
      // a text that is not a number sums to nothing
      assertNull(chart.getData(1, 1));

      // The quoted Y is literal and 0 prints the year as a whole number, so 2020 shows as Y2020.
      chart.setLabelFormat(new DecimalFormat("'Y'0"));
      assertEquals("Y2020", chart.getLabel(0));

      // the chart data shown as a table reads back the same
      TableChartLens back = new TableChartLens(new ChartTable(chart));

      // The label format carries through the table round trip (label 1 reads Y2021), and East 2021
      // holds its single value, 30.
      assertEquals(chart.getDatasetCount(), back.getDatasetCount());
      assertEquals("Y2021", back.getLabel(1));
      assertEquals(new Double(30), back.getData(0, 1));
   }

   @Test
   public void defaultChartLensKeepsDataWhenResized() {
      // One data set of two points, later grown to two sets of three; cells set before the resize
      // must survive it, and new cells read null.
      DefaultChartLens chart = new DefaultChartLens(1, 2);

      chart.setDatasetLabel(0, "s");
      chart.setLabel(1, "b");
      chart.setData(0, 1, new Double(7));
      chart.setDatasetCount(2);
      chart.setDatasetSize(3);

      assertEquals("s", chart.getDatasetLabel(0));
      assertEquals("b", chart.getLabel(1));
      assertEquals(new Double(7), chart.getData(0, 1));
      assertNull(chart.getData(1, 2));

      // Writing 8 into the clone leaves the original at 7.
      DefaultChartLens copy = (DefaultChartLens) chart.clone();
      copy.setData(0, 1, new Double(8));
      assertEquals(new Double(7), chart.getData(0, 1));
   }

   @Test
   public void subTableAndHeaderRow() {
      // Picks base rows 4 then 1, in that order, below the header, so sub row 1 is East, 2020, 5
      // and sub row 2 maps to base row 1.
      SubTableLens sub = new SubTableLens(sales(), new int[] {4, 1}, null);

      assertEquals(3, sub.getRowCount());
      assertEquals("Region", sub.getObject(0, 0));
      assertEquals(new Integer(5), sub.getObject(1, 2));
      assertEquals(1, sub.getBaseRowIndex(2));

      // Two names form a new row 0 and push the sub table down one row; the third column has no
      // name and reads null.
      HeaderRowTableLens named = new HeaderRowTableLens(sub, new Object[] {"a", "b"});

      assertEquals(4, named.getRowCount());
      assertEquals("b", named.getObject(0, 1));
      assertNull(named.getObject(0, 2));
      assertEquals("Region", named.getObject(1, 0));
      assertSame(sub, named.getTable());

      // Overrides are kept per cell. Row 1 column 0 is set to null, while row 2 (base row 4, East)
      // still reads through, and only cell (2, 2) gets a format.
      AttributeTableLens attr = new AttributeTableLens(named);
      attr.setObject(1, 0, null);
      attr.setFormat(2, 2, new DecimalFormat("0.0"));

      assertNull(attr.getObject(1, 0));
      assertEquals("East", attr.getObject(2, 0));
      assertNotNull(attr.getFormat(2, 2));
      assertNull(attr.getFormat(2, 1));
   }
}
