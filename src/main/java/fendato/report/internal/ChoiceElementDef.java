package fendato.report.internal;

import fendato.report.ChoiceElement;
import fendato.report.Painter;
import fendato.report.ReportElement;
import fendato.report.ReportSheet;

import java.awt.Dimension;

/**
 * This class define the Choice element parameters.
 *
 */
public class ChoiceElementDef extends FieldElementDef implements ChoiceElement
{
   /**
    * Create choices element.
    */
   public ChoiceElementDef() {
   }

   /**
    * Create choices element.
    * @param name the name of the field.
    * @param url the targeted page url.
    * @param selectedItem the current selected (and displayed) item.
    * @param choices array of items to display in the list.
    * @param leftMargin the distance from the left of the large container (such as a cell).
    * @param topMargin the distance from the top of the large container (such as a cell).
    */
   public ChoiceElementDef(ReportSheet sheet, String name, String url, 
      Object selectedItem, Object[] choices, double leftMargin, double topMargin)
   {
      super(sheet, name, url, leftMargin, topMargin);
      // Relies on the superclass constructor having called createPainter to set the painter field.
      painter.setSelectedItem(selectedItem);
      // The selected item is set before the choices; the order matters only if the painter checks
      // one against the other.
      painter.setChoices(choices);
   }

   /**
    * Create choices element.
    * @param name the name of the field.
    * @param url the targeted page url.
    * @param selectedItem the current selected (and displayed) item.
    * @param choices array of items to display in the list.
    */
   public ChoiceElementDef(ReportSheet sheet, String name, String url, 
      Object selectedItem, Object[] choices)
   {
      this(sheet, name, url, selectedItem, choices, 0, 0);
   }

   protected FieldPainter createPainter() {
      painter = new ChoicePainter(this);
      return painter;
   }

    public Object[] getChoices() {
        return painter.getChoices();
    }

    public void setChoices(Object[] choices) {
       painter.setChoices(choices);
    }

    /**
     * Values sit alongside choices; clone copies choices and selection but not values.
     */
    public void setValues(Object[] values) {
       painter.setValues(values);
    }

    public Object[] getValues() {
       return painter.getValues();
    }

    public Object getSelectedItem() {
        return painter.getSelectedItem();
    }

    public void setSelectedItem(Object selected) {
        painter.setSelectedItem(selected);
    }

    /**
     * Keeps the typed painter field in step with the base class; a painter that is not a
     * ChoicePainter fails the cast.
     */
    public void setPainter(Painter painter) {
        super.setPainter(painter);
        this.painter = (ChoicePainter)painter;
    }

    /**
     * Get the type of this element.
     * @return the type in the catalog.
     */
    public String getType() {
        return "Choice";
    }

    public Object clone() {
        ChoiceElementDef choice = (ChoiceElementDef)super.clone();
        // The clone gets its own painter bound to the new element, so the two lists stay
        // independent.
        ChoicePainter painter = (ChoicePainter)this.painter.clone();
        painter.setElement(choice);
        choice.setPainter(painter);
        choice.setSelectedItem(this.painter.getSelectedItem());
        // The choices array object is handed on as is, so both elements may hold the same array.
        choice.setChoices(this.painter.getChoices());

        return choice;
    }

    /**
     * Create paintable implementation.
     */
    protected PainterPaintable createPaintable(float x, float y,
                                         float width, float height, Dimension size, 
                                         int first, int last,
                                         ReportElement e, Painter painter,
                                             int firstR, int lastR, int page)
    {
       return new ChoicePainterPaintable(x, y, width, height, size, first, last,
                                         e, painter, firstR, lastR, page);
    }

    /**
     * The typed painter that every accessor in this class delegates to.
     */
    ChoicePainter painter;
}
