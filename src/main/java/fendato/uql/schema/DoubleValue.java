package fendato.uql.schema;

import java.text.ParseException;

/**
 * A value node holding a Double.
 */
public class DoubleValue extends XValueNode {
   /**
    * Create a value node.
    * @param name node name.
    * @param value the value, a Double.
    */
   public DoubleValue(String name, Object value) {
      super(name, value);
   }

   /**
    * Get the schema type, XSchema.DOUBLE.
    */
   public String getType() {
      return XSchema.DOUBLE;
   }

   /**
    * Set the value from its text. An empty text gives 0.
    */
   public void parse(String text) throws ParseException {
      text = text.trim();

      try {
         // Double.valueOf also accepts "1e3", "NaN" and "Infinity". Double.valueOf(0) widens the
         // int, so an empty text stores 0.0.
         setValue(text.length() == 0 ? Double.valueOf(0) : Double.valueOf(text));
      }
      catch(NumberFormatException ex) {
         throw new ParseException("Not a double: " + text, 0);
      }
   }
}
