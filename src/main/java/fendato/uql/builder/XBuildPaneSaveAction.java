/*
 * Saves the pane's current item by calling pane.save(), the same call the new-item actions make
 * when the user chooses to keep unsaved edits.
 */
package fendato.uql.builder;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * The save action.
 */
class XBuildPaneSaveAction extends AbstractAction {
   /**
    * Constructor.
    */
   XBuildPaneSaveAction(XBuildPane pane, String name) {
      super(name);

      this.pane = pane;

      putValue(SMALL_ICON, "images/save.gif");
   }

   /**
    * Save the current item.
    */
   public void actionPerformed(ActionEvent evt) {
      pane.save();
   }

   private final XBuildPane pane;
}
