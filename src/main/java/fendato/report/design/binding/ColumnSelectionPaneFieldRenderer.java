/*
 * Draws each Field in a column list with three cues. The background shows whether it is a group or
 * summary field, as judged by the owning ColumnPane's selectionPane. The icon shows its sort order
 * and whether it is a formula. Its visibility decides whether it is drawn plain and enabled or
 * italic and disabled.
 */
package fendato.report.design.binding;

import fendato.report.internal.binding.Field;
import fendato.report.internal.binding.FormulaField;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * Field list cell renderer.
 */
class ColumnSelectionPaneFieldRenderer extends DefaultListCellRenderer {
    ColumnSelectionPaneFieldRenderer(ColumnSelectionPane.ColumnPane pane) {
	this.pane = pane;
    }

    public Component getListCellRendererComponent(JList list, Object obj,
						  int index, boolean sel,
						  boolean focus) {
	JLabel label =
	    (JLabel) super.getListCellRendererComponent(list, obj, index,
							sel, focus);
	Field fld = (Field) obj;
	boolean group = pane.selectionPane.isGroupField(fld);

	// Only unselected cells get a status color, so selected cells keep the list's selection
	// highlight. Group is tested before summary, so a field that is both gets colors[0].
	if(!sel) {
	    if(pane.selectionPane.isGroupField(fld)) {
		label.setBackground(ColumnSelectionPane.colors[0]);
	    }
	    else if(pane.selectionPane.isSummaryField(fld)) {
		label.setBackground(ColumnSelectionPane.colors[1]);
	    }
	    else {
		label.setBackground(Color.white);
	    }
	}

	// group fields are shown without a sort order icon
	if(obj instanceof FormulaField) {
	    // Order 1 picks the ascending icon and order 2 the descending icon. Any other order,
	    // including the 0 used for group fields, picks the plain icon.
	    switch(group ? 0 : fld.getOrder()) {
	    case 1:
		label.setIcon(ColumnSelectionPane.scriptAscIcon);
		break;
	    case 2:
		label.setIcon(ColumnSelectionPane.scriptDescIcon);
		break;
	    default:
		label.setIcon(ColumnSelectionPane.scriptIcon);
	    }
	}
	else {
	    switch(group ? 0 : fld.getOrder()) {
	    case 1:
		label.setIcon(ColumnSelectionPane.colAscIcon);
		break;
	    case 2:
		label.setIcon(ColumnSelectionPane.colDescIcon);
		break;
	    default:
		label.setIcon(ColumnSelectionPane.columnIcon);
	    }
	}

	// A hidden field is shown in italic and greyed out, while a visible one is shown in plain
	// type.
	label.setFont(label.getFont().deriveFont(((Field) obj).isVisible() ?
	    Font.PLAIN : Font.ITALIC));
	label.setEnabled(((Field) obj).isVisible());

	return label;
    }

    private final ColumnSelectionPane.ColumnPane pane;
}
