package fendato.report.internal;

import fendato.report.FormElement;
import fendato.report.ReportSheet;
import fendato.report.TableLens;
import fendato.report.lens.AttributeFormLens;
import fendato.report.lens.DefaultFormLens;

/**
 * A form element prints a form: labels and their fields, a number of
 * fields on each row. The form is a table (an AttributeFormLens) over the
 * form data; the attributes of the labels and fields are set on it.
 */
public class FormElementDef extends TableElementDef implements FormElement {
   /**
    * Create a form that belongs to no report.
    */
   public FormElementDef() {
   }

   /**
    * Create an empty form.
    * @param report the report.
    */
   public FormElementDef(ReportSheet report) {
      // An empty form still goes through the two-argument constructor, so its DefaultFormLens is
      // wrapped in an AttributeFormLens like any other form data.
      this(report, new DefaultFormLens());
   }

   /**
    * Create a form of the form data.
    * @param report the report.
    * @param form the form data.
    */
   public FormElementDef(ReportSheet report, TableLens form) {
      // Every form element's table is an AttributeFormLens, which is what lets setForm cast
      // getTable() to it.
      super(report, new AttributeFormLens(form));
   }

   /**
    * Get the form lens, the AttributeFormLens the form is printed with.
    */
   public TableLens getForm() {
      return getTable();
   }

   /**
    * Set the form data. The attributes of the form are kept.
    */
   public void setForm(TableLens form) {
      ((AttributeFormLens) getTable()).setTable(form);
      // The lens object stays the same, so the label and field attributes set on it are kept. It
      // is passed to setTable again after its data changed.
      setTable(getTable());
   }

   /**
    * Get the element type.
    */
   public String getType() {
      return "Form";
   }
}
