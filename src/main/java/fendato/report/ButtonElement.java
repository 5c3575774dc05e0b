package fendato.report;

/**
 * A button on a form. Clicking the button submits the form.
 */
public interface ButtonElement extends FieldElement {
   /**
    * Get the button label.
    */
   public String getText();

   /**
    * Set the button label.
    */
   public void setText(String text);
}
