/*
 * Stand-in for the JNDI InitialContextFactory of an application server and the EJBs it serves
 * (an EJB data source names the factory in its java.naming.factory.initial context property,
 * see uql/ejb/EJBHandler.java): no such server can be had here. The context it makes binds one
 * name, "ShopCustomers", to a CustomerHome whose findByRegion finds, in a small list of
 * customers, those of the region asked for; any other name is not found.
 */
package standin.ejb;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;

import javax.ejb.EJBHome;
import javax.ejb.EJBMetaData;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

/**
 * Makes the naming context holding the shop's customer home.
 */
public class ShopContextFactory implements InitialContextFactory {
   /**
    * The JNDI name of the customer home.
    */
   public static final String JNDI_NAME = "ShopCustomers";

   public Context getInitialContext(final Hashtable env) {
      return (Context) Proxy.newProxyInstance(getClass().getClassLoader(),
         new Class[] {Context.class}, new InvocationHandler() {
         public Object invoke(Object proxy, Method method, Object[] args)
            throws Exception
         {
            String name = method.getName();

            if(name.equals("lookup")) {
               if(!JNDI_NAME.equals(String.valueOf(args[0]))) {
                  throw new NameNotFoundException(args[0] + " not bound");
               }

               return new CustomerHomeBean();
            }
            else if(name.equals("getEnvironment")) {
               return env;
            }
            else if(name.equals("close")) {
               return null;
            }

            // Any other Context method, such as list or bind, throws here, where a server's
            // context would carry it out. Because the proxy sends toString, equals and hashCode
            // here too, they throw as well.
            throw new OperationNotSupportedException(name);
         }
      });
   }

   /**
    * The home of the customers.
    */
   public static class CustomerHomeBean implements CustomerHome {
      public Collection findByRegion(String region) {
         Collection found = new ArrayList();

         for(int i = 0; i < CUSTOMERS.length; i++) {
            if(CUSTOMERS[i][1].equalsIgnoreCase(region)) {
               found.add(new CustomerBean(CUSTOMERS[i]));
            }
         }

         return found;
      }

      public EJBMetaData getEJBMetaData() throws RemoteException {
         throw new RemoteException("Not supported");
      }

      public HomeHandle getHomeHandle() throws RemoteException {
         throw new RemoteException("Not supported");
      }

      public void remove(Handle handle) throws RemoteException {
         throw new RemoteException("Not supported");
      }

      public void remove(Object key) throws RemoteException {
         throw new RemoteException("Not supported");
      }
   }

   /**
    * A customer.
    */
   public static class CustomerBean implements Customer {
      CustomerBean(String[] row) {
         this.row = row;
      }

      public String getName() {
         return row[0];
      }

      public String getRegion() {
         return row[1];
      }

      public double getTotal() {
         return Double.parseDouble(row[2]);
      }

      public EJBHome getEJBHome() {
         return new CustomerHomeBean();
      }

      public Object getPrimaryKey() {
         return row[0];
      }

      public void remove() throws RemoteException {
         throw new RemoteException("Not supported");
      }

      public Handle getHandle() throws RemoteException {
         throw new RemoteException("Not supported");
      }

      public boolean isIdentical(EJBObject obj) throws RemoteException {
         return obj instanceof CustomerBean &&
            ((CustomerBean) obj).row == row;
      }

      private String[] row;
   }

   // name, region, sum of the order amounts
   private static final String[][] CUSTOMERS = {
      {"Ann", "North", "27.6"},
      {"Bob", "South", "29.5"},
      {"Cid", "North", "38.0"},
      {"Dee", "West", "0.0"}};
}
