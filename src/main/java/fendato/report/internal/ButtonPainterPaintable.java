/*
 * Writes a button field paintable as a ButtonElement XML section and rebuilds one from such a
 * section. writeXML writes the Text attribute first, then the inherited form attributes,
 * attributes, properties, hyperlink and on-submit data, and ends with the closing tag. parseXML
 * builds a fresh element definition and ButtonPainter, links them, then reads Text and the
 * inherited sections.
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
 * Button field painter paintable.
 */
public class ButtonPainterPaintable extends FieldPainterPaintable {
   /**
    * No-arg constructor.
    */
   public ButtonPainterPaintable() {
      // Starts from an empty button definition; parseXML replaces it with one it builds itself.
      super(new ButtonElementDef());
   }

   /**
    * Constructor.
    */
   public ButtonPainterPaintable(float x, float y, float width, float height,
                                 Dimension size, int startCol, int endCol,
                                 ReportElement elem, Painter painter,
                                 int startRow, int endRow, int page)
   {
      super(x, y, width, height, size, startCol, endCol,
            elem, painter, startRow, endRow, page);
   }

   // Export this paintable to the provided PrintWriter as an XML section
   public void writeXML(PrintWriter out) {
      // The cast requires the element to be a ButtonElementDef, otherwise a ClassCastException is
      // thrown before anything is written.
      ButtonElementDef ed = (ButtonElementDef)elem;

      out.print("<ButtonElement ");
      String text = ed.getText();
      out.print("Text=\"" + BasePaintable.escape(text) + "\" ");

      writeFormAttributes(out);
      writeAttributes(out);
      writeProperties(out);
      writeHyperlink(out);
      writeOnSubmit(out, (FieldElement) elem);

      out.println("</ButtonElement>");
   }

   /**
    * The parameter shadows the elem field, so the new definition must be reached through
    * this.elem.
    */
   public void parseXML(Element elem) throws IOException, XMLException {
      // The element and painter are linked before any attribute is read, so text set on the
      // painter below belongs to this element.
      this.elem = new ButtonElementDef();
      painter = new ButtonPainter(this.elem);
      ((ButtonElementDef) this.elem).setPainter(painter);
      String val = null;

      // If Text is absent, the painter keeps its default text.
      if((val = Tool.getAttribute(elem, "Text")) != null) {
         ((ButtonPainter) painter).setText(val);
      }

      parseFormAttributes(elem);
      parseHyperlink(elem);
      readOnSubmit(elem, (FieldElement) this.elem);
      parseAttributes(elem);
   }
}
