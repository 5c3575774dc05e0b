/*
 * A text-field report element whose text and column count are kept on a TextFieldPainter; every
 * accessor forwards to that painter, so it must be set before they are called. Cloning copies the
 * painter and binds the copy to the new element, and createPaintable yields the XML-serializable
 * paintable.
 */
package fendato.report.internal;

import fendato.report.Painter;
import fendato.report.ReportElement;
import fendato.report.ReportSheet;
import fendato.report.TextFieldElement;

import java.awt.Dimension;

public class TextFieldElementDef extends FieldElementDef implements TextFieldElement {
   public TextFieldElementDef() {
   }

   public TextFieldElementDef(ReportSheet attached, String name,
      String viewsheet, String command, double x, double y)
   {
      super(attached, name, viewsheet, x, y);

      // The command string becomes the field's initial text.
      painter.setText(command);
   }

   public TextFieldElementDef(ReportSheet attached, String name,
      String viewsheet, String command)
   {
      this(attached, name, viewsheet, command, 0, 0);
   }

   protected FieldPainter createPainter() {
      // Keeps the new painter in the typed field as well as returning it, so the forwarding
      // accessors reach the same object.
      return painter = new TextFieldPainter(this);
   }
	
   public String getText() {
      return painter.getText();
   }

   public void setText(String text) {
      painter.setText(text);
   }

   public int getCols() {
      return painter.getCols();
   }

   public void setCols(int cols) {
      painter.setCols(cols);
   }

   public void setPainter(Painter painter) {
      super.setPainter(painter);
      // The cast fails with ClassCastException for any painter that is not a TextFieldPainter.
      this.painter = (TextFieldPainter) painter;
   }

   public String getType() {
      return "TextField";
   }

   public Object clone() {
      TextFieldElementDef clone = (TextFieldElementDef) super.clone();
      TextFieldPainter cloned = (TextFieldPainter) painter.clone();
      // Re-points the copied painter at the clone, since the painter draws with its element's font
      // and colors.
      cloned.setElement(clone);
      clone.setPainter(cloned);
      clone.setText(painter.getText());
      return clone;
   }

   protected PainterPaintable createPaintable(float x, float y, float w, float h,
                                              Dimension bounding, int row, int col,
                                              ReportElement elem, Painter painter,
                                              int page, int total, int base) {
      return new TextFieldPainterPaintable(x, y, w, h, bounding, row, col, elem,
                                           painter, page, total, base);
   }

   TextFieldPainter painter;
}
