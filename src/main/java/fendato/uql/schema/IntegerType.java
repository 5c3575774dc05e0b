package fendato.uql.schema;

/**
 * The type of nodes holding an integer.
 */
public class IntegerType extends XTypeNode {
   /**
    * Create an integer type.
    * @param name name of the described node.
    */
   public IntegerType(String name) {
      // Only the node name varies; the type code is always XSchema.INTEGER.
      super(name, XSchema.INTEGER);
   }
}
