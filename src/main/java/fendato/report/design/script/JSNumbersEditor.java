/*
 * Dialog with one labelled numeric field per label, one row each, whose values getText joins into
 * an array literal; the title argument becomes the border title.
 */
package fendato.report.design.script;

import fendato.util.Catalog;
import fendato.util.internal.MetricNumField;
import fendato.util.internal.NumField;
import fendato.widget.Grid2Layout;

import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * JSNumbersEditor, array format
 *
 */
public class JSNumbersEditor extends JSValueEditor {
	public JSNumbersEditor(String[] labels, String title, boolean unit) {
		JPanel panel = new JPanel();
		Grid2Layout gl = new Grid2Layout(new Insets(2, 2, 2, 2));

		panel.setLayout(gl);
		fields = new NumField[labels.length];

		for(int i = 0; i < fields.length; i++) {
			String unitLabel = "";
			
			// With unit set, each row uses a metric field and shows that field's unit label in a
			// third column; otherwise a plain NumField is used and the third column holds an empty
			// label.
			if(unit) {
				fields[i] = new MetricNumField(8);
				unitLabel = ((MetricNumField) fields[i]).getLabel();
			}
			else {
				fields[i] = new NumField(8, true);
			}
			
			panel.add(new JLabel(Catalog.getString(labels[i])),
				gl.at(i, 0, 1, 1, 4));
			panel.add(fields[i], gl.at(i, 1, 1, 1,
				1));
			panel.add(new JLabel(unitLabel), gl.at(i, 2, 1, 1,
				1));
		}

		addEditorComponent(panel);
		setTypeName(title);
	}

	protected String getText() {
		StringBuffer sb = new StringBuffer("[");

		// Field text goes in as typed and in label order: fields reading 1, 2 and 3 give
		// "[1,2,3]".
		for(int i = 0; i < fields.length; i++) {
			if(i > 0) {
				sb.append(",");
			}
				
			sb.append(fields[i].getText());
		}

		sb.append("]");
		return sb.toString();
	}

	NumField[] fields;
}
