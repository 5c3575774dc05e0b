package fendato.report;

/**
 * A newline element ends the current line and moves the printing down by
 * a number of lines.
 */
public interface NewlineElement extends ReportElement {
   /**
    * Get the number of lines.
    */
   public int getCount();

   /**
    * Set the number of lines.
    */
   public void setCount(int count);

   /**
    * Check if this is a line break. A line break ends the line without
    * starting a new paragraph.
    */
   public boolean isBreak();

   /**
    * Set the line break flag.
    */
   public void setBreak(boolean linefeed);
}
