package fendato.report;

/**
 * This element defines a design element that is capable of choice
 * selection at runtime of the report document.
 */
public interface ChoiceElement extends FieldElement {
   /**
    * Get the list of choices for this element.
    * @return object array list of choice objects.
    */
   public Object[] getChoices();

   /**
    * Set the choices for this choice element.
    * @param choices object array list of choices.
    */
   public void setChoices(Object[] choices);

   /**
    * Specify the values of the choices.
    */
   public void setValues(Object[] values);

   /**
    * Get the list of the values of choices.
    * @return list of values of choices.
    */
   public Object[] getValues();

   /**
    * Get the selected item from this choice list.
    * @return the object selected from this choice list.
    */
   public Object getSelectedItem();

   /**
    * Set the selected value in this choice list.
    * @param selectedItem the item to be set selected.
    */
   public void setSelectedItem(Object selectedItem);
}
