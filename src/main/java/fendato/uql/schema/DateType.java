package fendato.uql.schema;

/**
 * The type of nodes holding a date.
 */
public class DateType extends XTypeNode {
   /**
    * Create a date type.
    * @param name name of the described node.
    */
   public DateType(String name) {
      // Only the node name varies; the type code is always XSchema.DATE.
      super(name, XSchema.DATE);
   }
}
