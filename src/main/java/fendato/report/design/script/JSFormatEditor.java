/*
 * Dialog wrapping a format pane; on OK it inserts the format type and spec as a two-string array
 * such as ['type','spec'], or null when the pane does not update or gives no type.
 */
package fendato.report.design.script;

import fendato.report.design.FormatsPane;

/**
 * JSFormatEditor, format format
 *
 */
public class JSFormatEditor extends JSValueEditor {
	public JSFormatEditor() {
		addEditorComponent(pane);
		setTypeName("Format");
	}

	protected String getText() {
		if(pane.update()) {
			String fmt = pane.getFormatType(), spec = pane.getFormatSpec();

			if(fmt != null) {
				return "['" + fmt + "','" + spec + "']";
			}
			else {
				return "null";
			}
		}
		else {
			return "null";
		}
	}

	FormatsPane pane = new FormatsPane();
}
