/*
 * Dialog offering seven table-of-contents styles as mutually exclusive radio buttons; on OK it
 * inserts the selected style name as a quoted script string, such as 'CLASSIC'.
 */
package fendato.report.design.script;

import fendato.widget.VFlowLayout;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class JSTOCEditor extends JSValueEditor {
	public JSTOCEditor() {
		JPanel butPanel = new JPanel();
		
		butPanel.setLayout(new VFlowLayout(16,
			5, 5));

		butPanel.add(defaultCB);
		butPanel.add(classicCB);
		butPanel.add(distinctiveCB);
		butPanel.add(fancyCB);
		butPanel.add(modernCB);
		butPanel.add(formalCB);
		butPanel.add(simpleCB);

		// Grouping the buttons makes selecting one clear the others, so the first match in getText
		// is the only selected button.
		ButtonGroup bg = new ButtonGroup();

		bg.add(defaultCB);
		bg.add(classicCB);
		bg.add(distinctiveCB);
		bg.add(fancyCB);
		bg.add(modernCB);
		bg.add(formalCB);
		bg.add(simpleCB);

		// DEFAULT starts selected, so confirming without a choice inserts 'DEFAULT'.
		defaultCB.setSelected(true);

		JPanel bPanel = new JPanel();

		bPanel.add(butPanel);

		addEditorComponent(bPanel);
		setTypeName("TOC");
	}
	
	protected String getText() {
		// Each branch quotes the button's own label; the empty result is left for when no button
		// is selected.
		if(defaultCB.isSelected()) {
			return "'DEFAULT'";
		}
		else if(classicCB.isSelected()) {
			return "'CLASSIC'";
		}
		else if(distinctiveCB.isSelected()) {
			return "'DISTINCTIVE'";
		}
		else if(fancyCB.isSelected()) {
			return "'FANCY'";
		}
		else if(modernCB.isSelected()) {
			return "'MODERN'";
		}
		else if(formalCB.isSelected()) {
			return "'FORMAL'";
		}
		else if(simpleCB.isSelected()) {
			return "'SIMPLE'";
		}
		else
			return "";
	}

	/**
	 * These labels are not looked up in Catalog, so they show the same upper-case names that
	 * getText inserts.
	 */
	JRadioButton defaultCB = new JRadioButton("DEFAULT");
	JRadioButton classicCB = new JRadioButton("CLASSIC");
	JRadioButton distinctiveCB = new JRadioButton("DISTINCTIVE");
	JRadioButton fancyCB = new JRadioButton("FANCY");
	JRadioButton modernCB = new JRadioButton("MODERN");
	JRadioButton formalCB = new JRadioButton("FORMAL");
	JRadioButton simpleCB = new JRadioButton("SIMPLE");
}
