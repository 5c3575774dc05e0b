/*
 * Stand-in for a CORBA server and its naming service (a CORBA data source resolves its object in
 * the naming service at its host and port, see uql/corba/CorbaHandler.java): no such server can
 * be had here. start() (or main) runs, in this process with the served ORB on the loopback
 * address, a transient naming service on the port given and binds the name "Shop" to a Shop
 * object whose getOrders answers from a small list of orders.
 */
package standin.corba;

import com.sun.corba.ee.impl.naming.cosnaming.TransientNameService;

import java.util.Properties;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.ORB;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextHelper;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.Servant;

/**
 * Serves the shop.
 */
public class ShopServer {
   /**
    * Start the naming service and the shop on the loopback address.
    * @param port the port of the naming service.
    * @return the ORB; shutting it down stops the server.
    */
   public static ORB start(int port) throws Exception {
      Properties props = new Properties();

      props.put("org.omg.CORBA.ORBInitialPort", String.valueOf(port));
      props.put("com.sun.corba.ee.POA.ORBPersistentServerPort",
         String.valueOf(port));
      props.put("com.sun.corba.ee.ORBServerHost", "127.0.0.1");

      ORB orb = ORB.init(new String[0], props);
      NamingContext names = NamingContextHelper.narrow(new TransientNameService(
         (com.sun.corba.ee.spi.orb.ORB) orb).initialNamingContext());
      POA poa = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));

      poa.the_POAManager().activate();
      names.rebind(new NameComponent[] {new NameComponent("Shop", "")},
         poa.servant_to_reference(new ShopServant()));
      return orb;
   }

   /**
    * Serve on the port given (1050 if none) until the process ends.
    */
   public static void main(String[] args) throws Exception {
      int port = args.length > 0 ? Integer.parseInt(args[0]) : 1050;

      start(port).run();
   }

   /**
    * The servant of Shop: answers getOrders with the orders of the
    * customer asked for.
    */
   static class ShopServant extends Servant implements InvokeHandler {
      public String[] _all_interfaces(POA poa, byte[] id) {
         return new String[] {ShopHelper.id()};
      }

      public OutputStream _invoke(String method, InputStream in,
                                  ResponseHandler handler)
      {
         if(!method.equals("getOrders")) {
            throw new BAD_OPERATION(method);
         }

         String customer = in.read_string();
         int count = 0;

         for(int i = 0; i < ORDERS.length; i++) {
            if(ORDERS[i][0].equalsIgnoreCase(customer)) {
               count++;
            }
         }

         Shop.Order[] orders = new Shop.Order[count];

         for(int i = 0, j = 0; i < ORDERS.length; i++) {
            if(ORDERS[i][0].equalsIgnoreCase(customer)) {
               orders[j] = new Shop.Order();
               orders[j].customer = ORDERS[i][0];
               orders[j].product = ORDERS[i][1];
               orders[j++].amount = Double.parseDouble(ORDERS[i][2]);
            }
         }

         OutputStream out = handler.createReply();

         ShopHelper.write(out, orders);
         out.write_long(count);
         return out;
      }
   }

   // customer, product, amount
   private static final String[][] ORDERS = {
      {"Ann", "Pencil", "15.0"},
      {"Ann", "Notebook", "12.6"},
      {"Bob", "Eraser", "20.0"},
      {"Cid", "Fountain pen", "38.0"},
      {"Bob", "Stapler", "9.5"}};
}
