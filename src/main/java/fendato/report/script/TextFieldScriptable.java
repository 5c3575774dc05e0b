package fendato.report.script;

import fendato.report.TextFieldElement;

/**
 * This class provides the scriptable wrapper to the text field element.
 */
public class TextFieldScriptable extends FieldScriptable {
   /**
    * Create a text field element wrapper.
    */
   public TextFieldScriptable() {
      super();

      // These add text and cols to the FieldScriptable properties. Unlike the text area, a text
      // field has no rows property.
      addProperty("text", "getText", "setText", String.class,
                  TextFieldElement.class);
      addProperty("cols", "getCols", "setCols", int.class,
                  TextFieldElement.class);
   }

   public String getClassName() {
      return "TextFieldElement";
   }
}
