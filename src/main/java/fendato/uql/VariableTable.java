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
public class VariableTable implements Serializable {
   /**
    * Create an empty table.
    */
   public VariableTable() {
   }

   /**
    * Check if a name is a built-in variable.
    */
   public static boolean isBuiltinVariable(String name) {
      // The length must exceed 4, so "____" is not built in, while "__A__" is.
      return name != null && name.length() > 4 && name.startsWith("__") &&
         name.endsWith("__");
   }

   /**
    * Set the value of a variable. A null value removes the variable.
    */
   public void put(String name, Object value) {
      // Hashtable rejects null values, so null means removal. A null name throws
      // NullPointerException in either branch.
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
    * Get the names of all variables.
    */
   public Enumeration keys() {
      return vars.keys();
   }

   private Hashtable vars = new Hashtable();
}
