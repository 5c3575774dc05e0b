package fendato.report;

/**
 * A form element prints a form: a label and a field on each row. The form
 * data is supplied by a TableLens whose columns are the fields.
 */
public interface FormElement extends TableElement {
   /**
    * Get the form lens.
    */
   public TableLens getForm();

   /**
    * Set the form lens.
    */
   public void setForm(TableLens form);
}
