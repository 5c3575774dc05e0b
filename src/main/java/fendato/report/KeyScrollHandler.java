/*
 * Turns key presses on a preview pane into actions: Page Up/Down and the arrow keys move the
 * vertical scroll value, Alt+F4 or Ctrl+Q disposes the enclosing window, and Ctrl+Shift+Alt+S
 * saves the report. After every key that passes the first check, it sends a value-changed
 * adjustment event, so listeners see the scroll value.
 */
package fendato.report;

import fendato.util.internal.Common2D;

import java.awt.Adjustable;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.AdjustmentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Keyboard handler for scrolling, closing the window and saving the report.
 */
class KeyScrollHandler extends KeyAdapter {
   KeyScrollHandler(PreviewPane pane) {
      this.pane = pane;
   }

   public void keyPressed(KeyEvent evt) {
      // Ignores keys another listener already consumed, and does nothing while the pane has no
      // scroll pane.
      if(evt.isConsumed() || pane.scrollpane == null) {
	 return;
      }

      Adjustable vadj = pane.getVAdjustable();

      switch(evt.getKeyCode()) {
      case KeyEvent.VK_PAGE_UP:
	 vadj.setValue(vadj.getValue() - pane.getBlockIncrement(vadj));
	 break;
      case KeyEvent.VK_PAGE_DOWN:
	 vadj.setValue(vadj.getValue() + pane.getBlockIncrement(vadj));
	 break;
      case KeyEvent.VK_UP:
	 vadj.setValue(vadj.getValue() - vadj.getUnitIncrement());
	 break;
      case KeyEvent.VK_DOWN:
	 vadj.setValue(vadj.getValue() + vadj.getUnitIncrement());
	 break;
      case KeyEvent.VK_F4:
      case KeyEvent.VK_Q:
	 // F4 and Q share one case, so the modifier is checked for each key; plain F4 or plain Q does
	 // nothing.
	 if(evt.getKeyCode() == KeyEvent.VK_F4 && evt.isAltDown() ||
	    evt.getKeyCode() == KeyEvent.VK_Q && evt.isControlDown()) {
	    Window window = Common2D.findWindow(pane);

	    if(window != null) {
	       window.dispose();
	    }
	 }

	 break;
      case KeyEvent.VK_S:
	 if(evt.isControlDown() && evt.isShiftDown() && evt.isAltDown()) {
	    pane.saveReport();
	 }

	 break;
      }

      ((Component) vadj).dispatchEvent(
	 new AdjustmentEvent(vadj, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED,
			     0, vadj.getValue()));
   }

   private final PreviewPane pane;
}
