package fendato.report.internal;

import fendato.report.ButtonElement;
import fendato.report.Painter;
import fendato.report.ReportElement;
import fendato.report.ReportSheet;

import java.awt.Dimension;

/**
 * ButtonElementDef implements a button element.
 *
 *
 */
public class ButtonElementDef extends FieldElementDef
   implements ButtonElement
{
   /**
    * Create an empty button element.
    */
   public ButtonElementDef() {
   }

   /**
    * Create a button element with give binding.
    */
   public ButtonElementDef(ReportSheet report, String id, String name,
			   String text, double x, double y) {
      super(report, id, name, x, y);
      painter.setText(text);
   }

   /**
    * Create a button element with give binding.
    */
   public ButtonElementDef(ReportSheet report, String id, String name,
			   String text) {
      this(report, id, name, text, 0, 0);
   }

   /**
    * Create the painter for this element.
    */
   protected FieldPainter createPainter() {
      painter = new ButtonPainter(this);
      return painter;
   }

   /**
    * Get button text.
    */
   public String getText() {
      return painter.getText();
   }

   /**
    * Set text for this button.
    */
   public void setText(String text) {
      painter.setText(text);
   }

   /**
    * Set the associated painter.
    */
   public void setPainter(Painter painter) {
      super.setPainter(painter);
      // Keeps the typed painter in step with the superclass. A painter that is not a ButtonPainter
      // throws ClassCastException after super has already stored it.
      this.painter = (ButtonPainter) painter;
   }

   public String getType() {
      return "Button";
   }

   public Object clone() {
      ButtonElementDef dup = (ButtonElementDef) super.clone();
      // The copy gets its own painter so that changes to the copy's text leave the original alone.
      ButtonPainter painter = (ButtonPainter) this.painter.clone();

      // re-link the element
      painter.setElement(dup);
      // The painter is installed before the text is copied into it.
      dup.setPainter(painter);
      dup.setText(this.painter.getText());
      return dup;
   }

   protected PainterPaintable createPaintable(float x, float y,
					      float width, float height,
					      Dimension psize,
					      int col, int row,
					      ReportElement elem,
					      Painter painter,
					      int colspan, int rowspan,
					      int id)
   {
      // Buttons use ButtonPainterPaintable.
      return new ButtonPainterPaintable(x, y, width, height,
				        psize, col, row, elem, painter,
					colspan, rowspan, id);
   }

   ButtonPainter painter;
}
