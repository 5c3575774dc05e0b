package fendato.uql.schema;

import java.text.ParseException;

/**
 * A value node holding a Long.
 */
public class LongValue extends XValueNode {
   /**
    * Create a value node.
    * @param name node name.
    * @param value the value, a Long.
    */
   public LongValue(String name, Object value) {
      super(name, value);
   }

   /**
    * Get the schema type, XSchema.LONG.
    */
   public String getType() {
      return XSchema.LONG;
   }

   /**
    * Set the value from its text. An empty text gives 0.
    */
   public void parse(String text) throws ParseException {
      text = text.trim();

      try {
         // Long.valueOf takes no "L" suffix, so "5L" is a ParseException, while an empty or blank
         // text gives 0.
         setValue(text.length() == 0 ? Long.valueOf(0) : Long.valueOf(text));
      }
      catch(NumberFormatException ex) {
         throw new ParseException("Not a long: " + text, 0);
      }
   }
}
