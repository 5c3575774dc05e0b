/*
 * Dialog for picking an image location with embedding turned off; on OK it inserts the path
 * quoted, or null when none is chosen.
 */
package fendato.report.design.script;

import fendato.report.design.ImageLocationPane;
import fendato.report.internal.ImageLocation;
import fendato.util.Tool;

public class JSImageEditor extends JSValueEditor {
	public JSImageEditor() {
		pane.setEmbeddable(false);
		addEditorComponent(pane);
		setTypeName("Image");
	}

	protected String getText() {
		ImageLocation img = pane.getImageLocation();

		if(img != null) {
			// Backslashes become slashes: a\b.png is inserted as 'a/b.png'.
			return "'" + Tool.replaceAll(img.getPath(), "\\", "/") + "'";
		}
		else {
			return "null";
		}
	}

	ImageLocationPane pane = new ImageLocationPane();
}
