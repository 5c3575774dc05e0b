/*
 * Dialog with a line style combo; on OK it inserts "StyleReport." plus the selected style's name,
 * or an empty string when the combo gives a negative style.
 */
package fendato.report.design.script;

import fendato.report.design.LineCombo;
import fendato.report.internal.Util;

public class JSLineEditor extends JSValueEditor {
	public JSLineEditor() {
		addEditorComponent(lineCB);
		setTypeName("Line Style");
	}

	protected String getText() {
		int lstyle = lineCB.getSelectedLineStyle();

		if(lstyle >= 0)
			return "StyleReport." + Util.getLineStyleName(lstyle);
		else
			return "";
	}

	LineCombo lineCB = new LineCombo(3);
}
