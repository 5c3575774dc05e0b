package fendato.widget;

import fendato.widget.util.EventMgr;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * ComboBase is a text field with a drop-down button. The button pops up
 * the panel that the subclass builds in createMenu() below the field.
 */
public abstract class ComboBase extends JPanel {
   /**
    * Create an empty combo.
    * @param columns the number of columns of the text field.
    */
   public ComboBase(int columns) {
      this("", columns);
   }

   /**
    * Create a combo showing a text, as wide as the text.
    */
   public ComboBase(String text) {
      // With 0 columns the field's preferred width follows its text.
      this(text, 0);
   }

   /**
    * Create a combo showing a text.
    * @param columns the number of columns of the text field.
    */
   public ComboBase(String text, int columns) {
      textField = new JTextField(text, columns);
      // init is called from this constructor, so a subclass override runs before the subclass
      // field initializers; a field it sets there is overwritten by any initializer.
      init();
   }

   /**
    * Lay out the field and the button. Subclasses extend this to create
    * their own parts; it runs in the constructor, before the subclass
    * fields are initialized.
    */
   protected void init() {
      // eventMgr is made here rather than in an initializer; an override of init that skips
      // super.init leaves it null, and addActionListener then fails.
      eventMgr = new EventMgr();
      arrowB = new BasicArrowButton(SwingConstants.SOUTH);

      setLayout(new BorderLayout());
      add(textField, BorderLayout.CENTER);
      add(arrowB, BorderLayout.EAST);

      arrowB.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            popup();
         }
      });
   }

   /**
    * Create the panel shown in the popup. It is called each time the popup
    * is shown.
    */
   protected abstract JPanel createMenu();

   /**
    * Show the popup below the field.
    */
   public void popup() {
      // The old popup is hidden first, so at most one is open; createMenu builds a new panel each
      // time.
      popdown();
      menu = new JPopupMenu();
      menu.setLayout(new BorderLayout());
      menu.add(createMenu(), BorderLayout.CENTER);
      // y is the combo's height, so the popup opens just below it.
      menu.show(this, 0, getHeight());
   }

   /**
    * Hide the popup.
    */
   public void popdown() {
      if(menu != null) {
         // menu is cleared, so a second popdown does nothing.
         menu.setVisible(false);
         menu = null;
      }
   }

   /**
    * Set the text in the field.
    */
   public void setText(String text) {
      textField.setText(text);
   }

   /**
    * Get the text in the field.
    */
   public String getText() {
      return textField.getText();
   }

   /**
    * Set whether the text can be typed.
    */
   public void setEditable(boolean editable) {
      textField.setEditable(editable);
   }

   public void setForeground(Color fg) {
      super.setForeground(fg);

      // the superclass constructor calls this before the field exists
      if(textField != null) {
         textField.setForeground(fg);
      }
   }

   public void setBackground(Color bg) {
      super.setBackground(bg);

      // Null for the same reason as in setForeground.
      if(textField != null) {
         textField.setBackground(bg);
      }
   }

   public void setFont(Font fnt) {
      super.setFont(fnt);

      // Null for the same reason; setFont is also reached while the panel is built.
      if(textField != null) {
         textField.setFont(fnt);
      }
   }

   /**
    * Add an action listener. Subclasses fire an ActionEvent when a value is
    * chosen in the popup.
    */
   public void addActionListener(ActionListener l) {
      eventMgr.addActionListener(l);
   }

   // assigned in the constructor and init(), so they have no initializers
   protected EventMgr eventMgr;
   JTextField textField;
   BasicArrowButton arrowB;
   JPopupMenu menu;
}
