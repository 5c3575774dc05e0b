package fendato.report.internal;

import java.io.Serializable;

/**
 * TableAttr holds the attributes set on one row or column of a table,
 * by its header name. A null value means the table default is used.
 */
public class TableAttr implements Cloneable, Serializable {
   /**
    * Clone this attribute.
    */
   public Object clone() {
      // This never fails, since the class is Cloneable. The copy is shallow, but every field is a
      // primitive, a String or an immutable wrapper, so the two copies share nothing that can
      // change.
      try {
         return super.clone();
      }
      catch(CloneNotSupportedException ex) {
         return null;
      }
   }

   /**
    * Alignment of the cells, null for the default.
    */
   public Integer alignment = null;
   /**
    * Format name, null for no format.
    */
   public String format = null;
   /**
    * Format pattern of the format.
    */
   public String format_spec = null;
   /**
    * Line wrap flag, null for the default.
    */
   public Boolean linewrap = null;
   /**
    * Presenter name, null for no presenter.
    */
   public String presenter = null;
   /**
    * True to hide zero values.
    */
   public boolean suppressIfZero = false;
   /**
    * True to hide values equal to the one above.
    */
   public boolean suppressIfDuplicate = false;
}
