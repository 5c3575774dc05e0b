package fendato.uql.schema;

/**
 * The type of nodes holding a time of day.
 */
public class TimeType extends XTypeNode {
   /**
    * Create a time of day type.
    * @param name name of the described node.
    */
   public TimeType(String name) {
      super(name, XSchema.TIME);
   }
}
