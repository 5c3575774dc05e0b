package fendato.report.design.binding;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Displays the script formula dialog.
 */
class ColumnSelectionPaneClosure13 implements ActionListener {
    ColumnSelectionPaneClosure13(ColumnSelectionPane.FormulaOptionDialog dialog) {
	this.dialog = dialog;
    }

    /**
     * Opens the script formula editor for the field being edited.
     */
    public void actionPerformed(ActionEvent evt) {
	dialog.showScriptDialog();
    }

    private final ColumnSelectionPane.FormulaOptionDialog dialog;
}
