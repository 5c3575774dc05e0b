package fendato.report;

import java.util.Date;

/**
 * A date input field on a form.
 */
public interface DateComboElement extends FieldElement {
   /**
    * Get the date of the field.
    */
   public Date getDate();

   /**
    * Set the date of the field.
    */
   public void setDate(Date date);
}
