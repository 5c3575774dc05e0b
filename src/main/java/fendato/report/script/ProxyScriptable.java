package fendato.report.script;

import fendato.report.ReportLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.mozilla.javascript.Scriptable;

/**
 * A ProxyScriptable shows some members of a Java object to scripts as
 * properties. A member is read from a public field of the name, or through
 * its getter (get or is followed by the name), and written to the field or
 * through its setter. After a member is written, update is called, so that
 * a subclass can pass the changed object on.
 */
public class ProxyScriptable implements Scriptable {
   /**
    * Create a proxy.
    * @param element the object.
    * @param methods the names of the members shown, e.g. "x" for the field
    * x or the methods getX and setX.
    */
   public ProxyScriptable(Object element, String[] methods) {
      this.element = element;
      this.methods = methods;
   }

   /**
    * Called after a member of the object is changed. The object stays as
    * it is by default.
    */
   public void update() {
   }

   /**
    * Get the name of the class of this object: the class of the object
    * shown.
    */
   public String getClassName() {
      String name = element.getClass().getName();
      // lastIndexOf gives -1 for a class without a package, so +1 keeps the whole name. For
      // example, "java.awt.Point" gives "Point".
      return name.substring(name.lastIndexOf('.') + 1);
   }

   /**
    * Get the value of a member.
    * @return the value, or NOT_FOUND if the name is not a member shown.
    */
   public Object get(String name, Scriptable start) {
      if(!isMember(name)) {
         return NOT_FOUND;
      }

      try {
         // A public instance field wins over the getter of the same name, so getX is not called
         // when a field x exists.
         Field field = getField(name);

         if(field != null) {
            return field.get(element);
         }

         // Only getters with no parameters count. The get prefix is tried before is.
         Method getM = getMethod("get" + toMethodName(name), 0);

         if(getM == null) {
            getM = getMethod("is" + toMethodName(name), 0);
         }

         if(getM != null) {
            return getM.invoke(element, new Object[0]);
         }
      }
      catch(Exception ex) {
         ReportLog.print("Get property failed: " + name, 4);
         ReportLog.print(ElementScriptable.getCause(ex), 4);
      }

      // Also reached for a listed name with no field and no getter, and after a failed read.
      return NOT_FOUND;
   }

   /**
    * Get an indexed value. Proxies have none.
    */
   public Object get(int index, Scriptable start) {
      return NOT_FOUND;
   }

   /**
    * Check if the name is a member shown.
    */
   public boolean has(String name, Scriptable start) {
      return isMember(name);
   }

   /**
    * Check if an index is a member. Proxies have none.
    */
   public boolean has(int index, Scriptable start) {
      return false;
   }

   /**
    * Set the value of a member, converted to the member type, and call
    * update.
    */
   public void put(String name, Scriptable start, Object value) {
      if(!isMember(name)) {
         ReportLog.print("Property can not be modified: " + name, 4);
         return;
      }

      try {
         Field field = getField(name);

         // A final field is not set. It falls through to the setter, if there is one.
         if(field != null && !Modifier.isFinal(field.getModifiers())) {
            field.set(element, PropertyDescriptor.convert(value,
                                                          field.getType()));
         }
         else {
            // The first public one-parameter method of the name is used. With overloaded setters,
            // which one is picked follows the order of getMethods.
            Method setM = getMethod("set" + toMethodName(name), 1);

            if(setM == null) {
               ReportLog.print("Property can not be modified: " + name, 4);
               return;
            }

            setM.invoke(element, new Object[] {PropertyDescriptor.convert(
               value, setM.getParameterTypes()[0])});
         }

         // Runs only after a write succeeds. A refused or failed write never calls update.
         update();
      }
      catch(Exception ex) {
         ReportLog.print("Set property failed: " + name, 4);
         ReportLog.print(ElementScriptable.getCause(ex), 4);
      }
   }

   /**
    * Set an indexed value. Ignored.
    */
   public void put(int index, Scriptable start, Object value) {
   }

   /**
    * Delete a member. Ignored.
    */
   public void delete(String name) {
   }

   /**
    * Delete an indexed member. Ignored.
    */
   public void delete(int index) {
   }

   /**
    * Get the prototype.
    */
   public Scriptable getPrototype() {
      return prototype;
   }

   /**
    * Set the prototype.
    */
   public void setPrototype(Scriptable prototype) {
      this.prototype = prototype;
   }

   /**
    * Get the parent scope.
    */
   public Scriptable getParentScope() {
      return parent;
   }

   /**
    * Set the parent scope.
    */
   public void setParentScope(Scriptable parent) {
      this.parent = parent;
   }

   /**
    * Get the names of the members shown.
    */
   public Object[] getIds() {
      // A copy, so changes to the returned array leave the member list as it is.
      return (Object[]) methods.clone();
   }

   /**
    * Get the primitive value: the object as a string, true as a boolean,
    * NaN as a number.
    */
   public Object getDefaultValue(Class hint) {
      return ElementScriptable.getDefaultValue(hint, element.toString());
   }

   /**
    * Check if an object is an instance of this object. Always false.
    */
   public boolean hasInstance(Scriptable value) {
      return false;
   }

   private boolean isMember(String name) {
      for(int i = 0; i < methods.length; i++) {
         if(methods[i].equals(name)) {
            return true;
         }
      }

      return false;
   }

   private Field getField(String name) {
      try {
         Field field = element.getClass().getField(name);
         // A static field counts as absent, so the getter or setter is used instead.
         return Modifier.isStatic(field.getModifiers()) ? null : field;
      }
      catch(NoSuchFieldException ex) {
         return null;
      }
   }

   private Method getMethod(String name, int nparams) {
      // Public methods only, inherited ones included.
      Method[] meths = element.getClass().getMethods();

      for(int i = 0; i < meths.length; i++) {
         if(meths[i].getName().equals(name) &&
            meths[i].getParameterTypes().length == nparams)
         {
            return meths[i];
         }
      }

      return null;
   }

   private static String toMethodName(String name) {
      // Capitalizes the first letter, e.g. "x" gives "X". An empty name throws, which get and put
      // catch and log.
      return Character.toUpperCase(name.charAt(0)) + name.substring(1);
   }

   private Object element;
   private String[] methods;
   private Scriptable parent;
   private Scriptable prototype;
}
