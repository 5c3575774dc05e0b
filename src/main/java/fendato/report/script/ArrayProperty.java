package fendato.report.script;

import fendato.report.ReportLog;

import java.lang.reflect.Method;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

/**
 * An ArrayProperty shows an indexed property of an object to scripts as an
 * array: item i is read with get&lt;Name&gt;(i) and written with
 * set&lt;Name&gt;(i, value), e.g. the line style of each dataset of a
 * chart (lineStyle[0] = StyleReport.DASH_LINE).
 */
public class ArrayProperty extends ScriptableObject implements ArrayObject {
   /**
    * Create an array property.
    * @param obj the object holding the property.
    * @param name the property name, as the getter and setter name it
    * without get and set (e.g. LineStyle).
    * @param type the item type.
    * @param length the number of items.
    */
   public ArrayProperty(Object obj, String name, Class type, int length) {
      this.obj = obj;
      this.name = name;
      this.type = type;
      // The length is fixed when the array is created. It does not follow later changes to the
      // object.
      this.length = length;

      try {
         // The getter must take a single int. If it is missing, this is logged, and every item
         // reads as undefined.
         getM = obj.getClass().getMethod("get" + name, new Class[] {int.class});
      }
      catch(Exception ex) {
         ReportLog.print("Getter not found: get" + name, 4);
      }

      try {
         // getMethod matches the parameter types exactly. A setter whose value type differs from
         // type, for example a wrapper class for a primitive, is not found. The array is then
         // read-only, and this is not logged.
         setM = obj.getClass().getMethod("set" + name,
                                         new Class[] {int.class, type});
      }
      catch(Exception ex) {
         // read only
      }
   }

   /**
    * Get the number of items.
    */
   protected int getLength() {
      return length;
   }

   /**
    * Get the item type.
    */
   public Class getType() {
      return type;
   }

   /**
    * Get the name of this script object's class.
    */
   public String getClassName() {
      return "ArrayProperty";
   }

   /**
    * Check if the array has a member: length.
    */
   public boolean has(String id, Scriptable start) {
      // length is always a member, even though it is never stored.
      return id.equals("length") || super.has(id, start);
   }

   /**
    * Check if the array has an item.
    */
   public boolean has(int index, Scriptable start) {
      // Indexes outside 0 to length - 1 read as undefined, and writes to them are logged and
      // ignored.
      return index >= 0 && index < getLength();
   }

   /**
    * Get the length.
    */
   public Object get(String id, Scriptable start) {
      if(id.equals("length")) {
         return Integer.valueOf(getLength());
      }

      return super.get(id, start);
   }

   /**
    * Get an item.
    */
   public Object get(int index, Scriptable start) {
      if(getM != null && has(index, start)) {
         try {
            // A getter that throws is logged with its cause, and the item reads as undefined.
            return getM.invoke(obj, new Object[] {Integer.valueOf(index)});
         }
         catch(Exception ex) {
            ReportLog.print(ElementScriptable.getCause(ex), 4);
         }
      }

      return Undefined.instance;
   }

   /**
    * Set a member. The length can not be set.
    */
   public void put(String id, Scriptable start, Object value) {
      // Writes to length are ignored without a log.
      if(!id.equals("length")) {
         super.put(id, start, value);
      }
   }

   /**
    * Set an item, converted to the item type.
    */
   public void put(int index, Scriptable start, Object value) {
      if(setM == null || !has(index, start)) {
         ReportLog.print("Property can not be modified: " + name + "[" +
                         index + "]", 4);
         return;
      }

      try {
         // Script values are converted to the item type first, because the setter is invoked with
         // exactly that type.
         setM.invoke(obj, new Object[] {Integer.valueOf(index),
            PropertyDescriptor.convert(value, type)});
      }
      catch(Exception ex) {
         ReportLog.print(ElementScriptable.getCause(ex), 4);
      }
   }

   /**
    * Get the primitive value: true as a boolean, NaN as a number, this
    * object otherwise.
    */
   public Object getDefaultValue(Class hint) {
      return ElementScriptable.getDefaultValue(hint, this);
   }

   /**
    * Get the item indexes and length.
    */
   public Object[] getIds() {
      int n = getLength();
      // The ids are the indexes followed by length. For example, a length of 3 gives {0, 1, 2,
      // "length"}. Named members stored through put are not listed.
      Object[] ids = new Object[n + 1];

      for(int i = 0; i < n; i++) {
         ids[i] = Integer.valueOf(i);
      }

      ids[n] = "length";
      return ids;
   }

   private Object obj;
   private String name;
   private Class type;
   private int length;
   private Method getM;
   private Method setM;
}
