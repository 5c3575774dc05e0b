package fendato.uql.schema;

/**
 * The type of nodes holding a long integer.
 */
public class LongType extends XTypeNode {
   /**
    * Create a long integer type.
    * @param name name of the described node.
    */
   public LongType(String name) {
      // Only the node name varies; the type code is always XSchema.LONG.
      super(name, XSchema.LONG);
   }
}
