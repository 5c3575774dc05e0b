package fendato.report.design.binding;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Listens to the calculate field option dialog to update its enabled state.
 */
class ColumnSelectionPaneFormulaTypeListener implements ChangeListener {
    ColumnSelectionPaneFormulaTypeListener(ColumnSelectionPane.FormulaOptionDialog dialog) {
	this.dialog = dialog;
    }

    /**
     * Any state change in the watched component rechecks which dialog controls are enabled.
     */
    public void stateChanged(ChangeEvent evt) {
	// Radio buttons fire change events on rollover and press as well as on selection; setEnabled
	// only reads the radio states, so repeated calls are harmless.
	dialog.setEnabled();
    }

    private final ColumnSelectionPane.FormulaOptionDialog dialog;
}
