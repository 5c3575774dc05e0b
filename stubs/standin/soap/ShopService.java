/*
 * Stand-in for the SOAP web service behind ShopServiceStub (a SOAP data source's endpoint, see
 * uql/soap/SoapHandler.java): no such service can be had here. It serves
 * http://127.0.0.1:PORT/shop with the JDK's HTTP server, answers a GET with a short description
 * (SoapHandler.connect reads the URL) and a SOAP 1.1 getOrders request with the orders of the
 * customers of the region asked for, from a small list of orders.
 */
package standin.soap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The shop service.
 */
public class ShopService {
   /**
    * Start the service on the loopback address.
    * @param port the port, 0 for any free port.
    * @return the server; its address tells the port.
    */
   public static HttpServer start(int port) throws IOException {
      HttpServer server = HttpServer.create(
         new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);

      server.createContext("/shop", new HttpHandler() {
         public void handle(HttpExchange exchange) throws IOException {
            String resp;
            int code = 200;

            if(exchange.getRequestMethod().equals("GET")) {
               resp = "Shop service: POST a SOAP 1.1 request (getOrders).\n";
            }
            else {
               try {
                  resp = envelope(serve(parseBody(exchange.getRequestBody())));
               }
               catch(Exception ex) {
                  code = 500;
                  resp = envelope("<soapenv:Fault><faultcode>soapenv:Server" +
                     "</faultcode><faultstring>" + escape(ex.getMessage()) +
                     "</faultstring></soapenv:Fault>");
               }
            }

            byte[] bytes = resp.getBytes("UTF-8");

            exchange.getResponseHeaders().set("Content-Type",
               "text/xml; charset=UTF-8");
            exchange.sendResponseHeaders(code, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
         }
      });
      server.start();
      return server;
   }

   /**
    * Answer a request: the orders of the customers of the region given.
    */
   private static String serve(Element body) throws Exception {
      Element req = child(body, null);

      if(!"getOrders".equals(req.getLocalName())) {
         throw new Exception("Unknown operation: " + req.getLocalName());
      }

      String region = text(req, "region");
      StringBuffer buf = new StringBuffer();
      int count = 0;

      for(int i = 0; i < ORDERS.length; i++) {
         if(ORDERS[i][1].equalsIgnoreCase(region)) {
            buf.append("<order><customer>" + escape(ORDERS[i][0]) +
               "</customer><product>" + escape(ORDERS[i][2]) +
               "</product><amount>" + ORDERS[i][3] + "</amount></order>");
            count++;
         }
      }

      return "<getOrdersResponse xmlns=\"" + ShopServiceStub.NS + "\"><count>" + count +
         "</count>" + buf + "</getOrdersResponse>";
   }

   /**
    * Serve on the port given (8089 if none) until the process ends.
    */
   public static void main(String[] args) throws IOException {
      int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;

      start(port);
      System.out.println("Shop SOAP service at http://127.0.0.1:" + port +
         "/shop");
   }

   static String envelope(String body) {
      return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<soapenv:Envelope " +
         "xmlns:soapenv=\"" + SOAP_NS + "\"><soapenv:Body>" + body +
         "</soapenv:Body></soapenv:Envelope>";
   }

   static Element parseBody(InputStream in) throws Exception {
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      byte[] bytes = new byte[4096];

      for(int n; (n = in.read(bytes)) > 0;) {
         buf.write(bytes, 0, n);
      }

      in.close();

      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

      factory.setNamespaceAware(true);

      Element env = factory.newDocumentBuilder().parse(
         new ByteArrayInputStream(buf.toByteArray())).getDocumentElement();
      Element body = child(env, "Body");

      if(body == null) {
         throw new Exception("Not a SOAP envelope");
      }

      return body;
   }

   /**
    * Get the first child element, of a local name or any.
    */
   static Element child(Element elem, String name) {
      for(Node node = elem.getFirstChild(); node != null;
          node = node.getNextSibling())
      {
         if(node instanceof Element &&
            (name == null || name.equals(node.getLocalName())))
         {
            return (Element) node;
         }
      }

      return null;
   }

   static String text(Element elem, String name) {
      Element child = child(elem, name);

      return child == null ? null : child.getTextContent();
   }

   static String escape(String str) {
      return str == null ? "" : str.replace("&", "&amp;").replace("<", "&lt;")
         .replace(">", "&gt;");
   }

   private static final String SOAP_NS =
      "http://schemas.xmlsoap.org/soap/envelope/";
   // customer, region, product, amount
   private static final String[][] ORDERS = {
      {"Ann", "North", "Pencil", "15.0"},
      {"Ann", "North", "Notebook", "12.6"},
      {"Bob", "South", "Eraser", "20.0"},
      {"Cid", "North", "Fountain pen", "38.0"},
      {"Bob", "South", "Stapler", "9.5"}};
}
