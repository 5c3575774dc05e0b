package fendato.report.internal;

import fendato.report.ListElement;
import fendato.report.Painter;
import fendato.report.ReportSheet;

/**
 * A list on a form, where more than one item can be selected.
 */
public class ListElementDef extends FieldElementDef implements ListElement {
   /**
    * Create a list that belongs to no report.
    */
   public ListElementDef() {
   }

   /**
    * Create a list.
    * @param report the report.
    * @param form the form the list belongs to.
    * @param name the name of the list.
    * @param selected the selected items.
    * @param choices the choices.
    */
   public ListElementDef(ReportSheet report, String form, String name,
                         Object[] selected, Object[] choices) {
      // The constructor lines after this one call painter, so a painter must already be stored
      // before they run.
      super(report, form, name, 0, 0);
      painter.setSelectedItems(selected);
      painter.setChoices(choices);
   }

   protected FieldPainter createPainter() {
      // The painter is stored in the typed field as well as returned, so the list methods reach it
      // as a ListPainter without a cast.
      return painter = new ListPainter(this);
   }

   /**
    * Get the choices.
    */
   public Object[] getChoices() {
      return painter.getChoices();
   }

   /**
    * Set the choices.
    */
   public void setChoices(Object[] choices) {
      painter.setChoices(choices);
   }

   /**
    * Get the values submitted for the choices.
    */
   public Object[] getValues() {
      return painter.getValues();
   }

   /**
    * Set the values submitted for the choices.
    */
   public void setValues(Object[] values) {
      painter.setValues(values);
   }

   /**
    * Get the selected items.
    */
   public Object[] getSelectedItems() {
      return painter.getSelectedItems();
   }

   /**
    * Set the selected items.
    */
   public void setSelectedItems(Object[] items) {
      painter.setSelectedItems(items);
   }

   /**
    * Set the painter, a ListPainter.
    */
   public void setPainter(Painter painter) {
      super.setPainter(painter);
      // The painter must be a ListPainter; any other painter throws ClassCastException here, after
      // the superclass has already stored it.
      this.painter = (ListPainter) painter;
   }

   /**
    * Get the element type.
    */
   public String getType() {
      return "List";
   }

   /**
    * Create a copy of the list with a painter of its own.
    */
   public Object clone() {
      ListElementDef list = (ListElementDef) super.clone();
      // The copy gets its own painter, pointed back at the copy, so the two lists never share one
      // painter object.
      ListPainter cloned = (ListPainter) painter.clone();

      cloned.setElement(list);
      list.setPainter(cloned);
      return list;
   }

   /**
    * No initializer: an initializer would run after the superclass constructor and reset any
    * painter assigned during it.
    */
   ListPainter painter;
}
