/*
 * Makes a released Delete key behave like the delete action by calling the pane's deleteListener
 * with a new ActionEvent.
 */
package fendato.uql.builder;

import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Delete a node when the delete key is pressed.
 */
class XBuildPaneDeleteKeyListener extends KeyAdapter {
   XBuildPaneDeleteKeyListener(XBuildPane pane) {
      this.pane = pane;
   }

   public void keyReleased(KeyEvent e) {
      if(e.getKeyCode() == KeyEvent.VK_DELETE) {
         pane.deleteListener.actionPerformed(new ActionEvent(this, 0, ""));
      }
   }

   private final XBuildPane pane;
}
