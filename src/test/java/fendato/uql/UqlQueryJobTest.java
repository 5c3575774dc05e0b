/*
 * Checks that named queries run end to end on an XML, a text and an object data source. setHome
 * points ReportEnv's sree.home at a test resource home and clears both registries, and clearHome
 * undoes both after the class. Each test calls run, which asks the data service to execute a query
 * by name with an optional VariableTable, and rows, which drains the returned table node into
 * nested vectors whose text the assertions compare. Variables left out of the table take the
 * defaults the queries declare.
 */
package fendato.uql;

import fendato.report.ReportEnv;
import fendato.uql.service.DataSourceRegistry;
import fendato.uql.service.QueryRegistry;

import java.util.Arrays;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The query job: XFactory loads the registry in the home that ReportEnv
 * names and the data service runs the queries on an XML, a text and an
 * object data source.
 */
public class UqlQueryJobTest {
   @BeforeClass
   public static void setHome() {
      ReportEnv.setProperty("sree.home", "src/test/resources/fendato/uql/home");
      // Cleared after the home is set, so the registries are loaded again, from this home, on
      // first use.
      DataSourceRegistry.clear();
      QueryRegistry.clear();
   }

   @AfterClass
   public static void clearHome() {
      // Resetting to null and clearing again keeps later test classes from seeing this home's
      // sources and queries.
      ReportEnv.setProperty("sree.home", null);
      DataSourceRegistry.clear();
      QueryRegistry.clear();
   }

   @Test
   public void registryListsSourcesAndQueries() {
      XRepository repository = XFactory.getRepository();
      String[] sources = repository.getDataSourceNames();
      String[] queries = repository.getQueryNames();

      // Sorting makes both comparisons independent of the order the repository returns names in.
      Arrays.sort(sources);
      Arrays.sort(queries);
      assertEquals(Arrays.asList(new String[] {"people", "products", "sales"}),
         Arrays.asList(sources));
      // the query on the unregistered data source "warehouse" is left out
      assertEquals(Arrays.asList(new String[] {"adults", "cheap products", "sales"}),
         Arrays.asList(queries));
   }

   @Test
   public void xmlQuery() throws Exception {
      VariableTable vars = new VariableTable();

      // the declared default of maxprice is 5
      assertEquals("[[1, Pencil, 1.5, 120], [2, Notebook, 4.2, 35], " +
         "[4, Eraser, 0.8, 200]]", rows(run("cheap products", vars)));
      // A value put in the table overrides the default: with maxprice 2, Notebook at 4.2 drops out
      // while Pencil at 1.5 and Eraser at 0.8 stay.
      vars.put("maxprice", "2");
      assertEquals("[[1, Pencil, 1.5, 120], [4, Eraser, 0.8, 200]]",
         rows(run("cheap products", vars)));
   }

   @Test
   public void textQuery() throws Exception {
      XTableNode table = (XTableNode) run("sales", null);

      // Index 2 is the third column, which the text source delivers typed as Integer.
      assertEquals("Units", table.getName(2));
      assertEquals(Integer.class, table.getType(2));
      assertEquals("[[North, Pencil, 10, 15.0], [South, Notebook, 3, 12.6], " +
         "[North, Fountain pen, 1, 38.0], [West, Eraser, 25, 20.0]]", rows(table));
   }

   @Test
   public void objectQuery() throws Exception {
      VariableTable vars = new VariableTable();

      // the declared default of minage is 21
      assertEquals("[[Ann, 34, Paris], [Cid, 52, Paris]]",
         rows(run("adults", vars)));
      // With minage 40 only Cid, 52, is left; Ann at 34 passed the default of 21 but not this.
      vars.put("minage", "40");
      assertEquals("[[Cid, 52, Paris]]", rows(run("adults", vars)));
   }

   @Test
   public void unregisteredQuery() {
      try {
         run("stock", null);
         fail("a query on an unregistered data source ran");
      }
      catch(Exception ex) {
         // The message names only the query, so a query whose data source is unregistered reads
         // the same as one that does not exist.
         assertEquals("Query not found: stock", ex.getMessage());
      }
   }

   private static XNode run(String name, VariableTable vars) throws Exception {
      // The first argument is always null here, and vars may be null, as textQuery and
      // unregisteredQuery pass it.
      return XFactory.getDataService().execute(null, name, vars);
   }

   private static String rows(XNode root) {
      XTableNode table = (XTableNode) root;
      Vector rows = new Vector();

      // next moves the cursor, so this reads the node to its end; each row's cells are read with
      // getObject while it is current.
      while(table.next()) {
         Vector row = new Vector();

         for(int i = 0; i < table.getColCount(); i++) {
            row.addElement(table.getObject(i));
         }

         rows.addElement(row);
      }

      // Vector.toString nests as [[a, b], [c, d]], the format the expected strings use.
      return rows.toString();
   }
}
