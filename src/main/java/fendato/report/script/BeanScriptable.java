package fendato.report.script;

import fendato.report.BeanElement;
import fendato.report.BeanSheet;
import fendato.report.ReportLog;

import java.util.Enumeration;
import java.util.Vector;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

/**
 * This class provides the scriptable wrapper to the bean element. Besides
 * the element attributes, the properties of the bean are properties of the
 * script object (Bean1.title = 'Sales').
 */
public class BeanScriptable extends ElementScriptable {
   /**
    * Create a bean element wrapper.
    */
   public BeanScriptable() {
      super();

      // beanName is an element attribute, so it is never taken for a bean property.
      addProperty("beanName", "getBeanName", "setBeanName", String.class,
                  BeanElement.class);
   }

   public String getClassName() {
      return "BeanElement";
   }

   /**
    * Check if this object has a property: an element attribute or a bean
    * property.
    */
   public boolean has(String name, Scriptable start) {
      // Element attributes are checked first, so an attribute hides a bean property of the same
      // name.
      return super.has(name, start) || isBeanProperty(name);
   }

   /**
    * Get a property: an element attribute, or the value of a bean property
    * as the element sets it or the bean has it.
    */
   public Object get(String name, Scriptable start) {
      if(!super.has(name, start) && isBeanProperty(name)) {
         BeanElement elem = (BeanElement) getElement();
         // A value set on the element overrides the bean's own value. If both are null, the
         // property reads as undefined.
         Object val = elem.getBeanProperty(name);

         BeanSheet bean = getBean();

         if(val == null && bean != null) {
            val = bean.getBeanProperty(name);
         }

         return (val == null) ? Undefined.instance : val;
      }

      return super.get(name, start);
   }

   /**
    * Set a property: an element attribute or a bean property.
    */
   public void put(String name, Scriptable start, Object value) {
      // The value is unwrapped from its script wrapper and stored on the element; the bean itself
      // is not changed.
      if(!super.has(name, start) && isBeanProperty(name)) {
         ((BeanElement) getElement()).setBeanProperty(name,
            ScriptEngine.unwrap(value));
      }
      else {
         super.put(name, start, value);
      }
   }

   /**
    * Get the names of the element attributes and of the bean properties.
    */
   public Object[] getIds() {
      Vector ids = new Vector();
      Object[] arr = super.getIds();

      for(int i = 0; i < arr.length; i++) {
         ids.addElement(arr[i]);
      }

      BeanSheet bean = getBean();

      // When the bean cannot be loaded, only the attributes are listed. A bean property named like
      // an attribute is listed once.
      for(Enumeration e = (bean == null) ? null :
             bean.getBeanPropertyDefinitions();
          e != null && e.hasMoreElements();)
      {
         Object name = e.nextElement();

         if(!ids.contains(name)) {
            ids.addElement(name);
         }
      }

      arr = new Object[ids.size()];
      ids.copyInto(arr);
      return arr;
   }

   /**
    * Check if a name is a property set on the element or defined by the
    * bean.
    */
   private boolean isBeanProperty(String name) {
      BeanElement elem = (BeanElement) getElement();

      if(elem == null) {
         return false;
      }

      // A property set on the element counts even when the bean does not define it.
      if(elem.getBeanProperty(name) != null) {
         return true;
      }

      BeanSheet bean = getBean();
      return bean != null && bean.getBeanPropertyDefinition(name) != null;
   }

   /**
    * Get the bean of the element, null if it can not be loaded.
    */
   private BeanSheet getBean() {
      // A bean that fails to load is logged and treated as no bean, so scripts still reach the
      // element attributes.
      try {
         return (getElement() == null) ? null :
            ((BeanElement) getElement()).getBean();
      }
      catch(Exception ex) {
         ReportLog.print(ex, 4);
         return null;
      }
   }
}
