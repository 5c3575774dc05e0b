package fendato.report;

import java.lang.reflect.Method;

/**
 * BeanPropertyDefinition maps a composite element property to a property
 * defined in the BeanSheet.
 */
public class BeanPropertyDefinition {
   /**
    * Create a property definition.
    * @param id element id.
    * @param prop element property.
    * @param type property type.
    */
   public BeanPropertyDefinition(String id, String prop, Class type) {
      this.elemID = id;
      this.elemProperty = prop;
      this.type = type;
   }

   /**
    * Get the element ID.
    */
   public String getElementID() {
      return elemID;
   }

   /**
    * Set the element ID.
    */
   public void setElementID(String id) {
      this.elemID = id;
      this.setter = null;
      this.getter = null;
   }

   /**
    * Get the element property.
    */
   public String getElementProperty() {
      return elemProperty;
   }

   /**
    * Set the element property.
    */
   public void setElementProperty(String prop) {
      this.elemProperty = prop;
      // Accessor names are built from the property name, so the cached getter and setter are
      // dropped and looked up again on next use.
      this.setter = null;
      this.getter = null;
   }

   /**
    * Get the property type.
    */
   public Class getType() {
      return type;
   }

   /**
    * Set the property type.
    */
   public void setType(Class type) {
      this.type = type;
      // A new type changes the setter's parameter and the getter's prefix, so both cached methods
      // are dropped.
      this.setter = null;
      this.getter = null;
   }

   /**
    * Get the value of this property from BeanSheet.
    */
   public Object getProperty(BeanSheet report) {
      ReportElement elem = report.getElement(getElementID());

      try {
         Method getter = getGetter(report);

         if(getter == null) {
            return null;
         }

         return getter.invoke(elem);
      }
      catch(Exception ex) {
         // When no accessor exists, a nested bean element keeps the value in its own bean property
         // table.
         if(elem instanceof BeanElement) {
            return ((BeanElement) elem).getBeanProperty(elemProperty);
         }
         else {
            ReportLog.print(ex, 3);
         }

         return null;
      }
   }

   /**
    * Set the value of this property in BeanSheet.
    * @param val the specified value.
    */
   public void setProperty(BeanSheet report, Object val) {
      // ignore element ID during design time
      if(report.isDesignTime() && elemProperty.equals("ID")) {
         return;
      }

      ReportElement elem = report.getElement(getElementID());

      try {
         Method setter = getSetter(report);

         if(setter == null) {
            ReportLog.print(
               "Property ignored, not setter method: " + elemProperty,
               3);
            return;
         }

         if(elem != null) {
            setter.invoke(elem, val);
         }
         else {
            ReportLog.print(
               "Element with Bean property missing: " + getElementID(),
               3);
         }

      }
      catch(Exception ex) {
         if(elem instanceof BeanElement) {
            ((BeanElement) elem).setBeanProperty(elemProperty, val);
         }
         else {
            ReportLog.print("Failed to set element property: " +
               elemID + "." + elemProperty + " to " + val, 4);
            ReportLog.print(ex, 4);
         }
      }
   }

   /**
    * Get property getter.
    */
   protected Method getGetter(ReportSheet report) throws Exception {
      if(getter == null) {
         ReportElement elem = report.getElement(elemID);

         if(elem == null) {
            // A missing element returns null without caching, so the lookup is retried on a later
            // call.
            return null;
         }

         // Boolean properties use the "is" prefix; for example, property "Visible" of type boolean
         // looks for isVisible(), any other type for getVisible(). The property name is appended
         // exactly as stored.
         String name = (type == boolean.class ? "is" : "get") + elemProperty;
         Class[] cls = new Class[0];
         getter = elem.getClass().getMethod(name, cls);
      }

      return getter;
   }

   /**
    * Get property setter.
    */
   protected Method getSetter(ReportSheet report) throws Exception {
      if(setter == null) {
         ReportElement elem = report.getElement(elemID);

         if(elem == null) {
            return null;
         }

         String name = "set" + elemProperty;
         Class[] cls = new Class[] {type};
         // Class.getMethod needs the exact parameter type, so a setter declared with a supertype
         // or a wrapper of this type is not found and throws instead.
         setter = elem.getClass().getMethod(name, cls);
      }

      return setter;
   }

   public boolean equals(Object obj) {
      if(obj instanceof BeanPropertyDefinition) {
         BeanPropertyDefinition def = (BeanPropertyDefinition) obj;

         // Each field is compared tolerating null; the cached methods take no part in equality.
         return (elemID == def.elemID || (elemID != null &&
                 def.elemID != null && elemID.equals(def.elemID))) &&
                (elemProperty == def.elemProperty || (elemProperty != null &&
                 def.elemProperty != null && elemProperty.equals(def.elemProperty))) &&
                (type == def.type || (type != null &&
                 def.type != null && type.equals(def.type)));
      }

      return false;
   }

   String elemID;
   String elemProperty;
   Class type;
   Method getter;
   Method setter;
}
