package fendato.uql.schema;

/**
 * A value node holding a String.
 */
public class StringValue extends XValueNode {
   /**
    * Create an unnamed string node.
    */
   public StringValue() {
      super();
   }

   /**
    * Create a value node.
    * @param name node name.
    * @param value the value; any object is held as its text, and null
    * gives an empty string.
    */
   public StringValue(String name, Object value) {
      // The value is converted here, so this constructor never stores null or an object that is
      // not a String. For example, Integer 7 is held as "7".
      super(name, value == null ? "" : value.toString());
   }

   /**
    * Get the schema type, XSchema.STRING.
    */
   public String getType() {
      return XSchema.STRING;
   }
}
