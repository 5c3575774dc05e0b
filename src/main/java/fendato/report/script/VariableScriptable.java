package fendato.report.script;

import fendato.report.ReportLog;
import fendato.uql.VariableTable;

import java.util.Enumeration;
import java.util.Vector;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

/**
 * VariableScriptable shows a variable table (e.g. the parameters of a
 * report) to scripts: each variable is a property (parameter.region or
 * parameter['region']), and setting a property sets the variable.
 */
public class VariableScriptable implements Scriptable {
   /**
    * Create a scriptable wrapping a variable table.
    */
   public VariableScriptable(VariableTable vars) {
      this.vars = vars;
   }

   public String getClassName() {
      return "VariableTable";
   }

   /**
    * Get the value of a variable.
    * @return the value, or Undefined if the variable is not set.
    */
   public Object get(String name, Scriptable start) {
      try {
         // A null value and a failed lookup both come back as Undefined, so a script cannot tell
         // them apart. The failure is only logged, at level 4.
         Object val = vars.get(name);

         if(val != null) {
            return val;
         }
      }
      catch(Exception ex) {
         ReportLog.print(ex, 4);
      }

      return Undefined.instance;
   }

   /**
    * Get an indexed value. Variables have names only.
    */
   public Object get(int index, Scriptable start) {
      return Undefined.instance;
   }

   /**
    * Check if a variable is set.
    */
   public boolean has(String name, Scriptable start) {
      try {
         // This mirrors get: a failing lookup counts as not set, but here nothing is logged.
         return vars.get(name) != null;
      }
      catch(Exception ex) {
         return false;
      }
   }

   /**
    * Check if an indexed value is set. Always false.
    */
   public boolean has(int index, Scriptable start) {
      return false;
   }

   /**
    * Set a variable.
    */
   public void put(String name, Scriptable start, Object value) {
      // The table holds what ScriptEngine.unwrap returns, not the script-side wrapper.
      vars.put(name, ScriptEngine.unwrap(value));
   }

   /**
    * Set an indexed value. Ignored.
    */
   public void put(int index, Scriptable start, Object value) {
   }

   /**
    * Remove a variable.
    */
   public void delete(String name) {
      // Deleting stores null rather than removing the name. get and has then treat the variable as
      // unset.
      vars.put(name, null);
   }

   /**
    * Remove an indexed value. Ignored.
    */
   public void delete(int index) {
   }

   public Scriptable getPrototype() {
      return prototype;
   }

   public void setPrototype(Scriptable prototype) {
      this.prototype = prototype;
   }

   public Scriptable getParentScope() {
      return parent;
   }

   public void setParentScope(Scriptable parent) {
      this.parent = parent;
   }

   /**
    * Get the names of the variables.
    */
   public Object[] getIds() {
      Vector ids = new Vector();

      // The ids come in the order the table's keys enumerate.
      for(Enumeration keys = vars.keys(); keys.hasMoreElements();) {
         ids.addElement(keys.nextElement());
      }

      Object[] arr = new Object[ids.size()];
      ids.copyInto(arr);
      return arr;
   }

   /**
    * Get the primitive value of the object: the names and values of the
    * variables.
    */
   public Object getDefaultValue(Class hint) {
      StringBuffer buf = new StringBuffer("{");
      Object[] ids = getIds();

      for(int i = 0; i < ids.length; i++) {
         // Unset variables print as Undefined's string form, e.g. {region=East, top=5}.
         buf.append((i > 0) ? ", " : "").append(ids[i]).append("=")
            .append(get((String) ids[i], this));
      }

      return buf.append("}").toString();
   }

   /**
    * Check if the object is an instance of another object. Always false.
    */
   public boolean hasInstance(Scriptable value) {
      return false;
   }

   private VariableTable vars;
   private Scriptable parent;
   private Scriptable prototype;
}
