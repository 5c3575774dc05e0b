package fendato.uql;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import fendato.report.ReportEnv;
import fendato.uql.service.DataSourceRegistry;
import fendato.uql.service.QueryRegistry;
import fendato.uql.text.TextQuery;
import fendato.util.Tool;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.util.Collection;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

import static org.junit.Assert.*;

/**
 * The options of the queries of a registry (src/test/resources/fendato/uql/options)
 * that the registry readers and the query builder set: the requests of text sources,
 * the parameters, timeout, row limit and method of XML sources, the row limit and
 * typed variables of object sources, and ANSI joins of table aliases. Each query runs
 * through the data service, as RunQuery runs it.
 */
public class QueryOptionTest {
   /**
    * The home is set before any registry loads; the clears drop registries read from another home.
    */
   @BeforeClass
   public static void setHome() {
      ReportEnv.setProperty("sree.home", "src/test/resources/fendato/uql/options");
      DataSourceRegistry.clear();
      QueryRegistry.clear();
   }

   @AfterClass
   public static void clearHome() {
      // This resets the home and registries so later test classes load their own.
      ReportEnv.setProperty("sree.home", null);
      DataSourceRegistry.clear();
      QueryRegistry.clear();
   }

   @Test
   public void textRequestOptions() throws Exception {
      // the request has no header row
      assertEquals("[column0, column1, column2][[Quenby, Tarn, 42], [Rill, Wend, 5], " +
         "[Sorrel, Mere, 17]]", table(run("bare", new VariableTable())));
      // the columns of the request; the file is the default of $(file) in the url
      assertEquals("[town, km][[Ash, 12], [Birch, 30], [Cove, 7], [Dale, 21]]",
         table(run("columns", new VariableTable())));

      // the output of the request, not that of another query on it; the query's
      // limit, a hint before it, and a hint that is not a number
      VariableTable vars = new VariableTable();

      // With no hint the query's own limit gives two rows.
      assertEquals("[town, Km][[Ash, 12], [Birch, 30]]", table(run("spec", vars)));
      vars.put("__HINT_MAX_ROWS__", "1");
      // A hint of 1 is below the limit and wins.
      assertEquals("[town, Km][[Ash, 12]]", table(run("spec", vars)));
      vars.put("__HINT_MAX_ROWS__", "one");
      // A hint that is not a number is ignored, giving the limit of 2 again.
      assertEquals("[town, Km][[Ash, 12], [Birch, 30]]", table(run("spec", vars)));
   }

   @Test
   public void textQueryWrittenAndReadBack() throws Exception {
      TextQuery query = new TextQuery();
      TextQuery query2 = new TextQuery();
      StringWriter buf = new StringWriter();
      PrintWriter writer = new PrintWriter(buf);

      query.setDataSource(DataSourceRegistry.getRegistry().getDataSource("towns"));
      query.parseXML(parse("<query_text delimiter=\";\"><request>spec</request>" +
         "<column>1</column><length>4</length></query_text>"));
      query.writeXML(writer);
      writer.flush();
      query2.setDataSource(query.getDataSource());
      query2.parseXML(parse(buf.toString()));

      // the query's own delimiter and lengths, not those of the request
      assertEquals(";", query2.getDelimiter());
      // The fixed lengths are an int array, one entry per length element.
      assertArrayEquals(new int[] {4}, query2.getFixedLengths());
      // without an output of its own the columns are those of the request
      assertEquals("Km", query2.getOutputType().getChild(0).getName());
   }

   @Test
   public void xmlRequestOptions() throws Exception {
      // Port 0 on the loopback address, so a free port is chosen.
      HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      ExecutorService threads = Executors.newCachedThreadPool();

      server.createContext("/", new HttpHandler() {
         public void handle(HttpExchange ex) throws IOException {
            String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
            // Each row echoes the method and the parameters, so the query's output shows what was
            // sent.
            String sent = ex.getRequestMethod() + " " + ("POST".equals(
               ex.getRequestMethod()) ? body : ex.getRequestURI().getQuery());
            StringBuffer xml = new StringBuffer("<rows>");

            // /slow answers after 3 seconds, past the query's 1 second timeout.
            if(ex.getRequestURI().getPath().equals("/slow")) {
               try {
                  Thread.sleep(3000);
               }
               catch(InterruptedException iex) {
                  // The sleep is interrupted by shutdownNow, and the handler returns without an
                  // answer.
                  return;
               }
            }

            for(int i = 0; i < 3; i++) {
               xml.append("<row><name>N" + i + "</name><km>" + (i * 10) +
                  "</km><sent>" + sent + "</sent></row>");
            }

            byte[] bytes = xml.append("</rows>").toString().getBytes("UTF-8");
            ex.sendResponseHeaders(200, bytes.length);

            OutputStream out = ex.getResponseBody();
            out.write(bytes);
            out.close();
         }
      });
      server.setExecutor(threads);
      server.start();

      try {
         VariableTable vars = new VariableTable();
         // The port differs on every run, so it is passed as a variable.
         vars.put("port", "" + server.getAddress().getPort());
         vars.put("path", "rows");

         // the query's parameter, from the default of its variable, or as given
         assertEquals("[sent][[GET region=West], [GET region=West], [GET region=West]]",
            table(run("by region", vars)));
         vars.put("region", "East");
         assertEquals("[sent][[GET region=East], [GET region=East], [GET region=East]]",
            table(run("by region", vars)));

         // method="Post", and no method, send the parameters in a POST body
         assertEquals("[sent][[POST region=North], [POST region=North], " +
            "[POST region=North]]", table(run("post", vars)));
         assertEquals("[sent][[POST region=North], [POST region=North], " +
            "[POST region=North]]", table(run("plain", vars)));

         // the row limit hint on a typed output
         vars.put("__HINT_MAX_ROWS__", "1");
         // __HINT_MAX_ROWS__ stays in vars from here on.
         assertEquals("[name, km, sent][[N0, 0, GET region=North]]",
            table(run("rows", vars)));

         // the query's timeout of 1 second on a service that answers after 3
         vars.put("path", "slow");

         try {
            run("rows", vars);
            // Reaching this line means the query waited the full 3 seconds.
            fail("no timeout");
         }
         catch(java.net.SocketTimeoutException ex) {
         }
      }
      finally {
         // stop(0) does not wait for exchanges; shutdownNow interrupts a handler still sleeping.
         server.stop(0);
         threads.shutdownNow();
      }
   }

   /**
    * The time limit fails the test if an object query hangs.
    */
   @Test(timeout = 10000)
   public void objectRequestOptions() throws Exception {
      // the limit of 2 without a selection
      XNode root = run("cats", new VariableTable());
      // listCats has four cats; the query's limit keeps two.
      assertEquals(2, root.getChildCount());

      // the passed text takes the integer type of the variable
      VariableTable vars = new VariableTable();
      vars.put("min", "10");
      assertEquals("[Name, Weight][[Tom, 12], [Mabel, 44], [Puss, 20]]",
         table(run("heavier", vars)));

      // no cat is that heavy: the selection has no table, and the query ends
      vars.put("min", "100");
      // No table comes back at all, not an empty one.
      assertNull(run("heavier", vars));
   }

   @Test
   public void ansiJoinOfAliases() throws Exception {
      assertEquals("[NAME, KIND][[Ann, Gull], [Ann, Tern], [Bob, Skua], [Cid, null]]",
         table(run("aliased join", new VariableTable())));
   }

   /**
    * The object source of the registry.
    */
   public static class Cats {
      public Collection listCats() {
         Vector cats = new Vector();

         cats.addElement(new Cat("Tom", 12));
         cats.addElement(new Cat("Mabel", 44));
         cats.addElement(new Cat("Puss", 20));
         cats.addElement(new Cat("Kit", 3));
         return cats;
      }

      /**
       * The returned cats weigh more than min; a weight equal to min is dropped. With min 10, only
       * Kit at 3 goes.
       */
      public Collection heavierThan(int min) {
         Vector cats = new Vector(listCats());

         // Walking backwards keeps removals from shifting the indices still to be visited.
         for(int i = cats.size() - 1; i >= 0; i--) {
            if(((Cat) cats.elementAt(i)).getWeight() <= min) {
               cats.removeElementAt(i);
            }
         }

         return cats;
      }
   }

   public static class Cat {
      public Cat(String name, int weight) {
         this.name = name;
         this.weight = weight;
      }

      public String getName() {
         return name;
      }

      public int getWeight() {
         return weight;
      }

      private String name;
      private int weight;
   }

   private static Element parse(String xml) throws Exception {
      return Tool.parseXML(new ByteArrayInputStream(xml.getBytes("UTF-8")))
         .getDocumentElement();
   }

   private static XNode run(String query, VariableTable vars) throws Exception {
      return XFactory.getDataService().execute(null, query, vars);
   }

   /**
    * This gives the column names, then the rows, as "[a, b][[1, 2]]". It consumes the table's
    * cursor.
    */
   private static String table(XNode root) {
      XTableNode table = (XTableNode) root;
      Vector names = new Vector();
      Vector rows = new Vector();

      for(int i = 0; i < table.getColCount(); i++) {
         names.addElement(table.getName(i));
      }

      while(table.next()) {
         Vector row = new Vector();

         for(int i = 0; i < table.getColCount(); i++) {
            row.addElement(table.getObject(i));
         }

         rows.addElement(row);
      }

      return names.toString() + rows;
   }
}
