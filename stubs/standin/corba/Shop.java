/*
 * Stand-in for the Java interface that an IDL compiler makes for a remote CORBA object, the
 * interface a CORBA data source names (see uql/corba/CorbaHandler.java): no such object can be
 * had here. The IDL it stands for:
 *    module standin { module corba {
 *       struct Order { string customer; string product; double amount; };
 *       typedef sequence<Order> OrderList;
 *       interface Shop { OrderList getOrders(in string customer, out long count); };
 *    }; };
 * ShopHelper narrows a reference to it, ShopServer serves it.
 */
package standin.corba;

import org.omg.CORBA.IntHolder;
import org.omg.CORBA.portable.IDLEntity;

/**
 * The shop.
 */
public interface Shop extends org.omg.CORBA.Object, IDLEntity {
   /**
    * An order, the IDL struct.
    */
   public static final class Order implements IDLEntity {
      /**
       * idlj makes Order a class of its own, with constructors; here it is nested in Shop and has
       * none.
       */
      public String customer;
      public String product;
      public double amount;
   }

   /**
    * Get the orders of a customer.
    * @param count set to the number of orders.
    */
   public Order[] getOrders(String customer, IntHolder count);
}
