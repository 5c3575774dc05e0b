/*
 * Starts a new query. Unsaved changes in the current property pane are saved or reverted first,
 * then the data source name, and for a query node also the query name, are read from the tree
 * selection. Creation is passed to NewQueryRunnable through SwingUtilities.invokeLater, which
 * calls pane.newQuery on the event dispatch thread.
 */
package fendato.uql.builder;

import fendato.uql.XDataSource;
import fendato.uql.XQuery;
import fendato.util.Catalog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The new query action.
 */
class XBuildPaneNewQueryAction extends AbstractAction {
   XBuildPaneNewQueryAction(XBuildPane pane, String name) {
      super(name);
      this.pane = pane;

      putValue(SMALL_ICON, "images/new_query.gif");
   }

   public void actionPerformed(ActionEvent evt) {
      if(pane.currpane != null && pane.currpane.isValueChanged()) {
         if(JOptionPane.showConfirmDialog(pane, XBuildPane.msg1,
            Catalog.getString("Confirm"),
            JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            pane.save();
         }
         else {
            pane.cancel(pane.formernode);
         }
      }

      // A data source node supplies only its name. A query node supplies its data source's name
      // and its own name. Any other selection, or none, leaves both names null.
      Object ds = pane.dxtree.getSelectedNode() == null?null:
         pane.dxtree.getSelectedNode().getUserData();
      String dxname = null;
      String qname = null;

      if(ds != null && ds instanceof XDataSource) {
         dxname = ((XDataSource) ds).getName();
      }
      else if(ds != null && ds instanceof XQuery) {
         dxname = ((XQuery) ds).getDataSource().getName();
         qname = ((XQuery) ds).getName();
      }

      // create the new query later on the event dispatch thread
      SwingUtilities.invokeLater(new NewQueryRunnable(this,
         dxname, qname));
   }

   /**
    * Package-visible so that NewQueryRunnable can reach the pane.
    */
   final XBuildPane pane;
}
