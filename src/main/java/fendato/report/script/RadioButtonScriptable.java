package fendato.report.script;

import fendato.report.RadioButtonElement;

/**
 * This class provides the scriptable wrapper to the radio button element.
 */
public class RadioButtonScriptable extends CheckBoxScriptable {
   /**
    * Create a radio button element wrapper.
    */
   public RadioButtonScriptable() {
      super();

      // Adds group, a String read and written through RadioButtonElement, to the check box
      // properties.
      addProperty("group", "getGroup", "setGroup", String.class,
                  RadioButtonElement.class);
   }

   public String getClassName() {
      return "RadioButtonElement";
   }
}
