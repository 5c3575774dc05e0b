package fendato.report.design.binding;

import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.binding.ColumnInfo;

/**
 * The abstract pane that accepts a BindingAttr as the data model.
 */
abstract class BindingAttrPane extends BindingPane {
   /**
    * Create a binding attr pane.
    */
   protected BindingAttrPane() {
      super();
   }

   /**
    * Give the specified pane the same pane holder as this pane.
    */
   protected void setBindingPaneHolder(BindingPane p) {
      p.setBindingPaneHolder(holder);
   }

   /**
    * Get the binding data model.
    */
   protected BindingAttr getBindingAttr() {
      // Returns null when no holder is set; the cast assumes model index 2 of the holder is a
      // BindingAttr.
      return (holder == null) ? null : (BindingAttr)
         holder.getBindingModel(2);
   }

   /**
    * Return true if the column list is blank.
    */
   public boolean isColumnBlank() {
      // A null column list is not reported as blank; only an existing empty list is.
      return columns != null && columns.isEmpty();
   }

   // available columns
   protected ColumnInfo columns = new ColumnInfo();
}
