package fendato.report.design;

import fendato.report.ReportLog;
import fendato.report.StylePage;
import fendato.report.StyleSheet;
import fendato.report.XSessionManager;
import fendato.report.design.binding.BindingDialog;
import fendato.report.design.binding.BindingPaneHolder;
import fendato.report.design.dataview.DataViewListDialog;
import fendato.report.design.script.JSFontEditor;
import fendato.report.design.script.JSFormatEditor;
import fendato.report.design.script.JSImageEditor;
import fendato.report.design.script.JSLineEditor;
import fendato.report.design.script.JSPresenterEditor;
import fendato.report.design.script.JSValueEditor;
import fendato.report.internal.DesignSession;
import fendato.report.internal.ReportGenerator;
import fendato.report.internal.TableElementDef;
import fendato.report.internal.TextElementDef;
import fendato.report.internal.dataview.DataViewAttr;
import fendato.report.io.TextGenerator;
import fendato.report.lens.DefaultTableLens;
import fendato.uql.builder.XBuildView;
import fendato.util.Catalog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * DesignExample opens the designer dialogs on a small report, as the
 * designer would: the data binding dialog of a table, the data view dialogs
 * and the script property editors. The report (a title and a table) is run
 * after each change and shown as text. Queries come from the registry of
 * the home directory (sree.home):
 * <pre>
 *    java -Dsree.home=DIR fendato.report.design.DesignExample
 * </pre>
 */
public class DesignExample extends JFrame implements DesignRuntime, DesignView {
   /**
    * Open the example window.
    */
   public static void main(String[] args) {
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            DesignExample frame = new DesignExample();

            frame.pack();
            frame.setLocationRelativeTo(null);
            frame.setVisible(true);
         }
      });
   }

   /**
    * Create the example window and its report.
    */
   public DesignExample() {
      super("Design Example");
      setDefaultCloseOperation(EXIT_ON_CLOSE);

      report = new StyleSheet();
      report.addElement(new TextElementDef(report, "Sales"));

      DefaultTableLens table = new DefaultTableLens(1, 1);

      table.setObject(0, 0, Catalog.getString("(no data)"));
      tableElem = new TableElementDef(report, table);
      report.addElement(tableElem);

      JPanel buttons = new JPanel();

      buttons.setLayout(new GridLayout(0, 1, 2, 2));
      addButton(buttons, "Table Binding", new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            BindingDialog.show(DesignExample.this, DesignExample.this,
                               DesignExample.this, tableElem, refresh);
         }
      });
      addButton(buttons, "Data Views", new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            DataViewListDialog.show(DesignExample.this, DesignExample.this,
                                    DesignExample.this, report, refresh);
         }
      });
      addButton(buttons, "Data View Binding", new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            bindDataView();
         }
      });
      addButton(buttons, "Font", new EditorListener(new JSFontEditor()));
      addButton(buttons, "Format", new EditorListener(new JSFormatEditor()));
      addButton(buttons, "Line Style", new EditorListener(new JSLineEditor()));
      addButton(buttons, "Image", new EditorListener(new JSImageEditor()));
      addButton(buttons, "Presenter",
                new EditorListener(new JSPresenterEditor()));
      addButton(buttons, "Apply Script", new ActionListener() {
         public void actionPerformed(ActionEvent evt) {
            String script = scriptArea.getText().trim();

            tableElem.setScript(script.length() == 0 ? null : script);
            refresh();
         }
      });

      JPanel west = new JPanel();

      west.setLayout(new BorderLayout());
      west.add(buttons, BorderLayout.NORTH);

      scriptArea.setBorder(BorderFactory.createTitledBorder(
         Catalog.getString("Table Script")));
      outputArea.setEditable(false);
      outputArea.setFont(new Font("Monospaced", Font.PLAIN, 12));

      JScrollPane output = new JScrollPane(outputArea);

      output.setPreferredSize(new Dimension(560, 360));

      JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
         new JScrollPane(scriptArea), output);

      split.setDividerLocation(90);
      getContentPane().setLayout(new BorderLayout(5, 5));
      getContentPane().add(west, BorderLayout.WEST);
      getContentPane().add(split, BorderLayout.CENTER);

      refresh();
   }

   private void addButton(JPanel pane, String label, ActionListener listener) {
      JButton button = new JButton(Catalog.getString(label) + "...");

      button.setName(label);
      button.addActionListener(listener);
      pane.add(button);
   }

   /**
    * Bind the table to the first data view of the report, in the data view
    * panes of the binding dialog.
    */
   private void bindDataView() {
      if(report.getDataViewCount() == 0) {
         JOptionPane.showMessageDialog(this,
            Catalog.getString("The report has no data view, create one first."));
         return;
      }

      if(tableElem.getDataViewAttr() == null) {
         DataViewAttr attr = new DataViewAttr();

         attr.setDataViewName(report.getDataView(0).getName());
         tableElem.setDataViewAttr(attr);
      }

      // the data view panes: view, columns and conditions
      BindingDialog.show(this, this, this, tableElem, refresh,
                         BindingPaneHolder.CUSTOM_SUMMARY |
                         BindingPaneHolder.CUSTOM_COLUMN |
                         BindingPaneHolder.CUSTOM_CONDITION,
                         Catalog.getString("Data View Binding"), false);
   }

   /**
    * Get the report of the example.
    */
   public StyleSheet getReport() {
      return report;
   }

   /**
    * Get the table element of the report.
    */
   public TableElementDef getTableElement() {
      return tableElem;
   }

   /**
    * Get the text the report was last run to.
    */
   public String getOutput() {
      return outputArea.getText();
   }

   /**
    * Run the report and show it as text.
    */
   public void refresh() {
      try {
         ByteArrayOutputStream out = new ByteArrayOutputStream();

         session.execute(report);
         new TextGenerator(out).generate(report);
         outputArea.setText(out.toString("UTF8"));
      }
      catch(Exception ex) {
         ReportLog.print(ex, 4);
         outputArea.setText(ex.toString());
      }
   }

   /**
    * Get the session manager that runs the queries of the dialogs.
    */
   public XSessionManager getSessionManager() {
      return session;
   }

   /**
    * The example has no query builder.
    */
   public XBuildView getBuilder() {
      return null;
   }

   /**
    * Get the first page of the report, as the designer shows it.
    */
   public Page getCurrentPage() {
      Vector pages = ReportGenerator.generateAll(report);

      return pages.size() == 0 ? null : new Page((StylePage) pages.elementAt(0));
   }

   /**
    * Opens a script property editor; its value is inserted into the script
    * at the caret.
    */
   private class EditorListener implements ActionListener {
      EditorListener(JSValueEditor editor) {
         this.editor = editor;
      }

      public void actionPerformed(ActionEvent evt) {
         editor.show(scriptArea);
      }

      private JSValueEditor editor;
   }

   private ActionListener refresh = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         refresh();
      }
   };

   private StyleSheet report;
   private TableElementDef tableElem;
   private DesignSession session = new DesignSession();
   private JTextArea scriptArea = new JTextArea(4, 40);
   private JTextArea outputArea = new JTextArea();
}
