package fendato.uql.schema;

import java.text.ParseException;

/**
 * A value node holding a Float.
 */
public class FloatValue extends XValueNode {
   /**
    * Create a value node.
    * @param name node name.
    * @param value the value, a Float.
    */
   public FloatValue(String name, Object value) {
      super(name, value);
   }

   /**
    * Get the schema type, XSchema.FLOAT.
    */
   public String getType() {
      return XSchema.FLOAT;
   }

   /**
    * Set the value from its text. An empty text gives 0.
    */
   public void parse(String text) throws ParseException {
      text = text.trim();

      try {
         // Float.valueOf rounds text beyond the float range instead of rejecting it, so "1e40"
         // stores Infinity and no ParseException is thrown.
         setValue(text.length() == 0 ? Float.valueOf(0) : Float.valueOf(text));
      }
      catch(NumberFormatException ex) {
         throw new ParseException("Not a float: " + text, 0);
      }
   }
}
