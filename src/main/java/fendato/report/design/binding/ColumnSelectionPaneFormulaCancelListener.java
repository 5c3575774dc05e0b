/*
 * Action listener that closes the FormulaOptionDialog it was built with each time its action
 * fires.
 */
package fendato.report.design.binding;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Closes the dialog.
 */
class ColumnSelectionPaneFormulaCancelListener implements ActionListener {
    ColumnSelectionPaneFormulaCancelListener(ColumnSelectionPane.FormulaOptionDialog dialog) {
	this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent evt) {
	dialog.close();
    }

    private final ColumnSelectionPane.FormulaOptionDialog dialog;
}
