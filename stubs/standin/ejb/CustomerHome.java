/*
 * Stand-in for the home interface of an EJB 2 entity bean on an application server, which an
 * EJB data source looks up through JNDI (see uql/ejb/EJBHandler.java): no such server can be had
 * here. ShopContextFactory binds an implementation of it.
 */
package standin.ejb;

import java.rmi.RemoteException;
import java.util.Collection;

import javax.ejb.EJBHome;
import javax.ejb.FinderException;

/**
 * The home of the customers of the shop.
 */
public interface CustomerHome extends EJBHome {
   /**
    * Find the customers of a region.
    * @return the customers (Customer).
    */
   public Collection findByRegion(String region)
      throws FinderException, RemoteException;
}
