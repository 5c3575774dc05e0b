/*
 * Gives keyboard focus to the preview pane whenever a mouse click reaches the component this
 * listener is attached to.
 */
package fendato.report;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Mouse click request focus handler.
 */
class ClickFocusAdapter extends MouseAdapter {
   ClickFocusAdapter(PreviewPane pane) {
      this.pane = pane;
   }

   public void mouseClicked(MouseEvent evt) {
      pane.requestFocus();
   }

   private final PreviewPane pane;
}
