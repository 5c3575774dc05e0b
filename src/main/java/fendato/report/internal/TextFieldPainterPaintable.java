/*
 * Writes a text field element as a TextFieldElement XML tag and rebuilds one from such a tag. The
 * Text attribute carries the painter's text, while form attributes, general attributes,
 * properties, the hyperlink and submit handling are delegated to the superclass.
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
 * A paintable for text field elements that can serialize to XML.
 */
public class TextFieldPainterPaintable extends FieldPainterPaintable {
   public TextFieldPainterPaintable() {
      super(new TextFieldElementDef());
   }

   public TextFieldPainterPaintable(float x, float y, float w, float h,
		 	            Dimension bounding, int row, int col, 
                                    ReportElement elem, Painter painter,
                                    int page, int total, int base)
   {
      super(x, y, w, h, bounding, row, col, elem, painter, page, total, base);
   }

   public void writeXML(PrintWriter writer) {
      writer.print("<TextFieldElement ");

      String val = ((TextFieldPainter) painter).getText();
      
      // A null text is written as an empty attribute rather than omitted.
      if(val == null) {
         val = "";
      }

      writer.print("Text=\"" + escape(val) + "\" ");
      
      super.writeFormAttributes(writer);
      super.writeAttributes(writer);
      super.writeProperties(writer);
      super.writeHyperlink(writer);
      super.writeOnSubmit(writer, (FieldElement) elem);

      writer.println("</TextFieldElement>");
   }

   public void parseXML(Element tag) throws IOException, XMLException {
      // Parsing replaces any existing element and painter with fresh ones and links them before
      // any attribute is read, so the setters below act on the new pair.
      elem = new TextFieldElementDef();
      painter = new TextFieldPainter(elem);
      ((TextFieldElementDef) elem).setPainter(painter);

      String command; 

      // When the Text attribute is absent, the painter's text stays null.
      if((command = Tool.getAttribute(tag, "Text")) != null) {
         ((TextFieldPainter) painter).setText(command);
      }
      
      super.parseFormAttributes(tag);
      super.parseHyperlink(tag);
      super.readOnSubmit(tag, (FieldElement) elem);
      super.parseAttributes(tag);
   }
}
