package fendato.report;

/**
 * HeadingFormat formats the number of a heading at one level, e.g. 1.2.3
 * or I.II.
 */
public interface HeadingFormat {
   /**
    * Get the separator placed between the number of this level and the
    * number of the next level.
    */
   public String getSeparator();

   /**
    * Format the count of this level.
    */
   public String format(int count);

   /**
    * Get the prefix placed before the number of this level.
    */
   public String getPrefix();
}
