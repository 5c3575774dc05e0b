/*
 * Starts a new data source. If the current property pane has unsaved changes, the user can save
 * them or have them reverted to the former node. The parent path is then taken from the tree
 * selection, and the object newDataSource returns is stored in pane.xds.
 */
package fendato.uql.builder;

import fendato.util.Catalog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * The new data source action.
 */
class XBuildPaneNewDataSourceAction extends AbstractAction {
   XBuildPaneNewDataSourceAction(XBuildPane pane, String name) {
      super(name);
      this.pane = pane;

      putValue(SMALL_ICON, "images/new_ds.gif");
   }

   public void actionPerformed(ActionEvent evt) {
      if(pane.currpane != null && pane.currpane.isValueChanged()) {
         if(JOptionPane.showConfirmDialog(pane, XBuildPane.msg1,
            Catalog.getString("Confirm"), JOptionPane.YES_NO_OPTION) ==
            JOptionPane.YES_OPTION)
         {
            pane.save();
         }
         else {
            pane.cancel(pane.formernode);
         }
      }

      String parentpath = pane.dxtree.getSelectedPath();

      if(parentpath != null) {
         // A folder path "ds^folder" is cut to its data source part, e.g. "sales^reports" becomes
         // "sales". A null path or one without '^' is passed through unchanged.
         int index = parentpath.indexOf('^');

         if(index > 0) {
            parentpath = parentpath.substring(0, index);
         }
      }

      pane.xds = pane.newDataSource(parentpath);
   }

   private final XBuildPane pane;
}
