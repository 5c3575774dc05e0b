package fendato.report.lens;

import fendato.report.TextLens;

import java.io.Serializable;

/**
 * DefaultTextLens holds a fixed text.
 */
public class DefaultTextLens implements TextLens, Serializable {
   /**
    * Create a text lens with no text.
    */
   public DefaultTextLens() {
   }

   /**
    * Create a text lens.
    * @param text the text.
    */
   public DefaultTextLens(String text) {
      this.text = text;
   }

   /**
    * Set the text.
    */
   public void setText(String text) {
      this.text = text;
   }

   /**
    * Get the text.
    */
   public String getText() {
      return text;
   }

   public String toString() {
      // Null text shows as an empty string, never as "null".
      return (text == null) ? "" : text;
   }

   private String text;
}
