package fendato.report.design.binding;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Verifies the field name and updates the field, and if this is
 * a newly created expression, also displays the formula dialog.
 */
class ColumnSelectionPaneFormulaOKListener implements ActionListener {
    ColumnSelectionPaneFormulaOKListener(ColumnSelectionPane.FormulaOptionDialog dialog) {
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent evt) {
        // Nothing is saved or opened if the name fails validation.
        if(dialog.validateName()) {
            // update runs before the editor opens, so a new column is already in the list and the
            // editor's own update replaces it instead of adding a second one.
            dialog.update();

            // A new expression goes straight to its formula editor, SQL or script per the field;
            // an existing one just closes.
            if(dialog.firstTime) {
                if(dialog.fld.isSQL()) {
                    dialog.showSQLDialog();
                }
				else {
                    dialog.showScriptDialog();
                }
            }
			else {
                dialog.close();
            }
        }
    }

    private final ColumnSelectionPane.FormulaOptionDialog dialog;
}
