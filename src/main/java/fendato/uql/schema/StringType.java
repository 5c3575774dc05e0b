package fendato.uql.schema;

/**
 * The type of nodes holding a string.
 */
public class StringType extends XTypeNode {
   /**
    * Create an unnamed string type.
    */
   public StringType() {
      // The name is left null; XSchema sets it afterwards with setName.
      this(null);
   }

   /**
    * Create a string type.
    * @param name name of the described node.
    */
   public StringType(String name) {
      super(name, XSchema.STRING);
   }
}
