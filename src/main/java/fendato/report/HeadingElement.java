package fendato.report;

/**
 * A heading is a text element with a level. Headings are numbered and
 * collected into the table of contents.
 */
public interface HeadingElement extends TextElement {
   /**
    * Get the heading level, 0 for the top level.
    */
   public int getLevel();

   /**
    * Set the heading level.
    */
   public void setLevel(int level);

   /**
    * Check if the heading number is printed before the heading text.
    */
   public boolean isShowNumber();

   /**
    * Set whether the heading number is printed before the heading text.
    */
   public void setShowNumber(boolean show);
}
