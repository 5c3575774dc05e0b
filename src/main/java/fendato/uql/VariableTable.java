package fendato.uql;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A VariableTable holds the named values passed into a query. A query
 * uses a variable as $(name); when it runs, the value is taken from the
 * table. Names of the form __NAME__ are built-in variables, hints such as
 * __HINT_MAX_ROWS__ and __HINT_TIMEOUT__ that the engine passes to the
 * handlers; they are never prompted for.
 */
public class VariableTable implements Serializable, Cloneable {
   /**
    * Create an empty table.
    */
   public VariableTable() {
   }

   /**
    * Check if a name is a built-in variable.
    */
   public static boolean isBuiltinVariable(String name) {
      return name != null && name.length() > 4 && name.startsWith("__") &&
         name.endsWith("__");
   }

   /**
    * Set the value of a variable. A null value removes the variable.
    */
   public void put(String name, Object value) {
      if(value == null) {
         vars.remove(name);
      }
      else {
         vars.put(name, value);
      }
   }

   /**
    * Get the value of a variable.
    * @return the value, or null if the variable is not set.
    */
   public Object get(String name) throws Exception {
      return vars.get(name);
   }

   /**
    * Check if a variable is set.
    */
   public boolean contains(String name) {
      return vars.containsKey(name);
   }

   /**
    * Remove a variable.
    */
   public void remove(String name) {
      vars.remove(name);
   }

   /**
    * Get the names of all variables.
    */
   public Enumeration keys() {
      return vars.keys();
   }

   /**
    * Get the number of variables.
    */
   public int size() {
      return vars.size();
   }

   /**
    * Make a copy of the table; the values are shared.
    */
   public Object clone() {
      try {
         VariableTable table = (VariableTable) super.clone();

         table.vars = (Hashtable) vars.clone();
         return table;
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   public String toString() {
      return vars.toString();
   }

   private Hashtable vars = new Hashtable();
}
