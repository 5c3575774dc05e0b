/*
 * Runs named queries of the registry under src/test/resources/fendato/uql/remote through the data
 * service, against a SOAP service and a CORBA server that are started before any test. Each test
 * then checks its data source with the repository's test. start points sree.home at that registry
 * and clears both registries before starting the services. stop shuts the services down and
 * restores the home. Every query test formats the result rows with rows and compares them as text.
 */
package fendato.uql.remote;

import fendato.report.ReportEnv;
import fendato.uql.VariableTable;
import fendato.uql.XFactory;
import fendato.uql.XNode;
import fendato.uql.XRepository;
import fendato.uql.XTableNode;
import fendato.uql.service.DataSourceRegistry;
import fendato.uql.service.QueryRegistry;

import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.ORB;

import com.sun.net.httpserver.HttpServer;

import static org.junit.Assert.*;

/**
 * The SOAP, EJB and CORBA jobs: queries of the registry in
 * src/test/resources/fendato/uql/remote run through the data service
 * against the stand-in services of stubs/standin, and each data source is
 * tested; then a data source whose service is not there.
 */
public class RemoteSourceTest {
   @BeforeClass
   public static void start() throws Exception {
      ReportEnv.setProperty("sree.home", "src/test/resources/fendato/uql/remote");
      DataSourceRegistry.clear();
      QueryRegistry.clear();
      // Both handles stay in static fields so that stop can shut them down.
      soap = standin.soap.ShopService.start(18089);
      orb = standin.corba.ShopServer.start(11050);
   }

   @AfterClass
   public static void stop() {
      // JUnit still runs this method when start failed partway, so either handle may be null.
      if(soap != null) {
         soap.stop(0);
      }

      if(orb != null) {
         // false makes the call return without waiting for requests still in progress.
         orb.shutdown(false);
      }

      ReportEnv.setProperty("sree.home", null);
      DataSourceRegistry.clear();
      QueryRegistry.clear();
   }

   @Test
   public void soapQuery() throws Exception {
      VariableTable vars = new VariableTable();

      // the declared default of region is North
      assertEquals("[[Ann, Pencil, 15.0], [Ann, Notebook, 12.6], " +
         "[Cid, Fountain pen, 38.0]]", rows(run("soap orders", vars)));
      vars.put("region", "South");
      assertEquals("[[Bob, Eraser, 20.0], [Bob, Stapler, 9.5]]",
         rows(run("soap orders", vars)));
      test("shop soap");
   }

   @Test
   public void ejbQuery() throws Exception {
      VariableTable vars = new VariableTable();

      // With no region set, the query returns the North customers.
      assertEquals("[[Ann, North, 27.6], [Cid, North, 38.0]]",
         rows(run("ejb customers", vars)));
      vars.put("region", "West");
      assertEquals("[[Dee, West, 0.0]]", rows(run("ejb customers", vars)));
      test("shop ejb");
   }

   @Test
   public void corbaQuery() throws Exception {
      VariableTable vars = new VariableTable();

      assertEquals("[[Pencil, 15.0], [Notebook, 12.6]]",
         rows(run("corba orders", vars)));
      vars.put("customer", "Bob");
      assertEquals("[[Eraser, 20.0], [Stapler, 9.5]]",
         rows(run("corba orders", vars)));
      test("shop corba");
   }

   @Test
   public void serviceNotThere() throws Exception {
      try {
         // The expected message names port 18090, where this class starts no server.
         test("gone soap");
         fail("a data source without its service passed the test");
      }
      catch(Exception ex) {
         assertEquals("Can't find url:http://127.0.0.1:18090/shop", ex.getMessage());
      }
   }

   private static void test(String name) throws Exception {
      XRepository repository = XFactory.getRepository();

      // Only the data source is passed, and the other two arguments are null.
      repository.testDatasource(null, repository.getDataSource(name), null);
   }

   private static XNode run(String name, VariableTable vars) throws Exception {
      return XFactory.getDataService().execute(null, name, vars);
   }

   /**
    * Reads the cursor to its end, so each result can be formatted only once. Only rows are
    * included, with no header.
    */
   private static String rows(XNode root) {
      XTableNode table = (XTableNode) root;
      Vector rows = new Vector();

      while(table.next()) {
         Vector row = new Vector();

         for(int i = 0; i < table.getColCount(); i++) {
            row.addElement(table.getObject(i));
         }

         rows.addElement(row);
      }

      return rows.toString();
   }

   private static HttpServer soap;
   private static ORB orb;
}
