/*
 * Opens a variable dialog built from the pane's repository and the current property pane.
 * MetaDataProperty panes get the metadata form of the dialog, and any other pane is cast to
 * QueryProperty.
 */
package fendato.uql.builder;

import fendato.uql.erm.gui.MetaDataProperty;
import fendato.uql.util.gui.VariableDialog;
import fendato.util.Tool;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * The variable action.
 */
class XBuildPaneVariablesAction extends AbstractAction {
   XBuildPaneVariablesAction(XBuildPane pane, String name) {
      super(name);
      this.pane = pane;

      putValue(SMALL_ICON, "images/parameter.gif");
   }

   public void actionPerformed(ActionEvent evt) {
      VariableDialog dialog = null;

      if(pane.currpane instanceof MetaDataProperty) {
         dialog = new VariableDialog(pane.repository,
            (MetaDataProperty) pane.currpane);
      }
      else {
         dialog = new VariableDialog(pane.repository,
            (QueryProperty) pane.currpane);
      }

      // The dialog is displayed through Tool.show once built.
      Tool.show(dialog);
   }

   private final XBuildPane pane;
}
