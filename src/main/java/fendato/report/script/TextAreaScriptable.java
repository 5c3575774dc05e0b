package fendato.report.script;

import fendato.report.TextAreaElement;

/**
 * This class provides the scriptable wrapper to the text area element.
 */
public class TextAreaScriptable extends FieldScriptable {
   /**
    * Create a text area element wrapper.
    */
   public TextAreaScriptable() {
      super();

      // These add text, cols and rows to the properties FieldScriptable registers, each mapped to
      // the TextAreaElement method of that name.
      addProperty("text", "getText", "setText", String.class,
                  TextAreaElement.class);
      addProperty("cols", "getCols", "setCols", int.class,
                  TextAreaElement.class);
      addProperty("rows", "getRows", "setRows", int.class,
                  TextAreaElement.class);
   }

   public String getClassName() {
      return "TextAreaElement";
   }
}
