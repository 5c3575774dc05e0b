package fendato.uql.schema;

import java.text.ParseException;

/**
 * A value node holding a Short.
 */
public class ShortValue extends XValueNode {
   /**
    * Create a value node.
    * @param name node name.
    * @param value the value, a Short.
    */
   public ShortValue(String name, Object value) {
      super(name, value);
   }

   /**
    * Get the schema type, XSchema.SHORT.
    */
   public String getType() {
      return XSchema.SHORT;
   }

   /**
    * Set the value from its text. An empty text gives 0.
    */
   public void parse(String text) throws ParseException {
      text = text.trim();

      try {
         // Short.valueOf rejects numbers outside -32768 to 32767, so "40000" becomes a
         // ParseException and does not wrap to a negative value.
         setValue(text.length() == 0 ? Short.valueOf((short) 0) : Short.valueOf(text));
      }
      catch(NumberFormatException ex) {
         throw new ParseException("Not a short: " + text, 0);
      }
   }
}
