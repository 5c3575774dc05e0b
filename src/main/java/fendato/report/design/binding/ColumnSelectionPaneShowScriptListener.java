/*
 * Opens a formula option dialog's script dialog whenever an action event arrives, whatever its
 * source; the dialog is fixed when the listener is built.
 */
package fendato.report.design.binding;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Displays the script formula dialog.
 */
class ColumnSelectionPaneShowScriptListener implements ActionListener {
    ColumnSelectionPaneShowScriptListener(ColumnSelectionPane.FormulaOptionDialog dialog) {
	this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent evt) {
	dialog.showScriptDialog();
    }

    private final ColumnSelectionPane.FormulaOptionDialog dialog;
}
