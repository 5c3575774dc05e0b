package fendato.uql.schema;

import java.text.ParseException;

/**
 * A value node holding an Integer.
 */
public class IntegerValue extends XValueNode {
   /**
    * Create a value node.
    * @param name node name.
    * @param value the value, an Integer.
    */
   public IntegerValue(String name, Object value) {
      super(name, value);
   }

   /**
    * Get the schema type, XSchema.INTEGER.
    */
   public String getType() {
      return XSchema.INTEGER;
   }

   /**
    * Set the value from its text. An empty text gives 0.
    */
   public void parse(String text) throws ParseException {
      text = text.trim();

      try {
         // Text outside the int range, such as "3000000000", fails Integer.valueOf and becomes a
         // ParseException. A decimal such as "1.5" fails the same way.
         setValue(text.length() == 0 ? Integer.valueOf(0) : Integer.valueOf(text));
      }
      catch(NumberFormatException ex) {
         throw new ParseException("Not an integer: " + text, 0);
      }
   }
}
