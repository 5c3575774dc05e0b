/*
 * Dialog offering left, center and right as mutually exclusive radio buttons; on OK it inserts the
 * matching StyleReport constant name unquoted, so the script reads a constant rather than a
 * string.
 */
package fendato.report.design.script;

import fendato.util.Catalog;
import fendato.widget.VFlowLayout;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class JSAlignmentEditor extends JSValueEditor {
	public JSAlignmentEditor() {
		JPanel butPanel = new JPanel();
		
		butPanel.setLayout(new VFlowLayout(16,
			5, 5));

		butPanel.add(leftCB);
		butPanel.add(centerCB);
		butPanel.add(rightCB);

		ButtonGroup bg = new ButtonGroup();

		bg.add(leftCB);
		bg.add(centerCB);
		bg.add(rightCB);

		// Left starts selected, so confirming without a choice still inserts StyleReport.LEFT.
		leftCB.setSelected(true);

		JPanel bPanel = new JPanel();

		bPanel.add(butPanel);

		addEditorComponent(bPanel);
		setTypeName("Alignment");
	}
	
	protected String getText() {
		// The empty result is reached only if no button is selected.
		if(leftCB.isSelected())
			return "StyleReport.LEFT";
		else if(centerCB.isSelected())
			return "StyleReport.CENTER";
		else if(rightCB.isSelected())
			return "StyleReport.RIGHT";
		else
			return "";
	}

	JRadioButton leftCB = new JRadioButton(Catalog.getString("Left"));
	JRadioButton centerCB = new JRadioButton(Catalog.getString("Center"));
	JRadioButton rightCB = new JRadioButton(Catalog.getString("Right"));
}
