package fendato.uql;

/**
 * A dimension of a cube: an ordered list of levels, from the top level
 * (index 0) down to the most detailed level.
 */
public interface XDimension {
   /**
    * Get the dimension name.
    */
   public String getName();

   /**
    * Get the number of levels.
    */
   public int getLevelCount();

   /**
    * Get the level at the index, 0 is the top level.
    */
   public XCubeMember getLevelAt(int idx);

   /**
    * Get the index of a level.
    * @param level the level name.
    * @return the index, or -1 if the dimension has no such level.
    */
   public int getScope(String level);
}
