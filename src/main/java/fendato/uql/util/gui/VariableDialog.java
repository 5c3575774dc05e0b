package fendato.uql.util.gui;

import fendato.uql.XQuery;
import fendato.uql.XRepository;
import fendato.uql.builder.QueryProperty;
import fendato.uql.erm.VirtualPrivateModel;
import fendato.uql.erm.XDataModel;
import fendato.uql.erm.gui.MetaDataProperty;
import fendato.uql.schema.UserVariable;
import fendato.util.Catalog;
import fendato.util.internal.Common2D;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * VariableDialog lists the variables of the query a query pane shows, or
 * the variables the virtual private models of the data model a meta data
 * pane shows use in their conditions: name, alias, type, default value,
 * whether the user is prompted for it, and the query its choices come
 * from.
 */
public class VariableDialog extends JDialog {
   /**
    * Create the dialog for the variables of a query.
    * @param repository the repository the choice queries are looked up in.
    * @param pane the pane showing the query.
    */
   public VariableDialog(XRepository repository, QueryProperty pane) {
      // The shared constructor creates the table model before rows are added.
      this(pane);

      XQuery query = pane.getQuery();

      for(Enumeration e = query.getVariableNames(); e.hasMoreElements();) {
         UserVariable var = query.getVariable((String) e.nextElement());
         String choice = var.getChoiceQuery();

         // a choice query missing in the repository gives no choices
         if(choice != null && repository.getQuery(choice) == null) {
            // The cell then shows the name with the suffix, e.g. "q1 (not found)".
            choice += " (" + Catalog.getString("not found") + ")";
         }

         // A variable without a value node shows an empty default cell. The type node is used
         // without a null check.
         model.addRow(new Object[] {var.getName(), var.getAlias(),
            var.getTypeNode().getType(), var.getValueNode() == null ? null :
            var.getValueNode().format(), Boolean.valueOf(var.isPrompt()),
            choice});
      }
   }

   /**
    * Create the dialog for the variables of the private models of a data
    * model. They are text variables without defaults, prompted for.
    * @param repository the repository the data model is kept in.
    * @param pane the pane showing a part of the data model.
    */
   public VariableDialog(XRepository repository, MetaDataProperty pane) {
      this(pane);

      // The data model is looked up in the repository by the data source name of the pane's model.
      XDataModel dmodel =
         repository.getDataModel(pane.getDataModel().getDatasource());
      Vector names = new Vector();

      for(Enumeration e = dmodel.getVirtualPrivateModels();
          e.hasMoreElements();)
      {
         VirtualPrivateModel vpm = (VirtualPrivateModel) e.nextElement();

         for(Enumeration e2 = vpm.getVariableNames(); e2.hasMoreElements();) {
            Object name = e2.nextElement();

            // A variable used by several private models is listed once, in the order first seen.
            if(!names.contains(name)) {
               names.addElement(name);
               // Private model variables have the alias equal to the name, type string, no
               // default, prompt on and no choice query.
               model.addRow(new Object[] {name, name, "string", null,
                  Boolean.TRUE, null});
            }
         }
      }
   }

   /**
    * Create the dialog with an empty list.
    */
   private VariableDialog(Component pane) {
      // The dialog is modal, with the frame of the pane as owner.
      super(Common2D.findFrame(pane), Catalog.getString("Variables"), true);

      model = new DefaultTableModel(new Object[] {
         Catalog.getString("Name"), Catalog.getString("Alias"),
         Catalog.getString("Type"), Catalog.getString("Default Value"),
         Catalog.getString("Prompt"), Catalog.getString("Choice Query")}, 0)
      {
         // The list is read-only.
         public boolean isCellEditable(int row, int col) {
            return false;
         }
      };

      JScrollPane scroll = new JScrollPane(new JTable(model));
      JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER, 15, 2));

      scroll.setPreferredSize(new Dimension(500, 150));
      buttons.add(closeB);
      getContentPane().setLayout(new BorderLayout(2, 2));
      getContentPane().add(scroll, BorderLayout.CENTER);
      getContentPane().add(buttons, BorderLayout.SOUTH);

      closeB.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            dispose();
         }
      });
   }

   private DefaultTableModel model;
   private JButton closeB = new JButton(Catalog.getString("Close"));
}
