package fendato.report.script;

import fendato.report.ReportLog;
import fendato.report.ReportSheet;

import java.text.SimpleDateFormat;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

/*
 * This class provides scriptable access to document properties.
 */
public class DocInfoScriptable implements Scriptable {
   /**
    * Create a scriptable wrapping a report.
    */
   public DocInfoScriptable(ReportSheet report) {
      this.report = report;
   }

   public String getClassName() {
      return "DocInfo";
   }

   /**
    * Look up a value.
    * @param name the name under which the object was stored.
    * @param start the logical scope.
    * @return the value of a property, or Undefined if none is defined.
    */
   public Object get(String name, Scriptable start) {
      try {
         Object val = report.getProperty(name);

         if(val != null) {
            if(name.equals("report.created") || name.equals("report.modified")) {
               try {
                  // Only report.created and report.modified are parsed as dates, using the
                  // yyyy-MM-dd HH:mm:ss pattern. A value that fails to parse is returned as the
                  // original string.
                  val = dateFmt.parse((String) val);
               }
               catch(Exception ex) {
               }
            }
            return val;
         }
      }
      catch(Exception e) {
         // Any failure while reading a property is logged at level 4, and the lookup falls through
         // to Undefined.
         ReportLog.print(e, 4);
      }

      // A property with a null value is reported as Undefined, which matches has() returning false
      // for it.
      return Undefined.instance;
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
    * Test if a property is defined.
    * @param name the property name.
    * @param start the scope of the object.
    * @return <code>true</code> if it is defined; <code>false</code>
    * otherwise.
    */
   public boolean has(String name, Scriptable start) {
      try {
         return report.getProperty(name) != null;
      }
      catch(Exception e) {
         return false;
      }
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
    * Put a value.
    * @param name the name to store the object under.
    * @param value the object to store.
    */
   public void put(String name, Scriptable start, Object value) {
      // The unwrapped value is cast to String, so assigning a number or a date from script throws
      // ClassCastException.
      report.setProperty(name, (String) ScriptEngine.unwrap(value));
   }

   /**
    * Put a value.
    * @param index the index of the object.
    * @param value the object to store.
    */
   public void put(int index, Scriptable start, Object value) {
   }

   /**
    * Delete a property.
    * @param name the name to store the object under.
    */
   public void delete(String name) {
      // A property is deleted by setting it to null, which is also what makes has() report it as
      // absent.
      report.setProperty(name, null);
   }

   /**
    * Delete a property.
    * @param index the index of the object.
    */
   public void delete(int index) {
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
    * Set the prototype, e.g. to provide a way of modifying a class by adding
    * properties to the prototype.
    * @param prototype the new prototype.
    */
   public void setPrototype(Scriptable prototype) {
      this.prototype = prototype;
   }

   /**
    * Get the parent scope, used perhaps to provide nested scopes.
    */
   public Scriptable getParentScope() {
      return parent;
   }

   /**
    * Set the parent scope, used perhaps to provide nested scopes.
    * @param obj the parent scope.
    */
   public void setParentScope(Scriptable obj) {
      this.parent = obj;
   }

   /**
    * Get all property ids.
    * @return the names array.
    */
   public Object[] getIds() {
      // This is a fixed list of ids, so properties set under any other name are not enumerated
      // even though get() can read them.
      return new String[] {"report.title", "report.subject", "report.author",
         "report.keywords", "report.comments", "report.created",
         "report.modified"};
   }

   /**
    * Get the primitive value for the object. A scriptable class may choose
    * to define this. The default is to return the classname.
    * @param hint a String.class, Number.class, etc
    */
   public Object getDefaultValue(Class hint) {
      // Every type hint gets the report's string form.
      return report.toString();
   }

   /**
    * Check if the object is an instance of another object.
    * @return false.
    */
   public boolean hasInstance(Scriptable value) {
      return false;
   }

   private ReportSheet report;
   private Scriptable parent;
   private Scriptable prototype;

   /**
    * SimpleDateFormat keeps state while parsing, so this one shared static instance is not safe
    * for concurrent parsing.
    */
   static SimpleDateFormat dateFmt = new SimpleDateFormat(
      "yyyy-MM-dd HH:mm:ss");
}
