/*
 * Action listener that opens the SQL formula dialog of the FormulaOptionDialog it was built with
 * each time its action fires.
 */
package fendato.report.design.binding;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Displays the SQL formula dialog.
 */
class ColumnSelectionPaneShowSQLListener implements ActionListener {
    ColumnSelectionPaneShowSQLListener(ColumnSelectionPane.FormulaOptionDialog dialog) {
	this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent evt) {
	dialog.showSQLDialog();
    }

    private final ColumnSelectionPane.FormulaOptionDialog dialog;
}
