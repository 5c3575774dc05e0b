package fendato.report.internal;

import fendato.report.FieldElement;
import fendato.report.Painter;
import fendato.report.ReportElement;
import fendato.report.pdf.PDFDevice;
import fendato.util.Tool;

import java.awt.Dimension;
import java.awt.Graphics;
import java.io.IOException;
import java.io.PrintWriter;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The base class of field painter paintable.
 */
public abstract class FieldPainterPaintable extends PainterPaintable {
	/**
	 * Create a field painter paintable.
	 */
	public FieldPainterPaintable() {
		super();
	}

	/**
	 * Create a field painter paintable.
	 */
	protected FieldPainterPaintable(ReportElement element) {
		super(element);
	}

	/**
	 * Create a field painter paintable.
	 */
	public FieldPainterPaintable(float x, float y, float width,
		float height, Dimension size, int col, int row, ReportElement element,
		Painter painter, int rowSpan, int colSpan, int border)
	{
		super(x, y, width, height, size, col, row, element,
			painter, rowSpan, colSpan, border);
	}

	/**
	 * Paint the field, letting a PDF device add it as a native field.
	 */
	@Override
	public void paint(Graphics g) {
		// if pdf device accepts the field, use native field
		if(g instanceof PDFDevice) {
			// When the PDF device accepts the field, it is emitted only as a native form field and
			// is not painted a second time.
			if(((PDFDevice) g).addField(this)) {
				return;
			}
		}

		super.paint(g);
	}

	/**
	 * Write callback script elements.
	 */
	protected void writeOnSubmit(PrintWriter writer, FieldElement elem) {
		String script = elem.getOnSubmit();

		// A blank script is skipped, so no empty onSubmit element is written; readOnSubmit treats
		// blank the same way, so reading back gives the same result.
		if(script == null || script.trim().length() == 0) {
			return;
		}

		writer.print("<onSubmit>");
		writer.print("<![CDATA[");
		// The script is written unescaped inside CDATA; a script containing "]]>" would end the
		// section early.
		writer.print(script);
		writer.print("]]>");
		writer.println("</onSubmit>");
	}

	/**
	 * Read callback script elements.
	 */
	protected void readOnSubmit(Element elem, FieldElement field)
		throws IOException
	{
		NodeList nodes = Tool.getChildNodesByTagName(elem, "onSubmit");

		if(nodes.getLength() == 0) {
			return;
		}

		// Only the first onSubmit child is used; any others are ignored.
		Element snode = (Element) nodes.item(0);
		String script = Tool.getValue(snode);

		if(script == null || script.trim().length() == 0) {
			return;
		}

		field.setOnSubmit(script);
	}

	protected void writeFormAttributes(PrintWriter writer) {
		// Form and name values are XML-escaped, and a null form or name is not written.
		String form = ((FieldPainter) painter).getForm();
		String name = ((FieldPainter) painter).getName();

		if(form != null) {
			writer.print("Form=\"" + escape(form) + "\" ");
		}

		if(name != null) {
			writer.print("FieldName=\"" + escape(name) + "\" ");
		}

		writer.print("Enabled=\"" + ((FieldPainter) painter).isEnabled() +
			"\" ");
		writer.print("SubmitOnChange=\"" +
			((FieldPainter) painter).isSubmitOnChange() + "\" ");
	}

	protected void parseFormAttributes(Element elem)
		throws IOException, XMLException
	{
		String str;

		if((str = Tool.getAttribute(elem, "Form")) != null) {
			((FieldPainter) painter).setForm(str);
		}

		if((str = Tool.getAttribute(elem, "FieldName")) != null) {
			((FieldPainter) painter).setName(str);
		}

		// Any value other than "true", in any case, sets the flag to false. A missing attribute
		// leaves the current value unchanged (enabled defaults to true).
		if((str = Tool.getAttribute(elem, "Enabled")) != null) {
			((FieldPainter) painter).setEnabled(str.equalsIgnoreCase("true"));
		}

		if((str = Tool.getAttribute(elem, "SubmitOnChange")) != null) {
			((FieldPainter) painter).setSubmitOnChange(
				str.equalsIgnoreCase("true"));
		}
	}
}
