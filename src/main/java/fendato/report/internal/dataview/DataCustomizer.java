package fendato.report.internal.dataview;

import fendato.report.internal.XMLSerializable;
import fendato.report.internal.binding.BindingAttr;

/**
 * DataCustomizer, create binding attribute.
 */
public interface DataCustomizer extends XMLSerializable {
   /**
    * Create binding attribute
    */
   public BindingAttr createBindingAttr(DataView view, Class columnClass, int flag);
}
