/*
 * Presents a VariableTable through the Hashtable interface: get and keys forward to that table, so
 * the Hashtable's own storage is not consulted by these two methods.
 */
package fendato.report;

import fendato.uql.VariableTable;

import java.util.Enumeration;
import java.util.Hashtable;

class XSessionManagerVariableView
   extends Hashtable
{
   XSessionManagerVariableView(XSessionManager sessionManager, VariableTable vtable) {
      manager = sessionManager;
      vars = vtable;
   }

   public Object get(Object key) {
      try {
         // A non-String key or a failing lookup returns null, the same as a missing variable.
         return vars.get((String) key);
      }
      catch(Exception exc) {
         return null;
      }
   }

   public Enumeration keys() {
      return vars.keys();
   }

   private final VariableTable vars;
   private final XSessionManager manager;
}
