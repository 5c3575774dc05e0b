package fendato.report.internal;

import fendato.report.DateComboElement;
import fendato.report.Painter;
import fendato.report.ReportSheet;

import java.util.Date;

/**
 * A date input field on a form.
 */
public class DateComboElementDef extends FieldElementDef
   implements DateComboElement
{
   /**
    * Create a date field that belongs to no report.
    */
   public DateComboElementDef() {
   }

   /**
    * Create a date field.
    * @param report the report.
    * @param form the form the field belongs to.
    * @param name the name of the field.
    * @param date the date.
    */
   public DateComboElementDef(ReportSheet report, String form, String name,
                              Date date) {
      super(report, form, name, 0, 0);
      // The painter must already be set here by createPainter; the field has no initializer, so a
      // value assigned during the super constructor is kept.
      painter.setDate(date);
   }

   protected FieldPainter createPainter() {
      return painter = new DateComboPainter(this);
   }

   /**
    * Get the date of the field.
    */
   public Date getDate() {
      return painter.getDate();
   }

   /**
    * Set the date of the field.
    */
   public void setDate(Date date) {
      painter.setDate(date);
   }

   /**
    * Set the painter, a DateComboPainter.
    */
   public void setPainter(Painter painter) {
      super.setPainter(painter);
      // Any painter other than a DateComboPainter throws ClassCastException here.
      this.painter = (DateComboPainter) painter;
   }

   /**
    * Get the element type.
    */
   public String getType() {
      return "DateCombo";
   }

   /**
    * Create a copy of the field with a painter of its own.
    */
   public Object clone() {
      DateComboElementDef field = (DateComboElementDef) super.clone();
      // The copy gets its own painter bound to it, so setting the date of one field leaves the
      // other unchanged.
      DateComboPainter cloned = (DateComboPainter) painter.clone();

      cloned.setElement(field);
      field.setPainter(cloned);
      return field;
   }

   DateComboPainter painter;
}
