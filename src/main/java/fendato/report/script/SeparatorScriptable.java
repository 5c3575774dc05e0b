package fendato.report.script;

import fendato.report.SeparatorElement;

/**
 * This class provides the scriptable wrapper to the separator element.
 */
public class SeparatorScriptable extends ElementScriptable {
   /**
    * Create a separator element wrapper.
    */
   public SeparatorScriptable() {
      super();

      // Both are int properties read and written through SeparatorElement.
      addProperty("style", "getStyle", "setStyle", int.class,
                  SeparatorElement.class);
      addProperty("separatorAdvance", "getSeparatorAdvance",
                  "setSeparatorAdvance", int.class, SeparatorElement.class);
   }

   public String getClassName() {
      return "SeparatorElement";
   }
}
