package fendato.report.internal;

import fendato.report.BeanElement;
import fendato.report.BeanSheet;
import fendato.report.CompositeLens;
import fendato.report.Context;
import fendato.report.LibManager;
import fendato.report.ReportElement;
import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.report.StylePage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * BeanElementDef implements a variable size bean.
 *
 *
 */
public class BeanElementDef extends CompositeElementDef
   implements BeanElement
{
   /**
    * Create a bean element with given name.
    */
   public BeanElementDef(ReportSheet report, String name) {
      super(report, null);
      setBeanName(name);
   }

   /**
    * Set the name of the bean. This is used to load the bean
    * from the library.
    */
   public void setBeanName(String name) {
      this.name = name;
      // Drops the loaded bean so the next access loads it again under the new name.
      bean = null;
   }

   /**
    * Get the name of the bean.
    */
   public String getBeanName() {
      return name;
   }

   /**
    * Get the bean property.
    */
   public Object getBeanProperty(String property) {
      return properties.get(property);
   }

   /**
    * Set the bean property.
    */
   public void setBeanProperty(String property, Object value) {
      // A null value removes the entry, since a Hashtable cannot hold null values.
      if(value == null) {
	 properties.remove(property);
      }
      else {
	 properties.put(property, value);
      }

      // if bean is loaded, set the property directly
      if(bean != null) {
	 try {
	    // Bean failures are logged, not thrown, so the stored value is kept and reapplied on the
	    // next load.
	    bean.setBeanProperty(property, value);
	 }
	 catch(Exception ex) {
	    ReportLog.print(ex, 4);
	 }
      }
   }

   /**
    * Get enumeration of all properties. The enumeration object returned
    * contains property names(String).
    */
   public Enumeration getBeanProperties() {
      return properties.keys();
   }

   public void removeAllBeanProperties() {
      properties.clear();
   }

   /**
    * Get the loaded bean, loading it from the library if necessary.
    * Null indicates the bean could not be found in the library.
    */
   public BeanSheet getBean() {
      loadBean();
      return bean;
   }

   /**
    * Reset the BeanElement so it is loaded again. When the BeanElement
    * is in use in multiple contexts, the first context using it will
    * be using the latest loaded bean and all the other ones will use
    * the old bean. If using the latest version is more desired, the
    * bean should be reset after it's been edited.
    */
   public void resetBean() {
      bean = null;
   }

   /**
    * Check if the bean is already loaded. A bean will not be loaded
    * until the child elements or the bean is referenced from the
    * this element. A bean will not be automatically loaded when the
    * bean property is set.
    */
   public boolean isBeanLoaded() {
      return bean != null;
   }

   /**
    * Check if the id of the descendants is dynamically allocated. When
    * a composite is created programmatically, the ids of the descentants
    * are not assigned. The ones in underline composites should be dynamically
    * allocated.
    */
   protected boolean isDynamicID() {
      return false;
   }

   /**
    * Gets the composite object of this composites.
    */
   public CompositeLens getComposite() {
      loadBean();
      // Each call returns a lens with its own index, which starts at 0 and must be reset to
      // replay. At design time with no elements, a placeholder string is returned once.
      return new CompositeLens() {
	 public Object nextElement(Context context) {
	    if(index < elems.size()) {
	       return elems.elementAt(index++);
	    }
	    else if(getReport().isDesignTime() && index == 0) {
	       index++;
	       return "<< Empty Report Bean: " + name + " >>";
	    }
	    else {
	       return null;
	    }
	 }

	 public void reset() {
	    this.index = 0;
	 }

	 int index = 0;
      };
   }

   /**
    * Initialize before print. Data element will call this method to reset
    * the data field index or group object.
    */
   public void resetPrint() {
      super.resetPrint();
      // run the bean scripts again on the next evaluate()
      beanExeced = false;

      loadBean();

      if(bean != null) {
	 bean.reset();
	 setProperties(bean);
      }
   }

   /**
    * Load the bean and print the element onto the page.
    * @param style the page to print onto.
    * @param context the report being printed.
    * @return the result of the composite element print.
    */
   public boolean print(StylePage style, ReportSheet context) {
      loadBean();
      return super.print(style, context);
   }

   /**
    * Evaluate the expressions and all the child painables. Notify the
    * updated painables so they can fire the events for forms.
    * This is called after the Paintable is first created in print method,
    * or when the printing state is restored.
    */
   public void evaluate() {
      // super.evaluate runs on every call; only the bean scripts below are limited to once per
      // print and never at design time.
      loadBean();
      super.evaluate();

      if(beanExeced || getReport().isDesignTime()) {
	 return;
      }

      beanExeced = true;

      if(bean != null) {
	  // onInit runs before onLoad. The child elements are then evaluated again after both scripts.
	  bean.runOnInit();
      }

      if(bean != null) {
	  bean.runOnLoad();
      }

      for(int i = 0; i < elems.size(); i++) {
	 BaseElement elem = (BaseElement) elems.elementAt(i);
	 elem.evaluate();
      }

   }

   /**
    * Set the base report.
    */
   public void setReport(ReportSheet report) {
      super.setReport(report);

      if(bean != null) {
	 bean.setParentScope(this);
      }
   }

   public String getType() {
      return "Bean";
   }

   /**
    * Load the bean for this element. The bean will not be loaded when
    * the Bean name is set. This is because some beans may not be
    * created when this object is created and may be created after
    * the bean name is assigned.
    */
   protected void loadBean() {
      if(bean != null) {
	 return;
      }

      // Every caller (print, evaluate, getComposite, resetPrint) propagates this when no name is
      // set.
      if(name == null) {
	 throw new RuntimeException("Bean name not set: " + getID());
      }

      // load the bean from the library when the first time
      // this object is accessed.
      // we need hold the mgr reference so the lib events can still
      // be received via this reference.
      mgr = LibManager.getManager();
      bean = mgr.getBean(name);

      // The bean stays null, so each later access searches the library again. Meanwhile the
      // element has no children.
      if(bean == null) {
	 ReportLog.print(new StringBuffer(
	    "Warning: Bean not found in library: ")
	    .append(name).toString(), 3);
	 elems = new Vector();
      }
      else {
	 // clone report to make the contents private
	 bean = (BeanSheet) bean.clone();

	 // The copy takes this report's report mode and print mode.
	 if(bean != null) {
	    bean.setReportMode(getReport().getReportMode());
	    bean.setPrintMode(getReport().isPrintMode());
	 }

	 // copy parent scope
	 bean.setParentScope(this);
	 // The parent scope is set before the properties are applied and the elements are collected.
	 setProperties(bean);
	 initElements(true);
      }

      // Removing first keeps repeated loads from registering the same listener twice.
      mgr.removeActionListener(reloadListener);
      mgr.addActionListener(reloadListener);
   }

   /**
    * Initialize the elements of this report.
    */
   private void initElements(boolean dochild) {
      Vector vec = bean.getAllElements();
      this.elems = vec;

      if(dochild) {
	 // prefix the full name of each element with this element's full name
	 for(int i = 0; i < elems.size(); i++) {
	    ReportElement elem = (ReportElement) elems.elementAt(i);
	    // For example, "bean1" and "Text1" become "bean1.Text1". Clones pass false, so they are
	    // not prefixed again.
	    elem.setFullName(getFullName() + "." + elem.getFullName());
	 }
      }
   }

   /**
    * Set bean properties to the current bean.
    */
   private void setProperties(BeanSheet bean) {
      // set the property value to the bean
      Enumeration keys = properties.keys();
      // Relies on keys() and elements() walking the table in the same order, so each value matches
      // its key.
      Enumeration elems = properties.elements();

      while(keys.hasMoreElements()) {
	 String property = (String) keys.nextElement();
	 Object value = elems.nextElement();

	 try {
	    bean.setBeanProperty(property, value);
	 }
	 catch(Exception ex) {
	    ReportLog.print(ex, 4);
	 }
      }
   }

   /**
    * Exceptions from super.finalize are ignored so the listener is still unregistered.
    */
   public void finalize() {
      try {
	 super.finalize();
      }
      catch(Throwable e) {}

      if(mgr != null) {
	 mgr.removeActionListener(reloadListener);
      }
   }

   /**
    * If the bean is loaded and the bean is changed, the bean should
    * be reloaded. If the bean is not loaded, it should be reloaded the
    * next time the bean is read.
    */
   transient ActionListener reloadListener = new ReloadListener(this);

   /**
    * ReloadListener is used to reload the bean when the bean is changed
    * in the library.
    */
   static class ReloadListener implements ActionListener {
      Reference ref;

      public ReloadListener(BeanElementDef elem) {
	 // A weak reference keeps the manager's listener list from holding the element alive. Once the
	 // element is collected, the listener removes itself on the next event.
	 ref = new WeakReference(elem);
      }

      public void actionPerformed(ActionEvent evt) {
	 if(ref.get() == null) {
	    LibManager.getManager().removeActionListener(this);
	    return;
	 }

	 BeanElementDef elem = (BeanElementDef) ref.get();

	 // The action command carries the bean name; a match drops the bean so it reloads lazily.
	 if(evt.getActionCommand().equals(elem.name)) {
	    elem.bean = null;
	 }
      }
   }

   public Object clone() {
      BeanElementDef dup = (BeanElementDef) super.clone();
      dup.reloadListener = new ReloadListener(dup);
      // This copies the table only; the property values are shared with the original.
      dup.properties = (Hashtable) properties.clone();

      if(bean != null) {
	 dup.bean = (BeanSheet) bean.clone();
	 dup.bean.setParentScope(dup);
	 // The copy gets its own bean instance; false leaves the element names unprefixed.
	 dup.initElements(false);

	 if(dup.mgr != null) {
	    dup.mgr.addActionListener(dup.reloadListener);
	 }
      }
      else {
	 dup.bean = null;
	 dup.elems = null;
      }

      // The copy runs the bean scripts again on its first evaluate.
      dup.beanExeced = false;

      return dup;
   }

   public String toString() {
      return getID() + " [" + name + "]";
   }

   /**
    * Name of the bean in library.
    */
   private String name;
   /**
    * Properties of the bean that is used when the bean is loaded.
    */
   private Hashtable properties = new Hashtable();
   /**
    * The loaded bean.
    */
   private transient BeanSheet bean = null;
   /**
    * Collection of top-level elements of the loaded bean.
    */
   private transient Vector elems = null;
   /**
    * Whether the bean scripts have been executed.
    */
   private transient boolean beanExeced = false;
   /**
    * Keep a permanent reference to the LibManager so the lib events
    * can still be received with out the bean.
    */
   private transient LibManager mgr;

}
