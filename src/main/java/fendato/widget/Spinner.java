package fendato.widget;

import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * Spinner is an integer field with up and down arrows. The value stays
 * within a minimum and a maximum.
 */
public class Spinner extends JPanel {
   /**
    * Create a spinner for the values from min to max. The minimum is shown
    * first.
    * @param min the smallest value.
    * @param max the largest value.
    */
   public Spinner(int min, int max) {
      this.min = min;
      this.max = max;
      this.current = min;

      // the field is as wide as the widest value
      text = new JTextField(Integer.toString(max).length());
      text.setHorizontalAlignment(JTextField.RIGHT);
      // This runs before the document listener is added, so the first text does not reach
      // textChanged.
      showCurrent();

      JPanel arrows = new JPanel();
      arrows.setLayout(new GridLayout(2, 1));
      arrows.add(upB);
      arrows.add(downB);

      setLayout(new BorderLayout());
      add(text, BorderLayout.CENTER);
      add(arrows, BorderLayout.EAST);

      upB.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            // setCurrent clamps, so up at max and down at min leave the value as it is.
            setCurrent(current + 1);
         }
      });

      downB.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            setCurrent(current - 1);
         }
      });

      // setText replaces the text as a remove then an insert. The remove sees empty text and keeps
      // current, and the insert parses the new value, so text listeners hear twice.
      text.getDocument().addDocumentListener(new DocumentListener() {
         public void insertUpdate(DocumentEvent e) {
            textChanged();
         }

         public void removeUpdate(DocumentEvent e) {
            textChanged();
         }

         // For a plain field this reports attribute changes, not text.
         public void changedUpdate(DocumentEvent e) {
         }
      });

      // Enter commits the typed value: text that is not a value in range is
      // replaced by the current value before action listeners hear of it
      text.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            showCurrent();

            if(actionListener != null) {
               // After showCurrent, the command is the padded current value, not what was typed.
               actionListener.actionPerformed(new ActionEvent(Spinner.this,
                  ActionEvent.ACTION_PERFORMED, text.getText()));
            }
         }
      });

      text.addFocusListener(new FocusAdapter() {
         public void focusLost(FocusEvent e) {
            showCurrent();
         }
      });
   }

   /**
    * Set the current value. A value outside the range is moved to the
    * nearest end of it.
    */
   public void setCurrent(int val) {
      // For example, with 0 to 59, 75 becomes 59 and -3 becomes 0.
      current = Math.max(min, Math.min(max, val));
      showCurrent();
   }

   /**
    * Get the current value. This is the last value in range that was set or
    * typed; text that is not a number in range does not change it.
    */
   public int getCurrent() {
      return current;
   }

   /**
    * Set whether the value can be typed.
    */
   public void setEditable(boolean editable) {
      text.setEditable(editable);
   }

   /**
    * Add an action listener. An ActionEvent is fired when Enter is pressed
    * in the field.
    */
   public void addActionListener(ActionListener l) {
      // The multicaster chains listeners. The field stays null until the first one is added.
      actionListener = AWTEventMulticaster.add(actionListener, l);
   }

   /**
    * Add a text listener. A TextEvent is fired whenever the text changes,
    * by typing or by the arrows.
    */
   public void addTextListener(TextListener l) {
      textListener = AWTEventMulticaster.add(textListener, l);
   }

   public void setForeground(Color fg) {
      super.setForeground(fg);

      // the superclass constructor calls this before the field exists
      if(text != null) {
         text.setForeground(fg);
      }
   }

   public void setBackground(Color bg) {
      super.setBackground(bg);

      if(text != null) {
         text.setBackground(bg);
      }
   }

   public void setFont(Font fnt) {
      super.setFont(fnt);

      if(text != null) {
         text.setFont(fnt);
      }
   }

   /**
    * Show the current value, with leading zeros up to the width of the
    * maximum, e.g. 5 shows as 05 when the maximum is 59.
    */
   private void showCurrent() {
      String str = Integer.toString(current);

      // The width is the digit count of max. With max 100, 7 shows as 007.
      while(str.length() < Integer.toString(max).length()) {
         str = "0" + str;
      }

      // Equal text is not set again, so focus loss or Enter on a valid value fires no document
      // events and no text listeners.
      if(!str.equals(text.getText())) {
         text.setText(str);
      }
   }

   /**
    * Take the typed value if it is a number in range, and tell the text
    * listeners.
    */
   private void textChanged() {
      try {
         int val = Integer.parseInt(text.getText().trim());

         // A number out of range leaves current as it is. The text stays until Enter or focus loss
         // replaces it.
         if(val >= min && val <= max) {
            current = val;
         }
      }
      catch(NumberFormatException ex) {
         // not a number (yet), the current value is kept
      }

      // Text listeners hear every change, even when the value is not taken.
      if(textListener != null) {
         textListener.textValueChanged(new TextEvent(this,
            TextEvent.TEXT_VALUE_CHANGED));
      }
   }

   int min, max, current;
   JTextField text;
   BasicArrowButton upB = new BasicArrowButton(SwingConstants.NORTH);
   BasicArrowButton downB = new BasicArrowButton(SwingConstants.SOUTH);
   private ActionListener actionListener = null;
   private TextListener textListener = null;
}
