/*
 * Holds a grand-total flag, true by default, which clear resets, writeAttributes emits as an XML
 * attribute and parseAttributes reads back.
 */
package fendato.report.internal.binding;

import fendato.report.ReportLog;
import fendato.util.Tool;

import java.io.PrintWriter;

import org.w3c.dom.Element;

public class SectionOption extends BindingOption {
   /**
    * Set if grand total should be displayed.
    */
   public void setGrandTotal(boolean grandTotal) {
      this.grandTotal = grandTotal;
   }

   /**
    * Check if grand total is displayed.
    */
   public boolean isGrandTotal() {
      return grandTotal;
   }

   public void clear() {
      super.clear();

      grandTotal = true;
   }

   public Object clone() {
      try {
         // A shallow copy is enough because the only added state is a primitive boolean.
         SectionOption opt = (SectionOption) super.clone();
         return opt;
      }
      catch(Exception ex) {
         // On failure it logs and returns null, so callers must handle a null copy.
         ReportLog.print(ex, 4);
         return null;
      }
   }

   protected void writeAttributes(PrintWriter writer) {
      writer.print("grandTotal=\"" + grandTotal + "\" ");
   }

   protected void parseAttributes(Element elem, String version,
      int rversion) throws Exception
   {
      String value = Tool.getAttribute(elem, "grandTotal");
      // A missing attribute or any value other than exactly "true" gives false, not the default
      // true.
      grandTotal = value != null && value.equals("true");
   }

   private boolean grandTotal = true;
}
