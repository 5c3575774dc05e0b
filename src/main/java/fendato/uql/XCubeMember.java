package fendato.uql;

/**
 * A member of a cube: a measure, or a level of a dimension.
 */
public interface XCubeMember {
   /**
    * Get the member name.
    */
   public String getName();

   /**
    * Get the data type of the member values, an XSchema type code.
    */
   public String getType();
}
