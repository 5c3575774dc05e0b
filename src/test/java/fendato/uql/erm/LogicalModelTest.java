package fendato.uql.erm;

import fendato.report.ReportEnv;
import fendato.uql.VariableTable;
import fendato.uql.XFactory;
import fendato.uql.XNode;
import fendato.uql.XTableNode;
import fendato.uql.jdbc.JDBCQuery;
import fendato.uql.jdbc.UniformSQL;
import fendato.uql.jdbc.XBinaryCondition;
import fendato.uql.jdbc.XExpression;
import fendato.uql.service.DataSourceRegistry;
import fendato.uql.service.QueryRegistry;
import fendato.util.Tool;

import java.awt.Point;
import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The logical model job: a JDBC query filtered by the logical model
 * "Sales" (src/test/resources/fendato/uql/erm) returns, for a clerk and a
 * manager, what their virtual private models let them see; then the rules
 * of the private model's conditions and of partitions.
 */
public class LogicalModelTest {
   @BeforeClass
   public static void setHome() {
      // One home for the whole class. The clear makes the registries read the erm resources.
      ReportEnv.setProperty("sree.home", "src/test/resources/fendato/uql/erm");
      DataSourceRegistry.clear();
      QueryRegistry.clear();
   }

   @AfterClass
   public static void clearHome() {
      ReportEnv.setProperty("sree.home", null);
      DataSourceRegistry.clear();
      QueryRegistry.clear();
   }

   @Test
   public void privateModelPerUser() throws Exception {
      VariableTable clerk = new VariableTable();
      VariableTable manager = new VariableTable();

      // a clerk sees the orders of the region, without the hidden amount
      clerk.put("__ROLES__", "clerk");
      clerk.put("region", "North");
      assertEquals("[[CUSTOMER, PRODUCT], [Ann, Pencil], [Ann, Notebook], " +
         "[Cid, Fountain pen]]", rows(run(clerk)));
      // a manager (the higher priority wins) sees the orders of 10 or more
      manager.put("__ROLES__", new String[] {"clerk", "manager"});
      assertEquals("[[CUSTOMER, PRODUCT, AMOUNT], [Ann, Pencil, 15.00], " +
         "[Bob, Eraser, 20.00], [Cid, Fountain pen, 38.00]]",
         rows(run(manager)));
   }

   @Test
   public void conditionRules() throws Exception {
      XDataModel model = XFactory.getRepository().getDataModel("shop");
      XLogicalModel sales = model.getLogicalModel("Sales");
      VirtualPrivateModel vpm = model.getVirtualPrivateModel("Sales", "Regional");
      VpmConditions conds = vpm.getConditions("Own region");
      UniformSQL sql = ((JDBCQuery) XFactory.getRepository().getQuery("sales"))
         .getSQLDefinition();
      VariableTable vars = new VariableTable();

      // a user of none of the model's roles gets the private model of the
      // default role, if there is one
      vars.put("__ROLES__", "guest");
      // No private model applies to "guest", so the very same query object comes back.
      assertSame(sql, model.applyVirtualPrivateModel("Sales", sql, vars));

      VirtualPrivateModel others = new VirtualPrivateModel(sales, "Others");

      // The default role makes this model apply to "guest".
      others.addRole("{DEFAULT_ROLE}");
      others.hideAttribute("Customer", "Name");
      model.addVirtualPrivateModel(others);
      // Runs of spaces are collapsed and the ends trimmed, so only the words of the generated SQL
      // count.
      assertEquals("select o.product, o.amount from customers c, orders o " +
         "where c.id = o.customer_id order by o.id", model.applyVirtualPrivateModel(
         "Sales", sql, vars).getSQLString().replaceAll(" +", " ").trim());
      // Removed so that the steps below see only the models read from the file.
      model.removeVirtualPrivateModel(others);

      // the private model reads its variables from its conditions
      assertEquals("[region]", Collections.list(vpm.getVariableNames()).toString());
      // a condition set holds an entity once; a copy keeps its own entities
      conds.addEntity("Customer");
      assertEquals(1, conds.getEntityCount());

      VpmConditions copy = (VpmConditions) conds.clone();

      copy.addEntity("Order");
      assertFalse(conds.containsEntity("Order"));
      // the conditions and hidden attributes follow the renames of the model
      sales.getEntity("Customer").setName("Client");
      sales.getEntity("Order").renameAttribute("Amount", "Total");
      assertEquals(1, vpm.getConditionsForEntity("Client").length);
      assertEquals(0, vpm.getConditionsForEntity("Customer").length);
      assertTrue(vpm.isHidden("Order", "Total"));
      // the private entity leaves the hidden attribute out, the model keeps it
      assertNull(vpm.getEntity("Order").getAttribute("Total"));
      assertNotNull(sales.getEntity("Order").getAttribute("Total"));
      // a removed entity leaves the conditions
      sales.removeEntity("Client");
      assertEquals(0, conds.getEntityCount());

      // a condition on a table the query does not select from is refused
      VpmConditions other = new VpmConditions("Other");

      other.addEntity("Order");
      // The condition is invoices.total > 0; the query "sales" has no invoices table.
      other.setCondition(new XBinaryCondition(new XExpression("invoices.total",
         "Field"), new XExpression("0", "Other"), ">"));
      model.getVirtualPrivateModel("Sales", "Managers").addConditions(other);
      vars.put("__ROLES__", "manager");

      try {
         model.applyVirtualPrivateModel("Sales", sql, vars);
         fail("a condition on a table outside the query was applied");
      }
      catch(Exception ex) {
         // The message ends with the field that was refused.
         assertTrue(ex.getMessage(), ex.getMessage().endsWith(": invoices.total"));
      }
      finally {
         DataSourceRegistry.clear();
      }
   }

   @Test
   public void partitionRules() throws Exception {
      // a 5.1 data model: the partition holding every table of the entities
      // backs the logical model, or else a partition is made for them
      String xml = "<registry><datamodel datasource=\"old\" name=\"Sales\">" +
         "<entity name=\"Customer\"><attribute name=\"Name\" table=\"customers\" " +
         "column=\"name\"/></entity>" +
         "<partition name=\"Orders\"><table name=\"orders\"/></partition>" +
         "<partition name=\"All\"><table name=\"customers\" x=\"5\" y=\"-2\"/>" +
         "<table name=\"orders\"/></partition></datamodel>" +
         "<datamodel datasource=\"old2\" name=\"Stock\">" +
         "<entity name=\"Item\"><attribute name=\"Name\" table=\"items\"/></entity>" +
         "</datamodel></registry>";
      DataSourceRegistry registry = DataSourceRegistry.getRegistry();

      registry.load(new ByteArrayInputStream(xml.getBytes("UTF-8")));

      // Data models are looked up by data source name, not by model name.
      XDataModel model = registry.getDataModel("old");

      // "Orders" lacks customers, the table of the only entity, so "All" backs the model.
      assertEquals("All", model.getLogicalModel("Sales").getPartition());
      // a partial location is no location
      assertEquals(new Point(-1, -1), model.getPartition("All").getLocation("customers"));
      // "Stock" has no partition, so one named after it plus " Tables" is made, holding items.
      assertEquals("Stock Tables",
         registry.getDataModel("old2").getLogicalModel("Stock").getPartition());
      assertTrue(registry.getDataModel("old2").getPartition("Stock Tables")
         .containsTable("items"));

      // a partition is its name: a table added twice is there once
      XPartition part = model.getPartition("Orders");

      // Added again with a location, the table is still counted once.
      part.addTable("orders", new Point(3, 4));
      assertEquals(1, part.getTableCount());
      // Equality goes by name: a new empty partition of that name is equal.
      assertEquals(new XPartition("Orders"), part);

      // a renamed partition takes its logical models along, in a copy only
      XDataModel copy = (XDataModel) model.clone();

      copy.renamePartition("All", "Everything");
      assertEquals("Everything", copy.getLogicalModel("Sales").getPartition());
      assertEquals("All", model.getLogicalModel("Sales").getPartition());

      // the model is written in the 6.0 form and read back as it was
      XDataModel read = new XDataModel("old");

      // Parsed back from the written XML. Writing both models must give the same text.
      read.parseXML(Tool.parseXML(new ByteArrayInputStream(
         xml(copy).getBytes("UTF-8"))).getDocumentElement());
      assertEquals(xml(copy), xml(read));
      // The load put "old" and "old2" into the shared registry.
      DataSourceRegistry.clear();
   }

   private static String xml(XDataModel model) {
      StringWriter buf = new StringWriter();
      PrintWriter writer = new PrintWriter(buf);

      model.writeXML(writer);
      writer.flush();
      return buf.toString();
   }

   private static XNode run(VariableTable vars) throws Exception {
      return XFactory.getDataService().execute(null, "sales", vars);
   }

   /**
    * A header row of column names comes first, then one row per record. Vector.toString gives the
    * bracket form the asserts compare.
    */
   private static String rows(XNode root) {
      XTableNode table = (XTableNode) root;
      Vector rows = new Vector();
      Vector header = new Vector();

      for(int i = 0; i < table.getColCount(); i++) {
         header.addElement(table.getName(i));
      }

      rows.addElement(header);

      while(table.next()) {
         Vector row = new Vector();

         for(int i = 0; i < table.getColCount(); i++) {
            row.addElement(table.getObject(i));
         }

         rows.addElement(row);
      }

      return rows.toString();
   }
}
