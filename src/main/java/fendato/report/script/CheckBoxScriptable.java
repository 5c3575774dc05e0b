package fendato.report.script;

import fendato.report.CheckBoxElement;

/**
 * This class provides the scriptable wrapper to the check box element.
 */
public class CheckBoxScriptable extends FieldScriptable {
   /**
    * Create a check box element wrapper.
    */
   public CheckBoxScriptable() {
      super();

      // text and selected are added to the properties FieldScriptable gives a field.
      addProperty("text", "getText", "setText", String.class,
                  CheckBoxElement.class);
      // selected is read with isSelected and converted as a boolean.
      addProperty("selected", "isSelected", "setSelected", boolean.class,
                  CheckBoxElement.class);
   }

   public String getClassName() {
      return "CheckBoxElement";
   }
}
