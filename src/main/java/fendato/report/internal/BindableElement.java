package fendato.report.internal;

import fendato.report.ReportElement;
import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.binding.SourceAttr;

/**
 * This interface encapsulates report elements which may have binding
 * information associated with them.
 *
 */

public interface BindableElement extends ReportElement {
   /**
    * True if no source information is available for this element.
    * Use this condition to determine whether the source is actually
    * blank as opposed to a real name which happens to blank.
    */
   public boolean isSourceBlank();

   /**
    * Returns the source attribute of this element.
    */
   public SourceAttr getSourceAttr();

   /**
    * Sets the binding attribute for this element.
    */
   public void setBindingAttr(BindingAttr attr);

   /**
    * Returns the binding attribute, null if none has been specified.
    */
   public BindingAttr getBindingAttr();
}
