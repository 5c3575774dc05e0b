package fendato.uql;

import java.io.PrintWriter;

/**
 * An item of a condition list: a condition or a junction. The level of an
 * item gives its depth in the condition tree; items of a higher level
 * bind tighter, like parentheses.
 *
 * @see ConditionList
 */
public interface HierarchyItem {
   /**
    * Get the level of the item, 0 is the top level.
    */
   public int getLevel();

   /**
    * Set the level of the item.
    */
   public void setLevel(int level);

   /**
    * Write the item in XML.
    */
   public void writeXML(PrintWriter writer);

   /**
    * Make a copy of the item.
    */
   public Object clone();
}
