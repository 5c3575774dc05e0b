package fendato.widget;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;

/**
 * ToggleMenuButton is a button that has three states, selected, not selected,
 * and menu.
 */
public class ToggleMenuButton extends JToggleButton {
   /**
    * Create a default button with no text and no icon.
    */
   public ToggleMenuButton() {
      init();
   }

   /**
    * Create a button with an icon.
    */
   public ToggleMenuButton(Icon icon) {
      super(icon);
      init();
   }

   /**
    * Create a button with an icon and a selected state.
    */
   public ToggleMenuButton(Icon icon, boolean selected) {
      super(icon, selected);
      init();
   }

   /**
    * Create a button with a string.
    */
   public ToggleMenuButton(String text) {
      super(text);
      init();
   }

   /**
    * Create a button with a string and a selected state.
    */
   public ToggleMenuButton(String text, boolean selected) {
      super(text, selected);
      init();
   }

   /**
    * Create a button with an icon and a string.
    */
   public ToggleMenuButton(String text, Icon icon) {
      super(text, icon);
      init();
   }

   /**
    * Create a button with an icon, a string, and a selected state.
    */
   public ToggleMenuButton(String text, Icon icon, boolean selected) {
      super(text, icon, selected);
      init();
   }

   /**
    * Init the button.
    */
   private void init() {
      // Every constructor calls this after its super call, so the arrow and its box size exist
      // before the first paint or mouse event.
      arrow = new ImageIcon(getClass().getResource(
         "/fendato/widget/images/menutrigger.gif"));
      arrowBox.width = arrow.getIconWidth();
      arrowBox.height = arrow.getIconHeight();

      // Needed so processMouseEvent sees presses even when no mouse listener is registered.
      enableEvents(AWTEvent.MOUSE_EVENT_MASK);
   }

   /**
    * Get the menu shown when the menu trigger is pressed.
    */
   public JPopupMenu getMenu() {
      return menu;
   }

   /**
    * Set the menu shown when the menu trigger is pressed.
    */
   public void setMenu(JPopupMenu menu) {
      this.menu = menu;
      repaint();
   }

   /**
    * Paint the menu trigger.
    */
   public void paint(Graphics g) {
      super.paint(g);

      // With no menu or when disabled, no arrow is drawn and arrowBox keeps its last position,
      // possibly (0, 0) before the first paint.
      if(menu == null || !isEnabled()) {
         return;
      }

      Dimension size = getSize();
      // An icon-only button places the arrow inside its real insets; any button with text uses a
      // fixed 2-pixel margin instead.
      Insets ins = getIcon() != null && getText() == null ?
         getInsets() : new Insets(2, 2, 2, 2);

      // The arrow sits in the bottom-right corner. For a 40x30 button, 2-pixel insets and an 8x8
      // arrow, the box starts at (30, 20).
      arrowBox.x = size.width - ins.right - arrowBox.width;
      arrowBox.y = size.height - ins.bottom - arrowBox.height;
      arrow.paintIcon(this, g, arrowBox.x, arrowBox.y);
   }

   /**
    * Set the enabled state.
    */
   public void setEnabled(boolean b) {
      super.setEnabled(b);
      repaint();
   }

   /**
    * Do not fire change event to avoid meaningless selection change events.
    */
   protected void fireStateChanged() {
      // A press on the trigger never unselects the button: it forces selection on, and that
      // setSelected call fires its own change event instead.
      if(inTrigger && !isSelected()) {
         setSelected(true);
      }
      else {
         super.fireStateChanged();
      }
   }

   /**
    * Do not fire change event to avoid meaningless selection change events.
    */
   protected void fireItemStateChanged(ItemEvent event) {
      if(inTrigger && !isSelected()) {
         setSelected(true);
      }
      else {
         super.fireItemStateChanged(event);
      }
   }

   /**
    * Process mouse events.
    */
   protected void processMouseEvent(MouseEvent e) {
      if(!isEnabled()) {
         return;
      }

      // The trigger state is taken only on press, before the superclass toggles the selection, so
      // the fire methods above already see it.
      if(menu != null && e.getID() == MouseEvent.MOUSE_PRESSED) {
         inTrigger = arrowBox.contains(e.getX(), e.getY());
      }

      // The superclass runs first so the toggle is handled before any popup appears.
      super.processMouseEvent(e);

      // display the popup menu when mouse released in the menu trigger
      if(e.getID() == MouseEvent.MOUSE_RELEASED && inTrigger &&
         menu != null)
   {
         // Cleared before showing so the next press starts fresh; the menu opens just below the
         // arrow.
         inTrigger = false;
         menu.show(this, arrowBox.x, arrowBox.y + arrowBox.height);
      }
   }

   Rectangle arrowBox = new Rectangle();
   boolean inTrigger = false;
   ImageIcon arrow;
   JPopupMenu menu = null;
}
