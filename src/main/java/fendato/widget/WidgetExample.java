/*
 * Builds a demo frame with four widgets, each in a titled panel of a 2 by 2 grid, and a status
 * label along the bottom. Every listener sends its message through show, which sets the label and
 * prints the same text, so the label always holds the message of the latest change. The time combo
 * is given the time selector's date before any listener is added. The toggle button gets a popup
 * menu of three items, each reporting its own text.
 */
package fendato.widget;

import fendato.util.Catalog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.SimpleDateFormat;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * A frame holding the bean widgets: DateSelector, TimeSelector, TimeCombo
 * and ToggleMenuButton. What each one holds after a change is shown at the
 * bottom of the frame and printed on the standard output.
 */
public class WidgetExample {
   public static void main(String[] args) {
      final DateSelector dateSel = new DateSelector();
      final TimeSelector timeSel = new TimeSelector();
      final TimeCombo timeCombo = new TimeCombo();
      final ToggleMenuButton toggleB =
         new ToggleMenuButton(Catalog.getString("Toggle"));
      final JLabel status = new JLabel(" ");
      final SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd");
      final SimpleDateFormat timeFmt = new SimpleDateFormat("HH:mm:ss");
      JPopupMenu menu = new JPopupMenu();

      // The combo's listener is added only further down, so setting its date here produces no
      // status message.
      timeCombo.setDate(timeSel.getSelectedDate());

      for(int i = 1; i <= 3; i++) {
         // The item is final so its listener can read its text; each of the three items gets its
         // own listener, which reports the label built here followed by its number, 1 to 3.
         final JMenuItem mi = new JMenuItem(Catalog.getString("Item") + " " + i);

         menu.add(mi);
         mi.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               show(status, "ToggleMenuButton menu: " + mi.getText());
            }
         });
      }

      toggleB.setMenu(menu);

      dateSel.addItemListener(new ItemListener() {
         public void itemStateChanged(ItemEvent e) {
            // The date is read back from the widget rather than from the event.
            show(status, "DateSelector: " +
               dateFmt.format(dateSel.getSelectedDate()));
         }
      });

      timeSel.addItemListener(new ItemListener() {
         public void itemStateChanged(ItemEvent e) {
            show(status, "TimeSelector: " +
               timeFmt.format(timeSel.getSelectedDate()));
         }
      });

      timeCombo.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            show(status, "TimeCombo: " + timeFmt.format(timeCombo.getDate()));
         }
      });

      toggleB.addItemListener(new ItemListener() {
         public void itemStateChanged(ItemEvent e) {
            show(status, "ToggleMenuButton: " + (toggleB.isSelected() ?
               "selected" : "not selected"));
         }
      });

      JPanel pane = new JPanel();
      // Two rows and two columns with 5 pixel gaps; the four panels below fill it row by row.
      pane.setLayout(new GridLayout(2, 2, 5, 5));
      pane.add(titled("DateSelector", dateSel));
      pane.add(titled("TimeSelector", timeSel));
      pane.add(titled("TimeCombo", timeCombo));
      pane.add(titled("ToggleMenuButton", toggleB));

      JFrame frame = new JFrame(Catalog.getString("Widgets"));
      Container content = frame.getContentPane();

      content.setLayout(new BorderLayout());
      content.add(pane, BorderLayout.CENTER);
      content.add(status, BorderLayout.SOUTH);
      frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      // Sizes the frame to the preferred sizes of the grid and the status label.
      frame.pack();
      frame.setVisible(true);
   }

   /**
    * A panel with a title, holding a widget at its preferred size.
    */
   private static JPanel titled(String title, JComponent comp) {
      JPanel pnl = new JPanel();

      // A left-aligned FlowLayout keeps the widget at its preferred size instead of stretching it
      // to the grid cell.
      pnl.setLayout(new FlowLayout(FlowLayout.LEFT));
      pnl.setBorder(BorderFactory.createTitledBorder(title));
      pnl.add(comp);
      return pnl;
   }

   /**
    * The label and the standard output always get the same text, in this order.
    */
   private static void show(JLabel status, String msg) {
      status.setText(msg);
      System.out.println(msg);
   }
}
