package fendato.uql.schema;

/**
 * The type of nodes holding a date and time.
 */
public class TimeInstantType extends XTypeNode {
   /**
    * Create a date and time type.
    * @param name name of the described node.
    */
   public TimeInstantType(String name) {
      super(name, XSchema.TIME_INSTANT);
   }
}
