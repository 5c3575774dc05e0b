/*
 * Exposes a text box element to scripts: the constructor registers, through addProperty, each
 * script property name with its getter and setter names, its value type and TextBoxElement as the
 * class declaring them.
 */
package fendato.report.script;

import fendato.report.TextBoxElement;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;

/**
 * This class provides the scriptable wrapper to the text box element.
 */
public class TextBoxScriptable extends PainterScriptable {
   /**
    * Create a text box wrapper.
    */
   public TextBoxScriptable() {
      super();

      addProperty("text", "getText", "setText", String.class,
                  TextBoxElement.class);
      addProperty("border", "getBorder", "setBorder", int.class,
                  TextBoxElement.class);
      // Two border forms sit side by side: border takes one int, while borders takes an Insets
      // with a value for each side.
      addProperty("borders", "getBorders", "setBorders", Insets.class,
                  TextBoxElement.class);
      addProperty("borderColor", "getBorderColor", "setBorderColor",
                  Color.class, TextBoxElement.class);
      addProperty("shape", "getShape", "setShape", int.class,
                  TextBoxElement.class);
      addProperty("cornerSize", "getCornerSize", "setCornerSize",
                  Dimension.class, TextBoxElement.class);
      addProperty("padding", "getPadding", "setPadding", Insets.class,
                  TextBoxElement.class);
      addProperty("textAlignment", "getTextAlignment", "setTextAlignment",
                  int.class, TextBoxElement.class);
      // The boolean properties justify and shadow name is-prefixed getters rather than
      // get-prefixed ones.
      addProperty("justify", "isJustify", "setJustify", boolean.class,
                  TextBoxElement.class);
      addProperty("shadow", "isShadow", "setShadow", boolean.class,
                  TextBoxElement.class);
   }

   public String getClassName() {
      // Rhino reports this name as the class of the object to scripts.
      return "TextBoxElement";
   }
}
