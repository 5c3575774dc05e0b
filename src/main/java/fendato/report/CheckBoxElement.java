package fendato.report;

/**
 * A check box on a form.
 */
public interface CheckBoxElement extends FieldElement {
   /**
    * Get the label of the check box.
    */
   public String getText();

   /**
    * Set the label of the check box.
    */
   public void setText(String text);

   /**
    * Check if the box is checked.
    */
   public boolean isSelected();

   /**
    * Set the checked state.
    */
   public void setSelected(boolean selected);
}
