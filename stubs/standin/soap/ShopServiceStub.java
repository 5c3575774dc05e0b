/*
 * Stand-in for the javax.xml.rpc Stub that a JAX-RPC tool generates for a SOAP web service, the
 * class a SOAP data source names as its interface (see uql/soap/SoapHandler.java): no such
 * service can be had here. getOrders sends a SOAP 1.1 request to the stub's endpoint address and
 * reads the answer; ShopService is the service behind it.
 */
package standin.soap;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Base64;
import java.util.Hashtable;
import java.util.Iterator;

import javax.xml.rpc.Stub;
import javax.xml.rpc.holders.IntHolder;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The stub of the shop service.
 */
public class ShopServiceStub implements Stub {
   /**
    * An order of a customer, as the service returns it.
    */
   public static class Order {
      public String getCustomer() {
         return customer;
      }

      public String getProduct() {
         return product;
      }

      public double getAmount() {
         return amount;
      }

      String customer;
      String product;
      double amount;
   }

   public void _setProperty(String name, Object value) {
      // Any name is stored here, where JAX-RPC stubs throw JAXRPCException for a name they do not
      // support.
      props.put(name, value);
   }

   public Object _getProperty(String name) {
      return props.get(name);
   }

   public Iterator _getPropertyNames() {
      return props.keySet().iterator();
   }

   /**
    * Get the orders of the customers of a region.
    * @param region the region.
    * @param count set to the number of orders.
    */
   public Order[] getOrders(String region, IntHolder count)
      throws RemoteException
   {
      Element resp = call("getOrders", "<region>" + ShopService.escape(region) +
         "</region>");
      NodeList list = resp.getElementsByTagNameNS(NS, "order");
      Order[] orders = new Order[list.getLength()];

      for(int i = 0; i < orders.length; i++) {
         Element elem = (Element) list.item(i);

         orders[i] = new Order();
         orders[i].customer = ShopService.text(elem, "customer");
         orders[i].product = ShopService.text(elem, "product");
         orders[i].amount = Double.parseDouble(ShopService.text(elem, "amount"));
      }

      count.value = Integer.parseInt(ShopService.text(resp, "count"));
      return orders;
   }

   /**
    * Send a request to the endpoint and return the response element.
    */
   private Element call(String op, String params) throws RemoteException {
      // Of the stored properties, only the endpoint address, user name and password take effect
      // here. Session maintenance and the others are kept but change nothing.
      String url = (String) props.get(ENDPOINT_ADDRESS_PROPERTY);

      if(url == null) {
         throw new RemoteException("No endpoint address set");
      }

      try {
         HttpURLConnection con =
            (HttpURLConnection) new URL(url).openConnection();
         String user = (String) props.get(USERNAME_PROPERTY);

         con.setDoOutput(true);
         con.setRequestMethod("POST");
         con.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
         con.setRequestProperty("SOAPAction", "\"" + op + "\"");

         if(user != null) {
            con.setRequestProperty("Authorization", "Basic " +
               Base64.getEncoder().encodeToString((user + ":" +
               props.get(PASSWORD_PROPERTY)).getBytes("UTF-8")));
         }

         OutputStream out = con.getOutputStream();

         out.write(ShopService.envelope("<" + op + " xmlns=\"" + NS + "\">" + params +
            "</" + op + ">").getBytes("UTF-8"));
         out.close();

         InputStream in = con.getResponseCode() == 200 ?
            con.getInputStream() : con.getErrorStream();
         Element body = ShopService.parseBody(in);
         Element fault = ShopService.child(body, null);

         if("Fault".equals(fault.getLocalName())) {
            throw new RemoteException(ShopService.text(fault, "faultstring"));
         }

         return fault;
      }
      catch(RemoteException ex) {
         throw ex;
      }
      catch(Exception ex) {
         throw new RemoteException("SOAP call failed: " + op, ex);
      }
   }

   static final String NS = "urn:standin:shop";

   private Hashtable props = new Hashtable();
}
