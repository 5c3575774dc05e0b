/*
 * Exposes a text element to scripts, registering its text, justify, textAdvance and orphanControl
 * properties with their getter and setter names, value types and TextElement as the declaring
 * class.
 */
package fendato.report.script;

import fendato.report.TextElement;

/**
 * This class provides the scriptable wrapper to the text element.
 */
public class TextScriptable extends ElementScriptable {
   /**
    * Create a text wrapper.
    */
   public TextScriptable() {
      super();

      addProperty("text", "getText", "setText", String.class,
                  TextElement.class);
      addProperty("justify", "isJustify", "setJustify", boolean.class,
                  TextElement.class);
      addProperty("textAdvance", "getTextAdvance", "setTextAdvance",
                  int.class, TextElement.class);
      addProperty("orphanControl", "isOrphanControl", "setOrphanControl",
                  boolean.class, TextElement.class);
   }

   public String getClassName() {
      // Rhino reports this name as the class of the object to scripts.
      return "TextElement";
   }
}
