package fendato.uql.builder;

import fendato.report.ReportLog;
import fendato.report.lens.xnode.XNodeTableLens;
import fendato.uql.VariableTable;
import fendato.uql.XDataService;
import fendato.uql.XFactory;
import fendato.uql.XQuery;
import fendato.uql.schema.UserVariable;
import fendato.uql.util.Config;
import fendato.uql.util.XUtil;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.internal.Common2D;
import fendato.widget.Grid2Layout;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.w3c.dom.Element;

/**
 * DefaultQueryProperty edits a query of one type: its name and its
 * definition, the query_TYPE element the query registry holds for it,
 * read by the query class Config names for the type. Below the definition
 * it shows the rows of the last preview.
 */
class DefaultQueryProperty extends QueryProperty {
   /**
    * Create the pane for the queries of a type.
    * @param type the type of the data sources of the queries.
    */
   DefaultQueryProperty(String type) {
      this.type = type;

      JPanel top = new JPanel();
      Grid2Layout layout = new Grid2Layout(new Insets(2, 4, 2, 4));

      top.setLayout(layout);
      top.add(new JLabel(Catalog.getString("Query") + ":"),
              layout.at(0, 0, 1, 1, 4));
      top.add(nameTF, layout.at(0, 1, 1, 1, 1));
      top.add(new JLabel(Catalog.getString("Data Source") + ":"),
              layout.at(1, 0, 1, 1, 4));
      top.add(dsLabel, layout.at(1, 1, 1, 1, 1));
      top.add(new JLabel(Catalog.getString("Definition") + ":"),
              layout.at(2, 0, 1, 2, 1));
      top.add(new JScrollPane(defTA), layout.at(3, 0, 1, 2));

      JPanel bottom = new JPanel(new BorderLayout());

      bottom.add(resultLabel, BorderLayout.NORTH);
      bottom.add(new JScrollPane(resultTable), BorderLayout.CENTER);

      JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, top,
                                        bottom);

      split.setResizeWeight(0.6);
      setLayout(new BorderLayout());
      add(split, BorderLayout.CENTER);

      nameTF.getDocument().addDocumentListener(changeListener);
      defTA.getDocument().addDocumentListener(changeListener);
   }

   /**
    * Show a query in the pane. The rows of an earlier preview are cleared.
    */
   public void setQuery(XQuery query) {
      this.query = query;
      // This drops the result of any preview still running, so it cannot fill the table for the
      // new query.
      cancel();

      StringWriter buf = new StringWriter();
      PrintWriter writer = new PrintWriter(buf);

      try {
         query.writeXML(writer);
      }
      catch(Exception ex) {
         // A failed write is only logged, and whatever text was written so far is shown.
         ReportLog.print(ex, 4);
      }

      writer.flush();
      nameTF.setText(query.getName());
      dsLabel.setText(query.getDataSource() == null ? "" :
                      query.getDataSource().getName());
      defTA.setText(buf.toString());
      defTA.setCaretPosition(0);
      resultLabel.setText(" ");
      // Rows from an earlier preview are cleared.
      resultTable.setModel(new DefaultTableModel());
      // This comes last, because the setText calls above mark the pane changed.
      setValueChanged(false);
   }

   /**
    * Get the query as the pane shows it, or the query as it was set if the
    * definition can not be read.
    */
   public XQuery getQuery() {
      try {
         return createQuery();
      }
      catch(Exception ex) {
         // When the definition cannot be read, the user's edits are lost without an error and the
         // old query is returned.
         return query;
      }
   }

   /**
    * Read the query from the pane: a new query of the class Config names
    * for the type, with the name in the name field and the data source of
    * the query that was set.
    * @throws Exception if the definition is not a query_TYPE element.
    */
   XQuery createQuery() throws Exception {
      Element elem = Tool.parseXML(new ByteArrayInputStream(
         defTA.getText().getBytes("UTF8"))).getDocumentElement();

      if(!elem.getTagName().equals("query_" + type)) {
         throw new Exception(Catalog.getString(
            "The definition must be the element") + " query_" + type);
      }

      XQuery nquery = (XQuery)
         Class.forName(Config.getQueryClass(type)).newInstance();

      nquery.setName(nameTF.getText().trim());
      // The data source comes from the query that was set, not from the definition or the pane.
      nquery.setDataSource(query.getDataSource());
      nquery.parseXML(elem);

      return nquery;
   }

   /**
    * Run the query as the pane shows it and show its rows. The user is
    * asked for the values of the query's parameters first. A preview that
    * is cancelled before it ends shows nothing.
    */
   public void preview() {
      // The number is taken before any work. A later preview or cancel changes previewId, and this
      // result is then dropped.
      final int id = ++previewId;
      String msg;
      DefaultTableModel model = new DefaultTableModel();

      try {
         XQuery nquery = createQuery();
         XDataService service = XFactory.getDataService();
         UserVariable[] params =
            service.getQueryParameters(getSession(), nquery, true);
         VariableTable vars = new VariableTable();

         // A query without parameters runs with an empty table and shows no dialog.
         if(params.length > 0) {
            // the choices of a variable are the rows of its choice query
            for(int i = 0; i < params.length; i++) {
               String choice = params[i].getChoiceQuery();

               if(choice != null && choice.length() > 0) {
                  // Choice queries run before the dialog so the choices can be offered in it.
                  XUtil.executeChoiceQuery(Common2D.findFrame(this), choice,
                                           params[i], getSession());
               }
            }

            vars = VariableEntry.show(Common2D.findFrame(this), params);

            // If the user closes the dialog, the method returns and the earlier result stays in
            // the table.
            if(vars == null) {
               return;
            }
         }

         XNodeTableLens lens =
            new XNodeTableLens(service.execute(getSession(), nquery, vars));
         int ncol = lens.getColCount();
         Object[] header = new Object[ncol];

         for(int i = 0; i < ncol; i++) {
            // Row 0 of the lens holds the column headers, and the data starts at row 1.
            header[i] = lens.getObject(0, i);
         }

         model.setColumnIdentifiers(header);

         for(int r = 1; lens.moreRows(r); r++) {
            Object[] row = new Object[ncol];

            for(int i = 0; i < ncol; i++) {
               row[i] = lens.getObject(r, i);
            }

            model.addRow(row);
         }

         msg = model.getRowCount() + " " + Catalog.getString("rows");
      }
      catch(Exception ex) {
         // A failure still shows an empty table and the message.
         ReportLog.print(ex, 3);
         msg = Catalog.getString("Preview failed") + ": " + ex.getMessage();
      }

      final String fmsg = msg;
      final DefaultTableModel fmodel = model;

      // The table and label are updated on the event thread, where the stale check is also made.
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            if(id != previewId) {
               return;
            }

            resultTable.setModel(fmodel);
            resultLabel.setText(fmsg);
            firePreview(new ActionEvent(DefaultQueryProperty.this,
               ActionEvent.ACTION_PERFORMED, fmsg));
         }
      });
   }

   /**
    * Drop the result of a preview that is still running.
    */
   void cancel() {
      previewId++;
   }

   private String type;
   private XQuery query;
   /**
    * This is volatile because preview writes it and the posted Runnable reads it on the event
    * thread.
    */
   private volatile int previewId = 0;
   JTextField nameTF = new JTextField(30);
   private JLabel dsLabel = new JLabel();
   private JTextArea defTA = new JTextArea(12, 40);
   private JLabel resultLabel = new JLabel(" ");
   private JTable resultTable = new JTable();
}
