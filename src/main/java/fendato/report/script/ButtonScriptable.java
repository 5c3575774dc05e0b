package fendato.report.script;

import fendato.report.ButtonElement;

/**
 * This class provides the scriptable wrapper to the button element.
 */
public class ButtonScriptable extends FieldScriptable {
   /**
    * Create a button element wrapper.
    */
   public ButtonScriptable() {
      super();

      // text is added to the properties FieldScriptable gives a field. It is read and written on
      // the ButtonElement.
      addProperty("text", "getText", "setText", String.class,
                  ButtonElement.class);
   }

   public String getClassName() {
      return "ButtonElement";
   }
}
