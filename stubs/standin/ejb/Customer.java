/*
 * Stand-in for the remote interface of an EJB 2 entity bean on an application server (the
 * entity an EJB data source's finder returns, see uql/ejb/EJBHandler.java): no such server can
 * be had here. ShopContextFactory holds an implementation of it.
 */
package standin.ejb;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * A customer of the shop.
 */
public interface Customer extends EJBObject {
   public String getName() throws RemoteException;

   public String getRegion() throws RemoteException;

   /**
    * Get the sum of the amounts of the customer's orders.
    */
   public double getTotal() throws RemoteException;
}
