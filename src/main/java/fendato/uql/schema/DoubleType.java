package fendato.uql.schema;

/**
 * The type of nodes holding a double.
 */
public class DoubleType extends XTypeNode {
   /**
    * Create a double type.
    * @param name name of the described node.
    */
   public DoubleType(String name) {
      // Only the node name varies; the type code is always XSchema.DOUBLE.
      super(name, XSchema.DOUBLE);
   }
}
