package fendato.report.internal;

import fendato.report.internal.dataview.DataViewAttr;

/**
 * A Groupable element is a bindable element whose data can be grouped and
 * summarized. Its binding may come from a data view instead of a binding
 * attribute.
 */
public interface Groupable extends BindableElement {
   /**
    * Get the data view attribute, null if the element is not bound to a
    * data view.
    */
   public DataViewAttr getDataViewAttr();

   /**
    * Set the data view attribute.
    */
   public void setDataViewAttr(DataViewAttr attr);

   /**
    * Check if adhoc query is enabled on this element.
    */
   public boolean isAdhocEnabled();

   /**
    * Enable or disable adhoc query on this element.
    */
   public void setAdhocEnabled(boolean adhoc);
}
