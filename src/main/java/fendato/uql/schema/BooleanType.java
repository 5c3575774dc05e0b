package fendato.uql.schema;

/**
 * The type of nodes holding a boolean.
 */
public class BooleanType extends XTypeNode {
   /**
    * Create a boolean type.
    * @param name name of the described node.
    */
   public BooleanType(String name) {
      // Only the node name varies; the type code is always XSchema.BOOLEAN.
      super(name, XSchema.BOOLEAN);
   }
}
