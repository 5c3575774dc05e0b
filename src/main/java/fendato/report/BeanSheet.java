package fendato.report;

import fendato.report.internal.BaseElement;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * BeanSheet represents a bean definition. A bean is a style sheet
 * with a special property list. Elements of the report bean is
 * fixed. The content of the element may be defined. A child bean can
 * be nested as an element of the report bean.
 */
public class BeanSheet extends StyleSheet implements Cloneable {
   /**
    * Get a list of property definitions of this Bean.
    * @return the property list.
    */
   public Enumeration getBeanPropertyDefinitions() {
      // The keys are property names, not definitions; pass each to getBeanPropertyDefinition.
      return properties.keys();
   }

   /**
    * Get the property definition with the specified name.
    * @param name the specified name.
    * @return the property definition.
    */
   public BeanPropertyDefinition getBeanPropertyDefinition(String name) {
      return (BeanPropertyDefinition) properties.get(name);
   }

   /**
    * Set the property value with the specified name.
    * @param name the specified name.
    * @param val the property definition to be set.
    */
   public void setBeanPropertyDefinition(String name, BeanPropertyDefinition val) {
      properties.put(name, val);
   }

   /**
    * Remove the property definition with the specified name.
    * @param name the specified name.
    */
   public void removeBeanPropertyDefinition(String name) {
      properties.remove(name);
   }

   /**
    * Remove all property definition.
    */
   public void removeAllBeanPropertyDefinitions() {
      properties.clear();
   }

   /**
    * Remove dangling properties not associated with any element.
    */
   public void syncBeanPropertyDefinitions() {
      Enumeration keys = properties.keys();

      while(keys.hasMoreElements()) {
         String name = (String) keys.nextElement();
         BeanPropertyDefinition def =
            getBeanPropertyDefinition(name);

         // A definition whose element is no longer in this sheet is dropped.
         if(getElement(def.getElementID()) == null) {
            properties.remove(name);
         }
      }
   }

   /**
    * Get the property value with the specified name.
    * @param name the specified name.
    */
   public Object getBeanProperty(String name) {
      BeanPropertyDefinition prop =
         getBeanPropertyDefinition(name);

      if(prop == null) {
         return null;
      }

      return prop.getProperty(this);
   }

   /**
    * Set the property value with the specified name.
    * @param name the specified name.
    * @param val the property value to be set.
    */
   public void setBeanProperty(String name, Object val) {
      BeanPropertyDefinition prop =
         getBeanPropertyDefinition(name);

      if(prop == null) {
         // Unlike getBeanProperty, which returns null for an unknown name, setting one throws.
         throw new NoSuchElementException("Property not defined: " + name);
      }
      else {
         prop.setProperty(this, val);
      }
   }

   /**
    * Create a copy of the element. Each attribute of the
    * cloned object is set to the same value as the source
    * object.
    */
   public Object clone() {
      try {
         BeanSheet sheet = (BeanSheet) super.clone();
         // Object.clone shares the element list and property table with this sheet; copyBeanSheet
         // replaces them so the copy can be edited on its own.
         this.copyBeanSheet(sheet, false);
         return sheet;
      }
      catch(Exception ex) {
         ReportLog.print(ex, 4);
      }

      return this;
   }

   /**
    * Copy the content of this object to a BeanSheet.
    * @param sheet the target sheet.
    */
   protected void copyBeanSheet(BeanSheet sheet, boolean meta) {
      copyStyleSheet(sheet, meta);

      try {
         sheet.elements = new Vector();

         for(int i = 0; i < elements.size(); i++) {
            ReportElement val =
               (ReportElement) ((ReportElement) elements.elementAt(i)).clone();
            sheet.elements.addElement(val);
            ((fendato.report.internal.BaseElement) val).setReport(sheet);

            // Only metadata copies mark elements as coming from a meta template; clone passes
            // false.
            if(meta) {
               ((fendato.report.internal.BaseElement) val).setFromMetaTemplate(true);
            }
         }

         // Hashtable.clone copies only the table, so both sheets share the same
         // BeanPropertyDefinition objects, including their cached accessors.
         sheet.properties = (Hashtable) properties.clone();
         sheet.parameters = (Vector) parameters.clone();

         // don't deep-clone compiled scripts
         sheet.deleteScriptEnv();
      }
      catch(CloneNotSupportedException e) {
         ReportLog.print(e, 4);
      }
   }

   /**
    * Print the description of this object.
    * @return the description of this object.
    */
   public String toString() {
      return "Report Bean [" + getElementCount() + "]";
   }

   Hashtable properties = new Hashtable();
}
