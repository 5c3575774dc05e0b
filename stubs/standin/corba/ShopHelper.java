/*
 * Stand-in for the Helper class that an IDL compiler makes for the CORBA interface Shop (a
 * CORBA data source narrows the reference it resolves with it, see
 * uql/corba/CorbaHandler.java): no IDL compiler comes with Java 17. The stub it makes marshals
 * getOrders over IIOP with the served ORB.
 */
package standin.corba;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.IntHolder;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;

/**
 * Narrows object references to Shop.
 */
public abstract class ShopHelper {
   /**
    * The repository id of Shop.
    */
   public static String id() {
      return "IDL:standin/corba/Shop:1.0";
   }

   /**
    * Narrow a reference to a Shop.
    */
   public static Shop narrow(org.omg.CORBA.Object obj) {
      if(obj == null || obj instanceof Shop) {
         return (Shop) obj;
      }

      if(!obj._is_a(id())) {
         throw new BAD_PARAM("Not a " + id());
      }

      ShopStub stub = new ShopStub();

      stub._set_delegate(((ObjectImpl) obj)._get_delegate());
      return stub;
   }

   /**
    * Write an order list.
    */
   static void write(OutputStream out, Shop.Order[] orders) {
      // idlj puts these order-list methods in OrderListHelper; its ShopHelper reads and writes
      // Shop references.
      out.write_long(orders.length);

      for(int i = 0; i < orders.length; i++) {
         out.write_string(orders[i].customer);
         out.write_string(orders[i].product);
         out.write_double(orders[i].amount);
      }
   }

   /**
    * Read an order list.
    */
   static Shop.Order[] read(InputStream in) {
      Shop.Order[] orders = new Shop.Order[in.read_long()];

      for(int i = 0; i < orders.length; i++) {
         orders[i] = new Shop.Order();
         orders[i].customer = in.read_string();
         orders[i].product = in.read_string();
         orders[i].amount = in.read_double();
      }

      return orders;
   }

   /**
    * The client stub of Shop.
    */
   static class ShopStub extends ObjectImpl implements Shop {
      public String[] _ids() {
         return new String[] {id()};
      }

      public Shop.Order[] getOrders(String customer, IntHolder count) {
         InputStream in = null;

         try {
            OutputStream out = _request("getOrders", true);

            out.write_string(customer);
            in = _invoke(out);

            Shop.Order[] orders = read(in);

            count.value = in.read_long();
            return orders;
         }
         catch(ApplicationException ex) {
            throw new MARSHAL(ex.getId());
         }
         catch(RemarshalException ex) {
            return getOrders(customer, count);
         }
         finally {
            _releaseReply(in);
         }
      }
   }
}
