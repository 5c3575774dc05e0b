package fendato.report.internal;

import fendato.report.Painter;
import fendato.report.ReportSheet;
import fendato.report.TextAreaElement;

/**
 * A multi-line text input area on a form.
 */
public class TextAreaElementDef extends FieldElementDef
   implements TextAreaElement
{
   /**
    * Create a text area that belongs to no report.
    */
   public TextAreaElementDef() {
   }

   /**
    * Create a text area.
    * @param report the report.
    * @param form the form the area belongs to.
    * @param name the name of the area.
    * @param text the text.
    */
   public TextAreaElementDef(ReportSheet report, String form, String name,
                             String text) {
      super(report, form, name, 0, 0);
      painter.setText(text);
   }

   protected FieldPainter createPainter() {
      return painter = new TextAreaPainter(this);
   }

   /**
    * Get the text.
    */
   public String getText() {
      return painter.getText();
   }

   /**
    * Set the text.
    */
   public void setText(String text) {
      painter.setText(text);
   }

   /**
    * Get the number of columns.
    */
   public int getCols() {
      return painter.getCols();
   }

   /**
    * Set the number of columns.
    */
   public void setCols(int cols) {
      painter.setCols(cols);
   }

   /**
    * Get the number of rows.
    */
   public int getRows() {
      return painter.getRows();
   }

   /**
    * Set the number of rows.
    */
   public void setRows(int rows) {
      painter.setRows(rows);
   }

   /**
    * Set the painter, a TextAreaPainter.
    */
   public void setPainter(Painter painter) {
      super.setPainter(painter);
      // Any painter but a TextAreaPainter fails this cast after the superclass has already taken
      // it.
      this.painter = (TextAreaPainter) painter;
   }

   /**
    * Get the element type.
    */
   public String getType() {
      return "TextArea";
   }

   /**
    * Create a copy of the text area with a painter of its own.
    */
   public Object clone() {
      TextAreaElementDef area = (TextAreaElementDef) super.clone();
      // super.clone leaves the copy holding this area's painter. The copy gets a painter clone
      // pointed at the copy, so its text and size change apart from this area.
      TextAreaPainter cloned = (TextAreaPainter) painter.clone();

      cloned.setElement(area);
      area.setPainter(cloned);
      return area;
   }

   /**
    * Has no initializer, so a value assigned by createPainter during a superclass constructor is
    * not reset to null afterwards.
    */
   TextAreaPainter painter;
}
