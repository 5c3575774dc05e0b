package fendato.uql.schema;

import java.text.ParseException;

/**
 * A value node holding a Character.
 */
public class CharacterValue extends XValueNode {
   /**
    * Create a value node.
    * @param name node name.
    * @param value the value, a Character.
    */
   public CharacterValue(String name, Object value) {
      super(name, value);
   }

   /**
    * Get the schema type, XSchema.CHAR.
    */
   public String getType() {
      return XSchema.CHAR;
   }

   /**
    * Set the value from its text, which must be one character.
    */
   public void parse(String text) throws ParseException {
      // The text is not trimmed, so a single blank is a valid character, while " a" and an empty
      // text are rejected.
      if(text.length() != 1) {
         throw new ParseException("Not a character: " + text, 0);
      }

      setValue(Character.valueOf(text.charAt(0)));
   }
}
