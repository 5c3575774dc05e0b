/*
 * Shows a modal confirmation dialog with the message in the centre and, along the bottom, buttons
 * picked by the bits of an option mask. Each button's listener stores its result code in the
 * public value field and disposes the dialog. Because the dialog is modal, a caller that shows it
 * gets control back once a button is pressed and can then read value. Closing the window without
 * pressing a button leaves value at its initial 0, which matches no result code.
 */
package fendato.report.io.crystal;

import fendato.util.Catalog;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * <code>JOptionPane</code> can't do "YES TO ALL", "NO TO ALL", "CANCEL".
 * So we intend to render a new confirm box.
 */
public class ConfirmDialogEx extends JDialog {
   public ConfirmDialogEx(Dialog parent, String title,
	   String msg, int option) {
      super(parent, title, true);
      init(msg, option);
   }

   public ConfirmDialogEx(Frame parent, String title,
	   String msg, int option) {
      super(parent, title, true);
      init(msg, option);
   }

   /**
    * Buttons are added in the order the bits are tested, so YES_NO_ALL_CANCEL_OPTION (7 = 1|2|4)
    * lays out Yes, No, Yes to All, No to All, Cancel, and a mask of 0 leaves the bottom panel
    * empty. The buttons and listeners are field initializers, which run before the constructor
    * body calls this method, so none of them is null here.
    */
   void init(String msg, int option) {
      JPanel panel = new JPanel();
      panel.add(new JLabel(msg));
      getContentPane().add(panel, BorderLayout.CENTER);

      JPanel panel1 = new JPanel();

      // bit 1: yes/no buttons
      if((option & 1) > 0) {
	 panel1.add(yesB);
	 yesB.addActionListener(yesListener);
	 panel1.add(noB);
	 noB.addActionListener(noListener);
      }

      // bit 4: yes to all/no to all buttons
      if((option & 4) > 0) {
	 panel1.add(yesAllB);
	 yesAllB.addActionListener(yesAllListener);
	 panel1.add(noAllB);
	 noAllB.addActionListener(noAllListener);
      }

      // bit 2: cancel button
      if((option & 2) > 0) {
	 panel1.add(cancelB);
	 cancelB.addActionListener(cancelListener);
      }

      getContentPane().add(panel1, BorderLayout.SOUTH);
   }

   ActionListener yesListener = new ActionListener() {
      public void actionPerformed(ActionEvent ev) {
	 value = YES_OPTION;
	 dispose();
      }
   };

   ActionListener noListener = new ActionListener() {
      public void actionPerformed(ActionEvent ev) {
	 value = NO_OPTION;
	 dispose();
      }
   };

   ActionListener yesAllListener = new ActionListener() {
      public void actionPerformed(ActionEvent ev) {
	 value = YESALL_OPTION;
	 dispose();
      }
   };

   ActionListener noAllListener = new ActionListener() {
      public void actionPerformed(ActionEvent ev) {
	 value = NOALL_OPTION;
	 dispose();
      }
   };

   ActionListener cancelListener = new ActionListener() {
      public void actionPerformed(ActionEvent ev) {
	 value = CANCEL_OPTION;
	 dispose();
      }
   };

   public int value = 0;
   JButton yesB = new JButton(Catalog.getString("Yes"));
   JButton noB = new JButton(Catalog.getString("No"));
   JButton yesAllB = new JButton(Catalog.getString("Yes to All"));
   JButton noAllB = new JButton(Catalog.getString("No to All"));
   JButton cancelB = new JButton(Catalog.getString("Cancel"));

   /**
    * The option masks are sums of the bits tested in init. The result codes below are a separate
    * set, so YES_OPTION and YES_NO_OPTION both equal 1 without meaning the same thing.
    */
   public static final int YES_NO_OPTION = 1;
   public static final int YES_NO_CANCEL_OPTION = 3;
   public static final int YES_NO_ALL_OPTION = 5;
   public static final int YES_NO_ALL_CANCEL_OPTION = 7;
   public static final int YES_OPTION = 1;
   public static final int NO_OPTION = 2;
   public static final int YESALL_OPTION = 3;
   public static final int NOALL_OPTION = 4;
   public static final int CANCEL_OPTION = 5;
}
