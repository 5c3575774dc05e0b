/*
 * Edits a query already stored in a report through a modal dialog. editQuery looks up the query by
 * name, picks a Frame or Dialog owner and shows the dialog. init builds the form and fills it from
 * the query. OK runs update, which checks both numbers before changing anything, writes all four
 * settings and then closes the dialog. Cancel closes it without writing.
 */
package fendato.report.design;

import fendato.report.ReportSheet;
import fendato.uql.XQuery;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.internal.Common2D;
import fendato.util.internal.NumField;
import fendato.widget.Grid2Layout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * LocalQueryDialog edits a local query, a query defined in the report
 * itself: its description, the maximum number of rows it returns, its
 * timeout and whether it is listed to the users of the report.
 */
public class LocalQueryDialog extends JDialog {
   /**
    * Edit a local query of a report in a modal dialog.
    * @param owner a component of the window the dialog belongs to.
    * @param report the report holding the query.
    * @param name the query name.
    */
   public static void editQuery(Component owner, ReportSheet report,
                                String name) {
      XQuery query = report.getQuery(name);

      // An unknown name gets a message and no dialog, so the constructors never see a null query.
      if(query == null) {
         JOptionPane.showMessageDialog(owner,
            Catalog.getString("Query not found") + ": " + name);
         return;
      }

      Window win = Common2D.findWindow(owner);
      // JDialog takes either a Frame or a Dialog owner, so the owner's class picks the
      // constructor; any window that is not a Dialog is cast to Frame.
      LocalQueryDialog dialog = (win instanceof Dialog) ?
         new LocalQueryDialog((Dialog) win, query) :
         new LocalQueryDialog((Frame) win, query);

      Tool.show(dialog);
   }

   private LocalQueryDialog(Frame owner, XQuery query) {
      // The true argument makes the dialog modal in both constructors.
      super(owner, true);
      init(query);
   }

   private LocalQueryDialog(Dialog owner, XQuery query) {
      super(owner, true);
      init(query);
   }

   private void init(XQuery query) {
      // The query is kept here because update writes the edited values into this same object.
      this.query = query;
      setTitle(Catalog.getString("Local Query") + " - " + query.getName());

      Grid2Layout layout = new Grid2Layout(new Insets(3, 3, 3, 3));
      JPanel pane = new JPanel();

      pane.setLayout(layout);
      pane.add(new JLabel(Catalog.getString("Data Source") + ":"),
               layout.at(0, 0, 1, 1, 4));
      // A query with no data source shows an empty label instead of a name.
      pane.add(new JLabel(query.getDataSource() == null ? "" :
                          query.getDataSource().getName()),
               layout.at(0, 1, 1, 1, 1));
      pane.add(new JLabel(Catalog.getString("Max Rows") + ":"),
               layout.at(1, 0, 1, 1, 4));
      pane.add(maxRowsTF, layout.at(1, 1, 1, 1, 1));
      pane.add(new JLabel(Catalog.getString("Timeout") + ":"),
               layout.at(2, 0, 1, 1, 4));
      pane.add(timeoutTF, layout.at(2, 1, 1, 1, 1));
      pane.add(visibleCB, layout.at(3, 1, 1, 1, 1));
      pane.add(new JLabel(Catalog.getString("Description") + ":"),
               layout.at(4, 0, 1, 1, 12));
      pane.add(new JScrollPane(descTA), layout.at(4, 1));

      // The fields are filled after the layout is built. Nothing goes back to the query until OK
      // passes update.
      maxRowsTF.setValue(query.getMaxRows());
      timeoutTF.setValue(query.getTimeout());
      visibleCB.setSelected(query.isVisible());
      // A null description is shown as empty text, so saving without edits writes "" back, not
      // null.
      descTA.setText(query.getDescription() == null ? "" :
                     query.getDescription());

      JPanel buttons = new JPanel();
      JButton okB = new JButton(Catalog.getString("OK"));
      JButton cancelB = new JButton(Catalog.getString("Cancel"));

      buttons.setLayout(new FlowLayout(FlowLayout.CENTER, 15, 5));
      buttons.add(okB);
      buttons.add(cancelB);

      getContentPane().setLayout(new BorderLayout(5, 5));
      getContentPane().add(pane, BorderLayout.CENTER);
      getContentPane().add(buttons, BorderLayout.SOUTH);

      okB.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            // When update fails the dialog stays open, keeping the user's input so it can be
            // corrected.
            if(update()) {
               dispose();
            }
         }
      });
      cancelB.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            dispose();
         }
      });
   }

   /**
    * Write the settings to the query.
    * @return false if a number is not valid; the query is then unchanged.
    */
   private boolean update() {
      // Both numbers are checked before any setter runs, so a failed check leaves every setting of
      // the query as it was.
      if(!maxRowsTF.isIntValid(true) || !timeoutTF.isIntValid(true)) {
         return false;
      }

      // For example, a timeout of -5 with 100 max rows stops here, and neither value is written.
      if(maxRowsTF.intValue() < 0 || timeoutTF.intValue() < 0) {
         JOptionPane.showMessageDialog(this,
            Catalog.getString("The number can not be negative!"));
         return false;
      }

      query.setMaxRows(maxRowsTF.intValue());
      query.setTimeout(timeoutTF.intValue());
      query.setVisible(visibleCB.isSelected());
      query.setDescription(descTA.getText());
      return true;
   }

   private XQuery query;
   private NumField maxRowsTF = new NumField(8, true);
   private NumField timeoutTF = new NumField(8, true);
   private JCheckBox visibleCB = new JCheckBox(Catalog.getString("Visible"));
   private JTextArea descTA = new JTextArea(4, 24);
}
