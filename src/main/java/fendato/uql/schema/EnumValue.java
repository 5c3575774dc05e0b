package fendato.uql.schema;

/**
 * A value node holding the name of a constant of an enumerated type,
 * such as a public static field of a class.
 */
public class EnumValue extends XValueNode {
   /**
    * Create a value node.
    * @param name node name.
    * @param value the constant name.
    */
   public EnumValue(String name, Object value) {
      // The constant name is held as given, and this class adds no parsing of its own.
      super(name, value);
   }

   /**
    * Get the schema type, XSchema.ENUM.
    */
   public String getType() {
      return XSchema.ENUM;
   }
}
