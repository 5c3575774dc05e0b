/*
 * Turns the sales table from sales() into filtered, grouped and crosstab tables through
 * BindingAttr and ConditionAttr, and writes a binding as XML and parses it back. The helpers item,
 * junction, group and sum build the conditions, junctions, group fields and Sum aggregates, and
 * groupedBinding combines them into one grouped binding. rows joins one column of a result's data
 * rows so that each result can be compared as a single string. Every test starts from a fresh
 * sales() table and holds no state between tests.
 */
package fendato.report.internal.binding;

import static org.junit.Assert.*;

import fendato.report.TableLens;
import fendato.report.filter.GroupedTable;
import fendato.report.lens.DefaultTableLens;
import fendato.uql.Condition;
import fendato.uql.ConditionItem;
import fendato.uql.ConditionList;
import fendato.uql.JunctionOperator;
import fendato.util.Tool;

import java.io.*;
import java.util.Arrays;

import org.junit.*;
import org.w3c.dom.Element;

/**
 * A binding turns a query result into the table an element shows: its
 * conditions, column selection, grouping and crosstab, and its XML.
 */
public class BindingTest {
   /**
    * Sales by state, city and quarter.
    */
   private static TableLens sales() {
      // A header row and five data rows; NJ and NY appear twice and CT once, and the sums asserted
      // below are taken from these values.
      Object[][] rows = {
         {"state", "city", "quarter", "sales"},
         {"NJ", "Newark", "Q1", new Integer(10)},
         {"NY", "New York", "Q1", new Integer(30)},
         {"NJ", "Trenton", "Q2", new Integer(5)},
         {"NY", "Albany", "Q2", new Integer(20)},
         {"CT", "Hartford", "Q1", new Integer(7)},
      };
      DefaultTableLens table = new DefaultTableLens(rows.length, rows[0].length);

      for(int r = 0; r < rows.length; r++) {
         for(int c = 0; c < rows[r].length; c++) {
            table.setObject(r, c, rows[r][c]);
         }
      }

      return table;
   }

   private static ConditionItem item(String col, int op, Object val) {
      // The condition's type comes from the value's class: an Integer gives integer, anything else
      // string.
      Condition cond = new Condition(val instanceof Integer ? "integer" : "string");
      cond.setOperation(op);
      cond.addValue(val);
      // The last argument is the item's level, always 0 here; the condition test raises it
      // afterwards through setLevel.
      return new ConditionItem(new BaseField(col), cond, 0);
   }

   /**
    * As the condition test uses it, junction 1 joins with or and junction 0 with and.
    */
   private static JunctionOperator junction(int junction, int level) {
      JunctionOperator op = new JunctionOperator();
      op.setJunction(junction);
      op.setLevel(level);
      return op;
   }

   private static CompositeField group(String col) {
      CompositeField field = new CompositeField();
      field.addField(new BaseField(col));
      return field;
   }

   private static AggregateField sum(String col) {
      AggregateField field = new AggregateField(new BaseField(col));
      field.setFormula("Sum");
      return field;
   }

   /**
    * The data column values of a table, row by row.
    */
   private static String rows(TableLens table, int col) {
      // Starts after the header rows and stops when moreRows fails, joining the values with
      // commas.
      StringBuffer buf = new StringBuffer();

      for(int r = table.getHeaderRowCount(); table.moreRows(r); r++) {
         buf.append(buf.length() > 0 ? "," : "").append(table.getObject(r, col));
      }

      return buf.toString();
   }

   /**
    * The rows from source sales by city, with a max rows hint of 100, kept where sales exceeds 5,
    * then grouped by state in order 1 with sales summed, showing summary rows only and no grand
    * total.
    */
   private static BindingAttr groupedBinding() {
      BindingAttr binding = new BindingAttr();
      GroupAttr group = new GroupAttr();
      TableOption option = new TableOption();

      binding.getSourceAttr().setPrefix("sales db");
      binding.getSourceAttr().setSource("sales by city");
      binding.getSourceAttr().setProperty("__HINT_MAX_ROWS__", "100");
      group.addGroup(group("state"));
      group.setGroupOrder(group.getGroup(0), new OrderInfo(1));
      group.addAggregate(sum("sales"));
      option.setSummaryOnly(true);
      option.setGrandTotal(false);
      binding.setSummaryAttr(group);
      binding.setBindingOption(option);
      binding.getConditionAttr().getConditionList().append(
         item("sales", Condition.GREATER_THAN, new Integer(5)));
      return binding;
   }

   @Test
   public void groupedAndCrosstabBindingsMakeTheirTables() {
      // grouped: rows with sales over 5, summed by state
      TableLens table = groupedBinding().createFilter(sales(), null, 3);
      // Trenton's 5 is not over 5 and drops out, so CT sums 7, NJ sums 10 and NY sums 30 plus 20,
      // that is 50.
      assertEquals("CT,NJ,NY", rows(table, 0));
      assertEquals(7.0, ((Number) table.getObject(1, 1)).doubleValue(), 0);
      assertEquals(10.0, ((Number) table.getObject(2, 1)).doubleValue(), 0);
      assertEquals(50.0, ((Number) table.getObject(3, 1)).doubleValue(), 0);

      // crosstab: states down, quarters across
      BindingAttr binding = new BindingAttr();
      CrosstabAttr crosstab = new CrosstabAttr();
      crosstab.addRowHeader(new BaseField("state"));
      crosstab.addColHeader(new BaseField("quarter"));
      crosstab.addAggregate(sum("sales"));
      binding.setSummaryAttr(crosstab);
      binding.setBindingOption(new CrosstabOption());
      // States run down the rows and quarters across the columns; row 3 is NY, with 30 in Q1 and
      // 20 in Q2.
      table = binding.createFilter(sales(), null, 3);
      assertEquals("Q1", table.getObject(0, 1));
      assertEquals("Q2", table.getObject(0, 2));
      assertEquals("CT,NJ,NY", rows(table, 0));
      assertEquals(30.0, ((Number) table.getObject(3, 1)).doubleValue(), 0);
      assertEquals(20.0, ((Number) table.getObject(3, 2)).doubleValue(), 0);

      // mode 1 leaves the conditions out
      table = groupedBinding().createFilter(sales(), null, 1);
      assertEquals("CT,NJ,NY", rows(table, 0));
      assertEquals(15.0, ((Number) table.getObject(2, 1)).doubleValue(), 0);
   }

   @Test
   public void conditionOnMissingColumnLeavesRowsAndHiddenColumnsGo() {
      // No column is named country, so the condition keeps all five rows; city is hidden and
      // region does not exist, so only sales and state are left.
      BindingAttr binding = new BindingAttr();
      binding.getConditionAttr().getConditionList().append(
         item("country", Condition.EQUAL_TO, "US"));
      BaseField city = new BaseField("city");
      city.setVisible(false);
      binding.getColumnSelectionAttr().addField(new BaseField("sales"));
      binding.getColumnSelectionAttr().addField(city);
      binding.getColumnSelectionAttr().addField(new BaseField("state"));
      binding.getColumnSelectionAttr().addField(new BaseField("region"));

      TableLens table = binding.createFilter(sales(), null, 3);
      assertEquals(2, table.getColCount());
      assertEquals("sales", table.getObject(0, 0));
      assertEquals("state", table.getObject(0, 1));
      assertEquals("NJ,NY,NJ,NY,CT", rows(table, 1));
   }

   @Test
   public void bindingReadsBackItsXML() throws Exception {
      BindingAttr binding = groupedBinding();
      GroupAttr group = (GroupAttr) binding.getSummaryAttr();
      OrderInfo order = new OrderInfo(2);
      TopNInfo topn = new TopNInfo();
      topn.setTopN(2);
      topn.setTopNSummaryCol(0);
      group.setGroupOrder(group.getGroup(0), order);
      group.setTopN(group.getGroup(0), topn);
      binding.setType(3);
      binding.getColumnSelectionAttr().addField(new BaseField("state"));
      // A field with an entity prints its name as stores.city.
      BaseField city = new BaseField("stores", "city");
      city.setVisible(false);
      binding.getColumnSelectionAttr().addField(city);
      binding.getColumnSelectionAttr().addField(new FormulaField("tax", "sales * 0.07"));
      ConditionList conds = binding.getConditionAttr().getConditionList();
      // The junction goes before the first item, so the list holds three entries, the junction and
      // two items, all of which survive parsing.
      conds.append(junction(0, 0));
      conds.append(item("state", Condition.ONE_OF, "NJ"));

      StringWriter out = new StringWriter();
      PrintWriter writer = new PrintWriter(out);
      binding.writeXML(writer);
      writer.flush();
      Element elem = Tool.parseXML(new ByteArrayInputStream(
         out.toString().getBytes("UTF8"))).getDocumentElement();

      assertEquals("bindingAttr", elem.getTagName());
      BindingAttr binding2 = new BindingAttr();
      binding2.parseXML(elem);

      // The parsed binding equals the original as a whole, and the checks below pick out its
      // parts.
      assertEquals(binding, binding2);
      assertEquals(3, binding2.getType());
      assertEquals("100", binding2.getSourceAttr().getProperty("__HINT_MAX_ROWS__"));
      assertEquals("sales db/sales by city", binding2.getSourceAttr().getUniqueKey());
      assertFalse(binding2.getColumnSelectionAttr().getField(1).isVisible());
      assertEquals("stores.city", binding2.getColumnSelectionAttr().getField(1).getName());
      assertEquals("sales * 0.07", ((FormulaField)
         binding2.getColumnSelectionAttr().getField(2)).getExpression());
      assertEquals(3, binding2.getConditionAttr().getConditionList().getSize());

      GroupAttr group2 = (GroupAttr) binding2.getSummaryAttr();
      assertEquals(2, group2.getGroupOrder(group2.getGroup(0)).getOrder());
      assertEquals(topn, group2.getTopN(group2.getGroup(0)));
      assertEquals("Sum", group2.getAggregate(0).getFormula());
      assertTrue(((TableOption) binding2.getBindingOption()).isSummaryOnly());
      // The option is parsed into a new object rather than shared with the original.
      assertTrue(binding2.getBindingOption() != binding.getBindingOption());
   }

   @Test
   public void conditionsJoinByLevelThenAndBeforeOr() {
      // state = NJ or state = NY and sales > 15: "and" binds first
      ConditionAttr attr = new ConditionAttr();
      ConditionList conds = attr.getConditionList();
      conds.append(item("state", Condition.EQUAL_TO, "NJ"));
      conds.append(junction(1, 0));
      conds.append(item("state", Condition.EQUAL_TO, "NY"));
      conds.append(junction(0, 0));
      conds.append(item("sales", Condition.GREATER_THAN, new Integer(15)));
      // And binds first, giving NJ or (NY and over 15): Newark and Trenton as NJ, New York with 30
      // and Albany with 20.
      assertEquals("Newark,New York,Trenton,Albany", rows(attr.createFilter(sales()), 1));

      // (state = NJ or state = NY) and sales > 15: the higher level binds first
      conds.getItem(0).setLevel(1);
      conds.getItem(1).setLevel(1);
      conds.getItem(2).setLevel(1);
      // Raising the first three entries to level 1 groups the or: (NJ or NY) and over 15 leaves
      // only NY's 30 and 20.
      assertEquals("New York,Albany", rows(attr.createFilter(sales()), 1));

      // negated, and no condition at all
      conds.removeAllItems();
      ConditionItem nj = item("state", Condition.EQUAL_TO, "NJ");
      nj.getCondition().setNegated(true);
      conds.append(nj);
      // Negating NJ leaves the NY and CT rows.
      assertEquals("New York,Albany,Hartford", rows(attr.createFilter(sales()), 1));
      conds.removeAllItems();
      TableLens table = sales();
      // With no conditions the same table object comes back, not a filtered copy.
      assertSame(table, attr.createFilter(table));
   }

   @Test
   public void namedGroupsCollectValuesInTheirOrder() throws Exception {
      SimpleNamedGroupInfo named = new SimpleNamedGroupInfo();
      named.setGroupValue("Tri-state", Arrays.asList(new String[] {"NY", "NJ", "CT"}));
      named.setGroupValue("New York", Arrays.asList(new String[] {"NY"}));
      // getGroupNames returns the groups in the order they were set.
      assertEquals("Tri-state,New York", String.join(",", named.getGroupNames()));

      // the groups come in their order, a value goes to the first group it is in,
      // and the values in no group go to Others
      OrderInfo order = new OrderInfo(8);
      order.setNamedGroupInfo(named);
      order.setOthers(1);
      assertTrue(order.isSpecific());

      // Row 5 becomes PA, which is in no named group.
      DefaultTableLens table = (DefaultTableLens) sales();
      table.setObject(5, 0, "PA");
      BindingAttr binding = new BindingAttr();
      GroupAttr group = new GroupAttr();
      TableOption option = new TableOption();
      option.setSummaryOnly(true);
      option.setGrandTotal(false);
      group.addGroup(group("state"));
      group.setGroupOrder(group.getGroup(0), order);
      group.addAggregate(sum("sales"));
      binding.setSummaryAttr(group);
      binding.setBindingOption(option);

      TableLens result = binding.createFilter(table, null, 3);
      // NY is in both groups and goes only to Tri-state, which comes first, and PA goes to Others.
      // Tri-state sums 10, 30, 5 and 20, giving 65, and Others holds PA's 7.
      assertEquals("Tri-state,Others", rows(result, 0));
      assertEquals(65.0, ((Number) result.getObject(1, 1)).doubleValue(), 0);

      // without a named group info the order is not specific; a group
      // that is removed is gone from the names
      named.setGroupValue("New York", null);
      // Setting a group's values to null removes the group, leaving one name.
      assertEquals(1, named.getGroupNames().length);
      assertFalse(new OrderInfo(8).isSpecific());
      assertFalse(OrderInfo.isValidOrder(3));
   }
}
