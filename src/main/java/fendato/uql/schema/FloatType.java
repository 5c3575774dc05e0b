package fendato.uql.schema;

/**
 * The type of nodes holding a float.
 */
public class FloatType extends XTypeNode {
   /**
    * Create a float type.
    * @param name name of the described node.
    */
   public FloatType(String name) {
      // Only the node name varies; the type code is always XSchema.FLOAT.
      super(name, XSchema.FLOAT);
   }
}
