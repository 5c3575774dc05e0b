package fendato.uql.schema;

import java.text.ParseException;

/**
 * A value node holding a Byte.
 */
public class ByteValue extends XValueNode {
   /**
    * Create a value node.
    * @param name node name.
    * @param value the value, a Byte.
    */
   public ByteValue(String name, Object value) {
      super(name, value);
   }

   /**
    * Get the schema type, XSchema.BYTE.
    */
   public String getType() {
      return XSchema.BYTE;
   }

   /**
    * Set the value from its text. An empty text gives 0.
    */
   public void parse(String text) throws ParseException {
      text = text.trim();

      try {
         // Byte.valueOf rejects numbers outside -128 to 127, so "200" becomes a ParseException and
         // does not wrap. A plus sign as in "+5" is accepted.
         setValue(text.length() == 0 ? Byte.valueOf((byte) 0) : Byte.valueOf(text));
      }
      catch(NumberFormatException ex) {
         throw new ParseException("Not a byte: " + text, 0);
      }
   }
}
