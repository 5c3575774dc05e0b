package fendato.report;

/**
 * A list on a form, allowing more than one item to be selected.
 */
public interface ListElement extends FieldElement {
   /**
    * Get the list of choices.
    */
   public Object[] getChoices();

   /**
    * Set the list of choices.
    */
   public void setChoices(Object[] choices);

   /**
    * Get the values of the choices.
    */
   public Object[] getValues();

   /**
    * Set the values of the choices. A choice without a value submits the
    * choice itself.
    */
   public void setValues(Object[] values);

   /**
    * Get the selected items.
    */
   public Object[] getSelectedItems();

   /**
    * Set the selected items.
    */
   public void setSelectedItems(Object[] items);
}
