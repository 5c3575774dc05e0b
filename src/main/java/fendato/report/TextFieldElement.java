package fendato.report;

/**
 * A single line text input field on a form.
 */
public interface TextFieldElement extends FieldElement {
   /**
    * Get the text of the field.
    */
   public String getText();

   /**
    * Set the text of the field.
    */
   public void setText(String text);

   /**
    * Get the number of columns of the field.
    */
   public int getCols();

   /**
    * Set the number of columns of the field.
    */
   public void setCols(int cols);
}
