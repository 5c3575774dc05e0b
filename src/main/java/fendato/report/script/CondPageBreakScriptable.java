package fendato.report.script;

import fendato.report.CondPageBreakElement;

/**
 * This class provides the scriptable wrapper to the conditional page
 * break element.
 */
public class CondPageBreakScriptable extends ElementScriptable {
   /**
    * Create a conditional page break element wrapper.
    */
   public CondPageBreakScriptable() {
      super();

      // The value is converted to a double; null, or a value that converts to NaN, such as a
      // non-numeric string, becomes 0.
      addProperty("condHeight", "getCondHeight", "setCondHeight", double.class,
                  CondPageBreakElement.class);
   }

   public String getClassName() {
      return "CondPageBreakElement";
   }
}
