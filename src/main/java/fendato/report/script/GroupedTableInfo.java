package fendato.report.script;

import fendato.report.ReportLog;
import fendato.report.filter.GroupedTable;
import fendato.report.internal.TableElementDef;

import java.util.Enumeration;
import java.util.Hashtable;

import org.mozilla.javascript.FunctionObject;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

/**
 * This class provides the scriptable access to the GroupedTable.
 *
 */
public class GroupedTableInfo implements Scriptable, Cloneable {
   public GroupedTableInfo(ElementScriptable scr) {
      scriptable = scr;
      init();
   }

   private void init() {
      try {
         // The script names ending in WithLevel map to the two-argument Java overloads, while the
         // plain names map to the one-argument forms.
         addProperty("getGroupFirstRowWithLevel", new FunctionObject(
                     "getGroupFirstRowWithLevel", this.getClass().getMethod(
                     "getGroupFirstRow", new Class[] {int.class, int.class}), this));
         addProperty("getGroupLastRowWithLevel", new FunctionObject(
                     "getGroupLastRowWithLevel", this.getClass().getMethod(
                     "getGroupLastRow", new Class[] {int.class, int.class}), this));
         addProperty("getGroupFirstRow", new FunctionObject("getGroupFirstRow",
                     this.getClass().getMethod("getGroupFirstRow", new Class[] {int.class}), this));
         addProperty("getGroupLastRow", new FunctionObject("getGroupLastRow",
                     this.getClass().getMethod("getGroupLastRow", new Class[] {int.class}), this));
         addProperty("getAvailableLevels", new FunctionObject(
                     "getAvailableLevels", this.getClass().getMethod(
                     "getAvailableLevels", new Class[] {int.class}), this));
      }
      catch(Exception ex) {
         ReportLog.print(ex, 4);
      }
   }

   public int getGroupFirstRow(int level, int row) {
      TableElementDef elem = (TableElementDef) scriptable.getElement();

      // When the filter table is not a GroupedTable, the result is -1, and getAvailableLevels0
      // returns an empty array.
      if(elem.getFilterTable() instanceof GroupedTable) {
         return ((GroupedTable) elem.getFilterTable()).getGroupFirstRow(level, row);
      }

      return -1;
   }

   public int getGroupLastRow(int level, int row) {
      TableElementDef elem = (TableElementDef) scriptable.getElement();

      if(elem.getFilterTable() instanceof GroupedTable) {
         return ((GroupedTable) elem.getFilterTable()).getGroupLastRow(level, row);
      }

      return -1;
   }

   public int getGroupFirstRow(int level) {
      TableElementDef elem = (TableElementDef) scriptable.getElement();

      if(elem.getFilterTable() instanceof GroupedTable) {
         return ((GroupedTable) elem.getFilterTable()).getGroupFirstRow(level);
      }

      return -1;
   }

   public int getGroupLastRow(int level) {
      TableElementDef elem = (TableElementDef) scriptable.getElement();

      if(elem.getFilterTable() instanceof GroupedTable) {
         return ((GroupedTable) elem.getFilterTable()).getGroupLastRow(level);
      }

      return -1;
   }

   private int[] getAvailableLevels0(int row) {
      TableElementDef elem = (TableElementDef) scriptable.getElement();

      if(elem.getFilterTable() instanceof GroupedTable) {
         return ((GroupedTable) elem.getFilterTable()).getAvailableLevels(row);
      }

      // With no grouping, script sees a LevelArray whose length is 0.
      return new int[0];
   }

   public LevelArray getAvailableLevels(int row) {
      return new LevelArray(this, row);
   }

   public String getClassName() { return "GroupedTableInfo"; }

   /**
    * Return the class name as the default value.
    */
   public Object getDefaultValue(Class hint) {
      return "GroupedTableInfo";
   }

   /**
    * Add a property.
    */
   protected void addProperty(String name, Object func) {
      // Passing a null function removes the name, because Hashtable cannot store null values.
      if(func == null) {
         propmap.remove(name);
      }
      else {
         propmap.put(name, func);
      }
   }

   /**
    * Remove a property.
    */
   protected void removeProperty(String name) {
      propmap.remove(name);
   }

   /**
    * Delete a property.
    * @param index the index of the object.
    */
   public void delete(int index) {
   }

   /**
    * Delete the property.
    * @param name the property name.
    */
   public void delete(String name) {
      propmap.remove(name);
   }

   /**
    * Look up a value.
    * @param index the numeric index.
    * @param start the logical scope.
    * @return always Undefined.
    */
   public Object get(int index, Scriptable start) {
      return Undefined.instance;
   }

   /**
    * Look up a value.
    * @param name the name under which the object was stored.
    * @param start the logical scope.
    * @return the value of a property, or NOT_FOUND if none is defined.
    */
   public Object get(String name, Scriptable start) {
      // Only the functions registered in init() are found; there is no fallback to the prototype
      // here.
      return (propmap.get(name) == null) ? Scriptable.NOT_FOUND : propmap.get(name);
   }

   /**
    * Get all property ids.
    * @return the names array.
    */
   public Object[] getIds() {
      // The ids follow Hashtable enumeration order, which is not the order the functions were
      // registered in.
      Object[] names = new Object[propmap.size()];
      Enumeration kenum = propmap.keys();
      int index = 0;

      while(kenum.hasMoreElements()) {
         names[index] = kenum.nextElement();
         index++;
      }

      return names;
   }

   /**
    * Set the parent scope, used perhaps to provide nested scopes.
    * @param obj the parent scope.
    */
   public void setParentScope(Scriptable obj) {
      this.parent = obj;
   }

   /**
    * Get the parent scope, used perhaps to provide nested scopes.
    */
   public Scriptable getParentScope() {
      return parent;
   }

   /**
    * Set the prototype, e.g. to provide a way of modifying a class by adding
    * properties to the prototype.
    * @param prototype the new prototype.
    */
   public void setPrototype(Scriptable prototype) {
      this.prototype = prototype;
   }

   /**
    * Return the prototype used in getClasName(). Some objects
    * don't have a 'className' attribute, but use the value of
    * 'prototype.constructor.name' instead, including many basic
    * JavaScript classes such as Object.
    */
   public Scriptable getPrototype() {
      return prototype;
   }

   /**
    * Test if a property is defined.
    * @param index the numeric index.
    * @param start the scope of the object.
    * @return <code>true</code> if it is defined; <code>false</code>
    * otherwise.
    */
   public boolean has(int index, Scriptable start) {
      return false;
   }

   /**
    * Test if a property is defined.
    * @param name the property name.
    * @param start the scope of the object.
    * @return <code>true</code> if it is defined; <code>false</code>
    * otherwise.
    */
   public boolean has(String name, Scriptable start) {
      return propmap.get(name) != null;
   }

   /**
    * Check if the object is an instance of another object.
    * @return false.
    */
   public boolean hasInstance(Scriptable value) {
      return false;
   }

   /**
    * Put a value.
    * @param index the index of the object.
    * @param value the object to store.
    */
   public void put(int index, Scriptable start, Object value) {
   }

   /**
    * Put a value.
    * @param name the name to store the object under.
    * @param value the object to store.
    */
   public void put(String name, Scriptable start, Object value) {
      // Assignments from script never add or change a property; an existing name is simply stored
      // again with its current value.
      Object obj = propmap.get(name);

      if(obj != null) {
         propmap.put(name, obj);
      }
   }

   @Override
   public Object clone() {
      try {
         // This always returns null, so callers get no copy.
         super.clone();
      }
      catch(CloneNotSupportedException ex) {
         ReportLog.print(ex, 4);
      }

      return null;
   }

   // get available levels as int array.
   private static class LevelArray extends ScriptableObject implements ArrayObject {
      public LevelArray(GroupedTableInfo info, int row) {
         this.info = info;
         // The levels are captured once when the array is created, so later table changes are not
         // reflected.
         this.levels = info.getAvailableLevels0(row);
      }

      @Override
      public String getClassName() {
         return "LevelArray";
      }

      public Class getType() {
         return (integerClass == null ? (integerClass = loadClass("java.lang.Integer")) : integerClass);
      }

      private void checkInit() {
      }

      @Override
      public boolean has(String id, Scriptable start) {
         checkInit();
         // Besides length, only names known to ScriptableObject are reported, but get() returns
         // Undefined for everything except length.
         return id.equals("length") || super.has(id, start);
      }

      @Override
      public boolean has(int index, Scriptable start) {
         checkInit();
         return (0 <= index && index < levels.length);
      }

      @Override
      public Object get(String id, Scriptable start) {
         checkInit();

         if(id.equals("length")) {
            return new Integer(levels.length);
         }

         return Undefined.instance;
      }

      @Override
      public Object get(int index, Scriptable start) {
         checkInit();

         if(index >= 0 && index < levels.length) {
            return new Integer(levels[index]);
         }

         return Undefined.instance;
      }

      @Override
      public void put(String id, Scriptable start, Object value) {
         // do nothing
      }

      @Override
      public void put(int index, Scriptable start, Object value) {
         // do nothing
      }

      @Override
      public Object getDefaultValue(Class typeHint) {
         // In a boolean context the array is true; in a number context it is NaN.
         if(typeHint == ScriptRuntime.BooleanClass) {
            return Boolean.TRUE;
         }
         else if(typeHint == ScriptRuntime.NumberClass) {
            return ScriptRuntime.NaNobj;
         }
         else {
            StringBuffer buf = new StringBuffer();

            for(int i = 0; i < levels.length; i++) {
               buf.append(i > 0 ? "," : "").append(levels[i]);
            }

            return buf.toString();
         }
      }

      @Override
      public Object[] getIds() {
         checkInit();
         // The ids are the indexes 0 to n-1, followed by length.
         // For levels {0, 2} this gives [0, 1, "length"].
         Object[] result = new Object[levels.length + 1];

         for(int i = 0; i < result.length - 1; i++) {
            result[i] = new Integer(i);
         }

         result[result.length - 1] = "length";

         return result;
      }

      @Override
      public boolean hasInstance(Scriptable value) {
         return false;
      }

      @Override
      public Scriptable getPrototype() {
         return prototype;
      }

      @Override
      public void setPrototype(Scriptable prototype) {
         this.prototype = prototype;
      }

      private GroupedTableInfo info;
      private Scriptable prototype;
      int[] levels;
   }

   static Class loadClass(String cls) {
      try {
         return Class.forName(cls);
      }
      catch(ClassNotFoundException cnfexc) {
         throw new NoClassDefFoundError(cnfexc.getMessage());
      }
   }

   private ElementScriptable scriptable;
   private Hashtable propmap = new Hashtable();
   private Scriptable parent;
   private Scriptable prototype;
   static Class integerClass;
}
