/*
 * Dialog showing a font canvas; on OK it inserts the displayed font, converted by
 * StyleFont.toString, as a quoted script string.
 */
package fendato.report.design.script;

import fendato.report.StyleFont;
import fendato.report.design.FontCanvas;

import java.awt.Font;

public class JSFontEditor extends JSValueEditor {
	public JSFontEditor() {
		addEditorComponent(fontCB);
		setTypeName("Font");
	}

	protected String getText() {
		Font f = fontCB.getDisplayFont();

		return "'" + StyleFont.toString(f) + "'";
	}

	FontCanvas fontCB = new FontCanvas();
}
