package fendato.report;

/**
 * A button painted with an image. Clicking the button submits the form.
 */
public interface ImageButtonElement extends FieldElement {
   /**
    * Get the image resource (a resource path or a file) of the button.
    */
   public String getResource();

   /**
    * Set the image resource of the button.
    */
   public void setResource(String resource);
}
