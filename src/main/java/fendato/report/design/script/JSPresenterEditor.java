/*
 * Dialog wrapping a presenter pane; on OK it inserts the chosen presenter class name quoted, or
 * the script literal null when none is chosen.
 */
package fendato.report.design.script;

import fendato.report.design.PresenterPane;

public class JSPresenterEditor extends JSValueEditor {
	public JSPresenterEditor() {
		addEditorComponent(presenterCB);
		setTypeName("Presenter");
	}

	protected String getText() {
		String clazz = presenterCB.getPresenterClass();

		if(clazz == null) {
			return "null";
		}
		else {
			return "'" + clazz + "'";
		}
	}

	PresenterPane presenterCB = new PresenterPane();
}
