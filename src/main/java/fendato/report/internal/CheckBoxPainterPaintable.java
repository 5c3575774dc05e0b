/*
 * Writes a checkbox field paintable as a CheckBoxElement XML section and rebuilds one from such a
 * section. Both methods read and set the text and selected state on the CheckBoxPainter held by
 * the paintable. The remaining sections are handled by the inherited form, attribute, property,
 * hyperlink and on-submit helpers, called in the same order as in the button paintable.
 */
package fendato.report.internal;

import fendato.report.FieldElement;
import fendato.report.Painter;
import fendato.report.ReportElement;
import fendato.util.Tool;

import java.awt.Dimension;
import java.io.IOException;
import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * A CheckBox painter paintable.
 */
public class CheckBoxPainterPaintable extends FieldPainterPaintable {
   /**
    * No-arg constructor.
    */
   public CheckBoxPainterPaintable() {
      super(new CheckBoxElementDef());
   }

   /**
    * Constructor.
    */
   public CheckBoxPainterPaintable(float x, float y, float width, float height,
                                 Dimension size, int startCol, int endCol,
                                 ReportElement elem, Painter painter,
                                 int startRow, int endRow, int page)
   {
      super(x, y, width, height, size, startCol, endCol,
            elem, painter, startRow, endRow, page);
   }

   // Export this paintable to the provided PrintWriter as an XML section
   public void writeXML(PrintWriter out) {
      out.print("<CheckBoxElement ");
      // The cast requires the painter to be a CheckBoxPainter.
      String text = ((CheckBoxPainter)painter).getText();
      out.print("Text=\"" + BasePaintable.escape(text) + "\" ");
      boolean selected = ((CheckBoxPainter)painter).isSelected();
      // Concatenating a boolean gives exactly "true" or "false", which parseXML reads back with
      // Boolean.valueOf.
      out.print("Selected=\"" + selected + "\" ");

      writeFormAttributes(out);
      writeAttributes(out);
      writeProperties(out);
      writeHyperlink(out);
      writeOnSubmit(out, (FieldElement) elem);

      out.println("</CheckBoxElement>");
   }

   /**
    * The parameter shadows the elem field, so the new definition must be reached through
    * this.elem.
    */
   public void parseXML(Element elem) throws IOException, XMLException {
	  // A new definition and painter are created and linked first, so the setters below act on the
	  // painter this element uses.
	  this.elem = new CheckBoxElementDef();
	  painter = new CheckBoxPainter(this.elem);
	  ((CheckBoxElementDef) this.elem).setPainter(painter);
      String val = null;

      if((val = Tool.getAttribute(elem, "Text")) != null) {
		  ((CheckBoxPainter)painter).setText(val);
      }

      // Boolean.valueOf is true only for "true" in any letter case; for example "yes" or "1" gives
      // false. If the attribute is absent, the painter keeps its default state.
      if((val = Tool.getAttribute(elem, "Selected")) != null) {
		  ((CheckBoxPainter)painter).setSelected(Boolean.valueOf(val).booleanValue());
      }
      parseFormAttributes(elem);
      parseHyperlink(elem);
      readOnSubmit(elem, (FieldElement) this.elem);
      parseAttributes(elem);
   }
}
