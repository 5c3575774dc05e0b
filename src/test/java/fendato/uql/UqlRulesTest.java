/*
 * Tests the building blocks of queries: Condition evaluation, ConditionList with its XML round
 * trip, variable tables and the variables a query collects, path parsing and selection on trees,
 * selection of typed and aliased columns, schema round trips, and trees built from an object's
 * fields. XML inputs are written inline and turned into DOM elements by parse.
 */
package fendato.uql;

import fendato.uql.erm.AttributeRef;
import fendato.uql.path.XNodePath;
import fendato.uql.path.XSelection;
import fendato.uql.schema.StringValue;
import fendato.uql.schema.UserVariable;
import fendato.uql.schema.XSchema;
import fendato.uql.schema.XTypeNode;
import fendato.uql.util.XMLUtil;
import fendato.uql.util.XUtil;
import fendato.uql.xml.XMLDataSource;
import fendato.uql.xml.XMLQuery;
import fendato.util.Tool;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.ParseException;
import java.util.Collections;

import org.junit.Test;
import org.w3c.dom.Element;

import static org.junit.Assert.*;

/**
 * The rules the queries rest on: conditions, variables and paths.
 */
public class UqlRulesTest {
   @Test
   public void conditions() {
      Condition cond = new Condition("integer");

      // With one value 5, LESS_THAN rejects 5; setEqual turns it into less-or-equal, which accepts
      // 5.
      cond.setOperation(Condition.LESS_THAN);
      cond.addValue(new Integer(5));
      assertFalse(cond.evaluate(new Integer(5)));
      cond.setEqual(true);
      assertTrue(cond.evaluate(new Integer(5)));

      // BETWEEN uses the two values 5 and 7, and with equal still set 7 counts as inside while 8
      // does not.
      cond.setOperation(Condition.BETWEEN);
      cond.addValue(new Integer(7));
      assertTrue(cond.evaluate(new Integer(7)));
      assertFalse(cond.evaluate(new Integer(8)));

      // a negated condition without values is true
      cond.removeAllValues();
      // removeAllValues leaves the condition with no values, which is the case the next check
      // covers.
      cond.setOperation(Condition.ONE_OF);
      cond.setNegated(true);
      assertTrue(cond.evaluate("x"));
   }

   @Test
   public void conditionListKeepsOrderLevelsAndJunctions() throws Exception {
      ConditionList list = new ConditionList();
      Condition cond = new Condition("string");

      cond.addValue("a");
      // The last argument is the nesting level: the first item is at 0 and the second at 1.
      list.append(new ConditionItem(new AttributeRef("t", "x"), cond, 0));
      list.append(new JunctionOperator(JunctionOperator.OR, 0));
      // The second item gets a clone so the two items do not share one Condition.
      list.append(new ConditionItem(new AttributeRef("t", "y"),
         (Condition) cond.clone(), 1));
      // A junction left at the end is removed by trim, taking the list from four items to three.
      list.append(new JunctionOperator());
      list.trim();
      assertEquals(3, list.getSize());

      StringWriter buf = new StringWriter();
      PrintWriter writer = new PrintWriter(buf);

      list.writeXML(writer);
      // The writer is flushed so the buffer holds all of the XML before it is parsed again.
      writer.flush();

      ConditionList list2 = new ConditionList();

      list2.parseXML(parse(buf.toString()));
      assertEquals(3, list2.getSize());
      // getCondition returns null at a position that holds a junction rather than a condition.
      assertNull(list2.getCondition(1));
      assertEquals(JunctionOperator.OR,
         ((JunctionOperator) list2.getItem(1)).getJunction());
      assertEquals(1, list2.getConditionItem(2).getLevel());
      assertEquals("y", list2.getConditionItem(2).getAttribute().getAttribute());
      assertEquals("a", list2.getCondition(2).getValue(0));
   }

   @Test
   public void variables() throws Exception {
      VariableTable vars = new VariableTable();

      assertTrue(VariableTable.isBuiltinVariable("__HINT_MAX_ROWS__"));
      assertFalse(VariableTable.isBuiltinVariable("max"));

      // a condition value $(name) takes the value of the variable
      Condition cond = new Condition("string");

      cond.addValue("$(city)");
      vars.put("city", "Paris");
      // $(city) in a condition value is replaced by the variable's value from the table.
      cond.replaceVariable(vars);
      assertEquals("Paris", cond.getValue(0));

      // a query has its declared variables and the ones its path and
      // parameters use, but no built-in ones
      XMLQuery query = new XMLQuery();
      XMLDataSource dx = new XMLDataSource();
      XNode params = new XNode("_input_");
      StringValue term = new StringValue("term", null);

      query.setDataSource(dx);
      // The path uses low and __HINT_MAX_ROWS__, and low is also declared with default 3; &gt; and
      // &lt; are XML escapes for the comparisons.
      query.parseXML(parse("<query_xml>" +
         "<path>rows.row[price &gt; $(low) and n &lt; $(__HINT_MAX_ROWS__)]</path>" +
         "<request>r</request>" +
         "<variable name=\"low\" type=\"integer\" prompt=\"false\">" +
         "<value>3</value></variable></query_xml>"));
      term.setVariable("term");
      params.addChild(term);
      query.setCustomParameters(params);

      // low and term are listed, in that order, while the built-in __HINT_MAX_ROWS__ that the path
      // uses is left out.
      assertEquals("[low, term]",
         Collections.list(query.getVariableNames()).toString());

      UserVariable low = query.getVariable("low");

      // The declared integer type turns the value text 3 into an Integer.
      assertEquals(new Integer(3), low.getValueNode().getValue());
      assertFalse(low.isPrompt());
      // term has no declared variable, so its type comes from the StringValue parameter that uses
      // it.
      assertEquals(XSchema.STRING, query.getVariable("term").getTypeNode().getType());
      assertNull(query.getVariable("__HINT_MAX_ROWS__"));
   }

   @Test
   public void pathSelectsByNameAndCondition() throws Exception {
      String text = "rows.row[price > $(min) and @type = 'book'].title";
      XNodePath path = XNodePath.parse(text);
      XNode root = XMLUtil.createTree(parse("<rows>" +
         "<row type=\"book\"><title>A</title><price>12</price></row>" +
         "<row type=\"pen\"><title>B</title><price>30</price></row>" +
         "<row type=\"book\"><title>C</title><price>9.5</price></row>" +
         "<row type=\"book\"><title>D</title><price>100</price></row>" +
         "</rows>"), null);
      VariableTable vars = new VariableTable();

      assertEquals(text, path.toString());
      // getPath(null) gives the element path with its conditions removed.
      assertEquals("rows.row.title", path.getPath(null));
      vars.put("min", new Integer(10));

      // With min = 10, A (12) and D (100) pass; B fails the type test and C (9.5) fails the price
      // test.
      XNode titles = path.select(root, vars);

      // prices compare as numbers: 9.5 is below 10, though "9.5" > "10"
      assertTrue(titles instanceof XSequenceNode);
      assertEquals(2, titles.getChildCount());
      assertEquals("A", titles.getChild(0).getValue());
      assertEquals("D", titles.getChild(1).getValue());

      try {
         // The empty catch is the expected path: a path left open must throw ParseException.
         XNodePath.parse("rows.row[price >");
         fail("an unbalanced path was parsed");
      }
      catch(ParseException ex) {
      }
   }

   @Test
   public void pathAndSelectionOnStreamWithoutTypes() throws Exception {
      // The rows are read from a byte stream through the path and selection given, and no column
      // types are given, so values come back as the strings "1" and "2".
      XTableNode table = (XTableNode) XMLUtil.createTree(new ByteArrayInputStream(
         ("<rows><row><name>a</name><km>1</km></row>" +
         "<row><name>b</name><km>2</km></row></rows>").getBytes("UTF-8")), "UTF-8",
         new XTypeNode("rows"), XNodePath.parse("rows.row"), XSelection.parse("name, km"),
         new VariableTable(), 0);

      // a row is taken when its element ends, not at the end of each column
      assertTrue(table.next());
      assertEquals("a", table.getObject(0));
      assertEquals("1", table.getObject(1));
      assertTrue(table.next());
      assertEquals("b", table.getObject(0));
      assertEquals("2", table.getObject(1));
      assertFalse(table.next());
   }

   @Test
   public void selectionTakesColumnsOfRows() throws Exception {
      // A quoted name may contain a space, :double and :integer give column types, as gives an
      // alias, @id names an attribute and supplier.name reaches into a child node.
      String text = "\"unit price\":double as Price, @id:integer, supplier.name";
      XSelection sel = XSelection.parse(text);
      XNode rows = new XSequenceNode("row");
      XNode row = new XNode("row");
      XNode supplier = new XNode("supplier");

      assertEquals(text, sel.toString());
      // getAliasColumn maps the alias back to the column it names.
      assertEquals("unit price", sel.getAliasColumn("Price"));
      row.setAttribute("id", "7");
      // The value " 2.5" with a leading space still becomes the Double 2.5 under the double type.
      row.addChild(new StringValue("unit price", " 2.5"));
      supplier.addChild(new StringValue("name", "Acme"));
      row.addChild(supplier);
      rows.addChild(row);

      XTableNode table = sel.select(rows);

      assertEquals("Price", table.getName(0));
      assertTrue(table.next());
      assertEquals(new Double(2.5), table.getObject(0));
      // The attribute text "7" becomes an Integer under the integer type.
      assertEquals(new Integer(7), table.getObject(1));
      assertEquals("Acme", table.getObject(2));
      assertFalse(table.next());

      // on a table the columns are found by name
      XTableNode table2 = XSelection.parse("Price as p, \"supplier.name\"").select(
         sel.select(rows));

      assertEquals("p", table2.getName(0));
      assertTrue(table2.next());
      assertEquals(new Double(2.5), table2.getObject(0));
      assertEquals("Acme", table2.getObject(1));
   }

   @Test
   public void schemaRoundTrip() throws Exception {
      // company refers to itself through owner, so the schema holds a recursive type.
      XSchema schema = new XSchema(parse("<output>" +
         "<complexType name=\"catalog\">" +
         "<element name=\"product\" minOccurs=\"0\" maxOccurs=\"unbounded\">" +
         "<element name=\"price\" type=\"double\"/>" +
         "<element name=\"maker\" type=\"company\"/>" +
         "<attribute name=\"id\" type=\"integer\"/></element></complexType>" +
         "<complexType name=\"company\"><element name=\"owner\" type=\"company\"/>" +
         "</complexType></output>"));
      StringWriter buf = new StringWriter();
      PrintWriter writer = new PrintWriter(buf);

      // writeTreeXML writes only the catalog type, so it is wrapped in an output element to be
      // parsed as a schema again.
      writer.println("<output>");
      schema.getTypeNode("catalog").writeTreeXML(writer);
      writer.println("</output>");
      writer.flush();

      XTypeNode catalog = new XSchema(parse(buf.toString())).getTypeNode("catalog");
      XTypeNode product = (XTypeNode) catalog.getChild("product");

      // maxOccurs unbounded comes back as Integer.MAX_VALUE.
      assertEquals(Integer.MAX_VALUE, product.getMaxOccurs());
      assertEquals(0, product.getMinOccurs());
      assertEquals(XSchema.INTEGER, product.getAttributeType("id").getType());
      assertEquals(XSchema.DOUBLE, ((XTypeNode) product.getChild("price")).getType());
      // the recursive type company is kept by reference
      assertEquals("company",
         ((XTypeNode) catalog.getNode("catalog.product.maker.owner.owner")).getType());
   }

   /**
    * An object of a class with a final field becomes a tree of its other
    * public fields, as a remote call's result does.
    */
   @Test
   public void treeOfPublicFieldsSkipsFinalOnes() throws Exception {
      // Berth has two public fields, of which only length is not final.
      XNode tree = XUtil.createTree("berth", new Berth(), 1);

      assertEquals(1, tree.getChildCount());
      // length comes back as its int value 12 and is compared after autoboxing.
      assertEquals(12, tree.getChild("length").getValue());
   }

   public static class Berth {
      public final String harbour = "Oban";
      public int length = 12;
   }

   private static Element parse(String xml) throws Exception {
      // The XML text is encoded as UTF-8 bytes for the parser, and only its root element is
      // returned.
      return Tool.parseXML(new ByteArrayInputStream(xml.getBytes("UTF-8")))
         .getDocumentElement();
   }
}
