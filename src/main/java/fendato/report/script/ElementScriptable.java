package fendato.report.script;

import fendato.report.FixedContainer;
import fendato.report.ReportElement;
import fendato.report.ReportLog;
import fendato.report.SectionBand;
import fendato.report.internal.BaseElement;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

/**
 * ElementScriptable is the script object of a report element, and the
 * base class of the script objects of each element kind. It shows the
 * element attributes as script properties, read and written through the
 * element's getters and setters. A script of an element runs with the
 * script object of the element as its scope, so a property can be used
 * by name (text = 'Total'), and other elements by their ids.
 * <p>
 * An element in a section band also has the property field, the values of
 * the band's fields in the row the band is printed for, and an element in
 * a band or page area has the property bounds, its print position in the
 * container (x, y, width and height; in inches in a section band, in
 * points in other containers).
 */
public class ElementScriptable implements Scriptable, Cloneable {
   /**
    * Create the script object of an element. The element is set with
    * setElement.
    */
   public ElementScriptable() {
      addProperty("alignment", "getAlignment", "setAlignment", int.class,
                  ReportElement.class);
      addProperty("indent", "getIndent", "setIndent", double.class,
                  ReportElement.class);
      addProperty("spacing", "getSpacing", "setSpacing", int.class,
                  ReportElement.class);
      addProperty("font", "getFont", "setFont", Font.class,
                  ReportElement.class);
      addProperty("foreground", "getForeground", "setForeground",
                  Color.class, ReportElement.class);
      addProperty("background", "getBackground", "setBackground",
                  Color.class, ReportElement.class);
      addProperty("visible", "isVisible", "setVisible", boolean.class,
                  ReportElement.class);
      addProperty("keepWithNext", "isKeepWithNext", "setKeepWithNext",
                  boolean.class, ReportElement.class);
      addProperty("target", "getTarget", "setTarget", String.class,
                  ReportElement.class);
      // Runs from this constructor, before a subclass constructor body, so an override must not
      // use subclass fields or properties added later.
      init();
   }

   /**
    * Add the functions of this object, bound to this object. Called when
    * the object is created; a subclass with functions calls it again on a
    * clone, so that the functions of the clone call the clone.
    */
   protected void init() {
   }

   /**
    * Set the report element this object shows to scripts.
    * @param element the report element.
    */
   public void setElement(ReportElement element) {
      this.element = element;

      Object parent = (element instanceof BaseElement) ?
         ((BaseElement) element).getParent() : null;

      // Each call only adds properties, so a field or bounds added for an earlier parent stays
      // after the element changes.
      if(parent instanceof SectionBand) {
         addProperty("field", new SectionBandFields((SectionBand) parent));
      }

      if(parent instanceof FixedContainer) {
         final FixedContainer container = (FixedContainer) parent;

         // a new bounds object each time, on the current print bounds
         addProperty("bounds", new PropertyDescriptor(null, null,
                                                      Scriptable.class) {
            // Built on each read, so a script sees the print bounds current at the time of the
            // read.
            public Object get(Object obj) {
               return getBounds(container);
            }
         });
      }
   }

   /**
    * Get the report element of this script object.
    */
   public ReportElement getElement() {
      return element;
   }

   /**
    * Get the name of this script object's class.
    */
   public String getClassName() {
      return "ReportElement";
   }

   /**
    * Get the type of a property.
    * @param name the property name.
    * @param start the object the property is searched from.
    * @return the property type, or null if the property is not an
    * element attribute.
    */
   public Class getType(String name, Scriptable start) {
      Object val = propmap.get(name);

      if(val instanceof PropertyDescriptor) {
         return ((PropertyDescriptor) val).getType();
      }

      return null;
   }

   /**
    * Get the value of a property.
    * @param name the property name.
    * @param start the object the property is searched from.
    * @return the value, or NOT_FOUND if this object has no such property.
    */
   public Object get(String name, Scriptable start) {
      Object val = propmap.get(name);

      if(val instanceof PropertyDescriptor) {
         // a prototype has no element
         if(element == null) {
            return Undefined.instance;
         }

         try {
            return ((PropertyDescriptor) val).get(element);
         }
         catch(Exception ex) {
            // A failing getter is logged at level 4 and reads as undefined, so the script goes on
            // running.
            ReportLog.print("Get property failed: " + name, 4);
            ReportLog.print(getCause(ex), 4);
            return Undefined.instance;
         }
      }

      // NOT_FOUND lets the lookup go on to the prototype and the parent scope, which is how other
      // elements are found by id.
      return (val == null) ? NOT_FOUND : val;
   }

   /**
    * Get an indexed property. Element objects have none.
    */
   public Object get(int index, Scriptable start) {
      return NOT_FOUND;
   }

   /**
    * Check if this object has a property.
    */
   public boolean has(String name, Scriptable start) {
      // True for attributes and script variables alike.
      return propmap.get(name) != null;
   }

   /**
    * Check if this object has an indexed property. Element objects have
    * none.
    */
   public boolean has(int index, Scriptable start) {
      return false;
   }

   /**
    * Set a property. An element attribute is set on the element, other
    * names (script variables) are kept in this object.
    * @param name the property name.
    * @param start the object the property is set from.
    * @param value the value.
    */
   public void put(String name, Scriptable start, Object value) {
      Object pd = propmap.get(name);

      if(pd instanceof PropertyDescriptor) {
         try {
            ((PropertyDescriptor) pd).set(element, value);
         }
         catch(Exception ex) {
            ReportLog.print("Set property failed: " + name, 4);
            ReportLog.print(getCause(ex), 4);
         }
      }
      else {
         // Copy a map still shared with a clone before changing it.
         validate();

         // Assigning null removes the variable, so the name then resolves through the parent scope
         // again.
         if(value == null) {
            propmap.remove(name);
         }
         else {
            propmap.put(name, value);
         }
      }
   }

   /**
    * Set an indexed property. Ignored.
    */
   public void put(int index, Scriptable start, Object value) {
   }

   /**
    * Remove a script variable kept in this object.
    */
   public void delete(String name) {
      // Attributes cannot be deleted; only script variables are.
      if(!(propmap.get(name) instanceof PropertyDescriptor)) {
         validate();
         propmap.remove(name);
      }
   }

   /**
    * Remove an indexed property. Ignored.
    */
   public void delete(int index) {
   }

   /**
    * Release the element and the properties of this object, when the
    * script scope is discarded.
    */
   public void delete() {
      element = null;
      // A new map rather than clear(), so a clone still sharing the old map keeps its properties.
      propmap = new Hashtable();
      dirty = false;
      parent = null;
      prototype = null;
   }

   /**
    * Get the prototype of this object.
    */
   public Scriptable getPrototype() {
      return prototype;
   }

   /**
    * Set the prototype of this object.
    */
   public void setPrototype(Scriptable prototype) {
      this.prototype = prototype;
   }

   /**
    * Get the parent scope, the scope holding the elements of the report.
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
    * Get the names of the properties.
    */
   public Object[] getIds() {
      // Attribute names and variables in Hashtable order, not the order they were added.
      Object[] ids = new Object[propmap.size()];
      Enumeration keys = propmap.keys();

      for(int i = 0; keys.hasMoreElements(); i++) {
         ids[i] = keys.nextElement();
      }

      return ids;
   }

   /**
    * Get the primitive value of this object: the element id as a string,
    * true as a boolean, NaN as a number.
    */
   public Object getDefaultValue(Class hint) {
      // A prototype has no element, so it shows its class name.
      return getDefaultValue(hint, (element == null) ? getClassName() :
                             element.getID());
   }

   /**
    * Check if an object is an instance of this object. Always false.
    */
   public boolean hasInstance(Scriptable value) {
      return false;
   }

   /**
    * Copy this object. The copy shares the properties with this object
    * until one of them changes its properties.
    */
   public Object clone() {
      try {
         // The copy is shallow; the map, element, parent and prototype are shared. Both are marked
         // dirty because either may change the map first, and each copies it on its own first
         // change.
         ElementScriptable obj = (ElementScriptable) super.clone();

         dirty = true;
         obj.dirty = true;
         return obj;
      }
      catch(CloneNotSupportedException ex) {
         ReportLog.print(ex, 4);
      }

      // Not reached, since this class implements Cloneable.
      return null;
   }

   /**
    * Make the properties private to this object, before they change.
    */
   protected void validate() {
      if(dirty) {
         // The copy is shallow: descriptors and script objects kept as values are still shared.
         propmap = (Hashtable) propmap.clone();
         dirty = false;
      }
   }

   /**
    * Add a property read and written through the getter and setter of the
    * element.
    * @param name the property name.
    * @param getter the getter name.
    * @param setter the setter name, null if read only.
    * @param type the property type.
    * @param cls the class declaring the methods.
    */
   protected void addProperty(String name, String getter, String setter,
                              Class type, Class cls) {
      addProperty(name, getter, setter, type, cls, null, null);
   }

   /**
    * Add a property read and written through the getter and setter of an
    * object other than the element.
    * @param obj the object the methods are called on.
    */
   protected void addProperty(String name, String getter, String setter,
                              Class type, Class cls, Object obj) {
      addProperty(name, getter, setter, type, cls, obj, null);
   }

   /**
    * Add a property read and written through the getter and setter of the
    * element, called with arguments before the value (e.g.
    * getProperty("query") and setProperty("query", value)).
    * @param args the leading arguments.
    */
   protected void addProperty(String name, String getter, String setter,
                              Class type, Class cls, Object[] args) {
      addProperty(name, getter, setter, type, cls, null, args);
   }

   /**
    * Add a property whose value is a script object, and whose assignment
    * calls a setter of the element with the value assigned.
    * @param name the property name.
    * @param setter the setter name.
    * @param type the setter parameter type.
    * @param cls the class declaring the setter.
    * @param value the script object.
    */
   protected void addProperty(String name, String setter, Class type,
                              Class cls, Object value) {
      try {
         // Only public methods are found; a missing setter is logged and the property is not
         // added.
         Method setM = cls.getMethod(setter, new Class[] {type});
         addProperty(name, new PropertyDescriptor(value, setM, type));
      }
      catch(Throwable ex) {
         ReportLog.print(ex, 4);
      }
   }

   /**
    * Add a property with a value, e.g. a script object or a function.
    */
   protected void addProperty(String name, Object value) {
      validate();

      if(value == null) {
         propmap.remove(name);
      }
      else {
         propmap.put(name, value);
      }
   }

   private void addProperty(String name, String getter, String setter,
                            Class type, Class cls, Object obj, Object[] args) {
      try {
         int nargs = (args == null) ? 0 : args.length;
         Class[] gtypes = new Class[nargs];
         Class[] stypes = new Class[nargs + 1];

         for(int i = 0; i < nargs; i++) {
            // Parameter types come from the runtime classes of the arguments, so the methods must
            // declare exactly those classes. For example, args {"query"} with type String needs
            // getProperty(String) and setProperty(String, String).
            gtypes[i] = stypes[i] = args[i].getClass();
         }

         stypes[nargs] = type;

         Method getM = cls.getMethod(getter, gtypes);
         // A null setter makes the property read only, and assigning it fails with a logged
         // message.
         Method setM = (setter == null) ? null : cls.getMethod(setter, stypes);

         addProperty(name, new PropertyDescriptor(getM, setM, type, obj, args));
      }
      catch(Throwable ex) {
         // A missing getter or setter is logged and the name is left out, so assigning it then
         // makes a plain script variable.
         ReportLog.print(ex, 4);
      }
   }

   /**
    * Create the bounds object of the element in its container.
    */
   private Scriptable getBounds(FixedContainer container) {
      int idx = 0;

      // Found by identity; an element not in the container has no bounds and reads as null.
      while(idx < container.getElementCount() &&
            container.getElement(idx) != element)
      {
         idx++;
      }

      if(idx >= container.getElementCount()) {
         return null;
      }

      // Copied, so the bounds object works on its own rectangle rather than the container's.
      Rectangle box = new Rectangle(container.getPrintBounds(idx));
      String[] names = {"x", "y", "width", "height"};

      // A section band lays out in inches, other containers in points.
      return (container instanceof SectionBand) ?
         (Scriptable) new ScaledBoundsScriptable(this, box, names, container,
                                                 idx, box) :
         (Scriptable) new BoundsScriptable(this, box, names, container, idx,
                                           box);
   }

   /**
    * Get the primitive value of a script object: true as a boolean, NaN
    * as a number, and the value given otherwise.
    */
   static Object getDefaultValue(Class hint, Object value) {
      // A boolean hint gives true, so an element object is always truthy in a condition.
      if(hint == ScriptRuntime.BooleanClass) {
         return Boolean.TRUE;
      }
      else if(hint == ScriptRuntime.NumberClass) {
         return ScriptRuntime.NaNobj;
      }

      return value;
   }

   /**
    * Get the exception thrown by an invoked method.
    */
   static Throwable getCause(Throwable ex) {
      // Reflection wraps a method's exception, so the logged error is the one the getter or setter
      // threw.
      return (ex instanceof InvocationTargetException &&
              ex.getCause() != null) ? ex.getCause() : ex;
   }

   private ReportElement element;
   private Hashtable propmap = new Hashtable();
   private boolean dirty = false;
   private Scriptable parent;
   private Scriptable prototype;
}
