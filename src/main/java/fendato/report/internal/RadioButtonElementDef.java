package fendato.report.internal;

import fendato.report.Painter;
import fendato.report.RadioButtonElement;
import fendato.report.ReportSheet;

/**
 * A radio button on a form. The radio buttons of one group share a group
 * name; at most one of them is selected.
 */
public class RadioButtonElementDef extends CheckBoxElementDef
   implements RadioButtonElement
{
   /**
    * Create a radio button that belongs to no report.
    */
   public RadioButtonElementDef() {
   }

   /**
    * Create a radio button.
    * @param report the report.
    * @param form the form the button belongs to.
    * @param name the name of the button.
    * @param text the label.
    * @param selected the selected state.
    * @param group the group name.
    */
   public RadioButtonElementDef(ReportSheet report, String form, String name,
                                String text, boolean selected, String group) {
      // The group is held by the painter, so setGroup needs painter to be a RadioButtonPainter
      // already. createPainter makes one.
      super(report, form, name, text, selected);
      setGroup(group);
   }

   protected FieldPainter createPainter() {
      painter = new RadioButtonPainter(this);
      return painter;
   }

   /**
    * Get the group name.
    */
   public String getGroup() {
      // The group lives in the painter, so a new painter set with setPainter brings its own group.
      return ((RadioButtonPainter) painter).getGroup();
   }

   /**
    * Set the group name.
    */
   public void setGroup(String group) {
      ((RadioButtonPainter) painter).setGroup(group);
   }

   /**
    * Set the painter, a RadioButtonPainter.
    */
   public void setPainter(Painter painter) {
      // A painter of any other class fails the cast below with ClassCastException.
      super.setPainter(painter);
      // a radio button is always painted by a radio button painter
      this.painter = (RadioButtonPainter) painter;
   }

   /**
    * Get the element type.
    */
   public String getType() {
      return "RadioButton";
   }

   /**
    * Create a copy of the radio button with a painter of its own.
    */
   public Object clone() {
      // The copy has a painter of its own, so the group is set on it from this button's painter.
      RadioButtonElementDef radio = (RadioButtonElementDef) super.clone();
      radio.setGroup(getGroup());
      return radio;
   }
}
