package fendato.report.script;

import fendato.report.SectionBand;

import java.util.Enumeration;
import java.util.Vector;

import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

/**
 * section element fields in script engine.
 */
public class SectionBandFields extends ScriptableObject implements ArrayObject {
   /**
    * Create a script wrapper for the fields of a section band.
    */
   public SectionBandFields(SectionBand band) {
      this.band = band;
   }

   /** 
    * Get the class type.
    */
   public Class getType() {
      return null;
   }

   /**
    * Get the name of this script wrapper.
    */
   public String getClassName() {
      return "SectionBandFields";
   }

   /**
    * Check if this script wrapper has a member.
    * @param name a property name.
    * @param scope the scope to find.
    * @return true if the band has a value for the specified field.
    */
   public boolean has(String name, Scriptable scope) {
      // A field counts as present only while its value is non-null, so a field set to null is
      // hidden from scripts.
      Object val = band.getValue(name);

      return val != null;
   }

   /**
    * check if contains an element.
    */
   public boolean has(int idx, Scriptable scope) {
      return false;
   }

   /**
    * Get a member of this script wrapper.
    * @param name a property name.
    * @return the value of the specified field.
    */
   public Object get(String name, Scriptable scope) {
      return band.getValue(name);
   }

   /**
    * Get an element of this script wrapper.
    * @param idx the index of the element.
    * @return always undefined.
    */
   public Object get(int idx, Scriptable scope) {
      return Undefined.instance;
   }

   /**
    * Set a member of this script wrapper.
    * @param name a property name.
    * @param val the specified property value.
    */
   public void put(String name, Scriptable scope, Object val) {
      // Script wrappers are unwrapped first so the band stores the plain Java value rather than
      // the script object.
      band.setValue(name, ScriptEngine.unwrap(val));
   }

   /**
    * Set an element of this script wrapper. Ignored.
    * @param idx the index of the element.
    * @param val the specified element value.
    */
   public void put(int idx, Scriptable scope, Object val) {
   }

   /**
    * Get the default value of this script wrapper.
    * @param hint the requested type.
    * @return the default value for the requested type.
    */
   public Object getDefaultValue(Class hint) {
      // In a boolean context the wrapper is always truthy and in a numeric context it is NaN; any
      // other hint gets the object itself.
      if(hint == ScriptRuntime.BooleanClass) {
         return Boolean.TRUE;
      }
      else if(hint == ScriptRuntime.NumberClass) {
         return ScriptRuntime.NaNobj;
      }
 
      return this;
   }

   /**
    * Get the field names of the section band.
    * @return the ids of this script wrapper.
    */
   public Object[] getIds() {
      Vector ids = new Vector();
      Enumeration keys = band.getFields();
      // The counter is never read; the array size comes from the vector.
      int idx = 0;

      while(keys.hasMoreElements()) {
     	 ids.addElement(keys.nextElement());
         idx++;
      }

      // Ids come from the band's field enumeration, not from values, so a field with a null value
      // is listed here even though has() reports it absent.
      Object[] arr = new Object[ids.size()];
      ids.copyInto(arr);
      return arr;
   }

   /**
    * check has instance.
    */
   public boolean hasInstance(Scriptable scope) {
      return false;
   }

   /**
    * get the prototype.
    */
   public Scriptable getPrototype() {
      return this.prototype;
   }

   /**
    * set the prototype.
    */
   public void setPrototype(Scriptable prototype) {
      this.prototype = prototype;
   }

   Scriptable prototype;
   SectionBand band;
}
