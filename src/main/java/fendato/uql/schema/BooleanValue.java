package fendato.uql.schema;

import java.text.ParseException;

/**
 * A value node holding a Boolean.
 */
public class BooleanValue extends XValueNode {
   /**
    * Create a value node.
    * @param name node name.
    * @param value the value, a Boolean.
    */
   public BooleanValue(String name, Object value) {
      super(name, value);
   }

   /**
    * Get the schema type, XSchema.BOOLEAN.
    */
   public String getType() {
      return XSchema.BOOLEAN;
   }

   /**
    * Set the value from its text: "true" in any case gives true, any other
    * text false.
    */
   public void parse(String text) throws ParseException {
      // Boolean.valueOf never fails, so this never throws ParseException. Blanks around the text
      // are dropped first, so " TRUE " gives true.
      setValue(Boolean.valueOf(text.trim()));
   }
}
