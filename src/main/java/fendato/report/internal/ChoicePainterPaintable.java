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
 * A Choice Painter Paintable.
 */
public class ChoicePainterPaintable extends FieldPainterPaintable {
   /**
    * No-arg constructor.
    */
   public ChoicePainterPaintable() {
      super(new ChoiceElementDef());
   }

   /**
    * Constructor.
    */
   public ChoicePainterPaintable(float x, float y, float width, float height,
                                 Dimension size, int startCol, int endCol,
                                 ReportElement elem, Painter painter,
                                 int startRow, int endRow, int page)
   {
      super(x, y, width, height, size, startCol, endCol,
            elem, painter, startRow, endRow, page);
   }

   // Export this paintable to the provided PrintWriter as an XML section
   public void writeXML(PrintWriter out) {
      out.print("<ChoiceElement ");

	  // The value is cast to String, so a non-string value throws ClassCastException here.
	  String val = (String)((ChoicePainter)painter).getValue();

      if(val != null) {
		  out.print("Selected=\"" + Tool.encodeHTMLAttribute(val) + "\" ");
      }
      // Choices are written as one comma-joined list, each item encoded so that its own commas
      // do not split it when parsed.
      out.print("Choices=\"");
      Object[] choices = ((ChoicePainter)painter).getChoices();

      // A null choices array or a null item throws NullPointerException here.
      for(int i = 0; i < choices.length; i++) {
		 if (i > 0) {
            out.print(",");
      	 }
		 out.print(Tool.encodeHTMLAttribute(encode(choices[i])));
	  }
	  out.print("\" ");

      // Values use the same comma-joined form.
      out.print("Values=\"");
      Object[] values = ((ChoicePainter)painter).getValues();

      for(int i = 0; i < values.length; i++) {
		 if (i > 0) {
            out.print(",");
      	 }
		 out.print(Tool.encodeHTMLAttribute(encode(values[i])));
	  }
	  out.print("\" ");

      writeFormAttributes(out);
      writeAttributes(out);
      writeProperties(out);
      writeHyperlink(out);
      writeOnSubmit(out, (FieldElement) elem);

      out.println("</ChoiceElement>");
   }

   public void parseXML(Element elem) throws IOException, XMLException {
	  this.elem = new ChoiceElementDef();
      painter = new ChoicePainter(this.elem);
      ((ChoiceElementDef) this.elem).setPainter(painter);
      String val = null;

      // Splitting on commas and decoding each item reverses the join done in writeXML.
      if((val = Tool.getAttribute(elem, "Choices")) != null) {
		 ((ChoicePainter)painter).setChoices(decode(val));
      }

      if((val = Tool.getAttribute(elem, "Values")) != null) {
	      ((ChoicePainter)painter).setValues(decode(val));
      }

      // The selection is set after the choices and values have been loaded.
      if((val = Tool.getAttribute(elem, "Selected")) != null) {
		 ((ChoicePainter)painter).setSelectedItem((String)val);
      }

      parseFormAttributes(elem);
      parseHyperlink(elem);
      readOnSubmit(elem, (FieldElement) this.elem);
      parseAttributes(elem);
   }

   /**
    * Encode an item of a list: byte encoded, with its commas as [2c].
    */
   private static String encode(Object item) {
      return Tool.byteEncode(item.toString()).replace(",", "[2c]");
   }

   /**
    * Split a comma-joined list and decode its items.
    */
   private static String[] decode(String list) {
      String[] items = Tool.split(list, ',');

      for(int i = 0; i < items.length; i++) {
         items[i] = Tool.byteDecode(items[i]);
      }

      return items;
   }
}
