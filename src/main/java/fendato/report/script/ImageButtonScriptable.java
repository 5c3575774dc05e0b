package fendato.report.script;

import fendato.report.ImageButtonElement;

/**
 * This class provides the scriptable wrapper to the image button element.
 */
public class ImageButtonScriptable extends FieldScriptable {
   /**
    * Create a image button element wrapper.
    */
   public ImageButtonScriptable() {
      super();

      // Any script value assigned here is converted to a string with the script engine's string
      // conversion.
      addProperty("resource", "getResource", "setResource", String.class,
                  ImageButtonElement.class);
   }

   public String getClassName() {
      return "ImageButtonElement";
   }
}
