package fendato.report;

/**
 * A multi-line text input area on a form.
 */
public interface TextAreaElement extends FieldElement {
   /**
    * Get the text of the area.
    */
   public String getText();

   /**
    * Set the text of the area.
    */
   public void setText(String text);

   /**
    * Get the number of columns.
    */
   public int getCols();

   /**
    * Set the number of columns.
    */
   public void setCols(int cols);

   /**
    * Get the number of rows.
    */
   public int getRows();

   /**
    * Set the number of rows.
    */
   public void setRows(int rows);
}
