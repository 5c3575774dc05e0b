package fendato.report;

import java.util.Enumeration;

/**
 * BeanElement contains a reference to a BeanSheet.
 */
public interface BeanElement extends CompositeElement {
   /**
    * Set the name of the bean.
    */
   public void setBeanName(String name);

   /**
    * Get the name of the bean.
    */
   public String getBeanName();

   /**
    * Get a property of the bean.
    */
   public Object getBeanProperty(String name);

   /**
    * Set a property of the bean.
    */
   public void setBeanProperty(String name, Object val);

   /**
    * Get a list of properties of the bean.
    */
   public Enumeration getBeanProperties();

   /**
    * Remove all bean properties.
    */
   public void removeAllBeanProperties();

   /**
    * Get the child bean.
    */
   public BeanSheet getBean();
}
