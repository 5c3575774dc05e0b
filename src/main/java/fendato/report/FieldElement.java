package fendato.report;

import java.util.Enumeration;

/**
 * A field element is a form control on a report: a button, a text field,
 * a check box, a choice etc. Its value is submitted with the form it
 * belongs to.
 */
public interface FieldElement extends PainterElement {
   /**
    * Get the name of this component.
    */
   public String getName();

   /**
    * Set the name of this component.
    */
   public void setName(String name);

   /**
    * Get the name of the form this component belongs.
    */
   public String getForm();

   /**
    * Set the name of the form this component belongs.
    */
   public void setForm(String form);

   /**
    * Check if submitting a form when the value is changed.
    */
   public boolean isSubmitOnChange();

   /**
    * Set the flag to indicate submitting a form when the value is changed.
    */
   public void setSubmitOnChange(boolean submit);

   /**
    * Check whether this field is enabled.
    */
   public boolean isEnabled();

   /**
    * Set the field enabled.
    */
   public void setEnabled(boolean enabled);

   /**
    * Set the callback script to be evaluated when the form is submitted.
    */
   public void setOnSubmit(String script);

   /**
    * Get the callback script evaluated when the form is submitted.
    */
   public String getOnSubmit();

   /**
    * Set the hidden field to be included in the form.
    */
   public void setHiddenField(String key, Object value);

   /**
    * Get a hidden field.
    */
   public Object getHiddenField(String key);

   /**
    * Remove a hidden field.
    */
   public void removeHiddenField(String key);

   /**
    * Get all the hidden field names.
    */
   public Enumeration getHiddenFieldNames();
}
