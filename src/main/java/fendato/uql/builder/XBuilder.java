package fendato.uql.builder;

import fendato.uql.XDataSource;
import fendato.uql.XQuery;
import fendato.uql.XRepository;
import fendato.util.Catalog;
import fendato.util.RenameListener;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * XBuilder is the query builder window: a frame holding an XBuildPane.
 * It is the XBuildView a report designer opens to edit its queries.
 * Closing it with unsaved changes asks to save them.
 */
public class XBuilder extends JFrame implements XBuildView {
   /**
    * Create the builder window.
    * @param session the session the queries are run and tested in.
    */
   public XBuilder(Object session) {
      super(Catalog.getString("Query Builder"));
      this.session = session;

      // The session is kept so that restart can build a new pane for the same session.
      pane = new XBuildPane(session);
      getContentPane().add(pane, BorderLayout.CENTER);
      // The window is disposed after windowClosing returns, whatever the answer, so No discards
      // unsaved edits.
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);

      addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent e) {
            // Nothing here cancels the close; the only choice offered is whether to save first.
            if(pane.isValueChanged() &&
               JOptionPane.showConfirmDialog(XBuilder.this, XBuildPane.msg1,
               Catalog.getString("Confirm"), JOptionPane.YES_NO_OPTION) ==
               JOptionPane.YES_OPTION)
            {
               pane.save();
            }
         }
      });
   }

   public XRepository getRepository() {
      return pane.getRepository();
   }

   public Object getSession() {
      return session;
   }

   public void showQuery(String qname) {
      pane.showQuery(qname);
   }

   public XDataSource newDataSource(String name) {
      return pane.newDataSource(name);
   }

   public XQuery newQuery(String item, String name) {
      return pane.newQuery(item, name);
   }

   public void addActionListener(ActionListener listener) {
      pane.addActionListener(listener);
   }

   public void removeActionListener(ActionListener listener) {
      pane.removeActionListener(listener);
   }

   public void addRenameListener(RenameListener listener) {
      pane.addRenameListener(listener);
   }

   public void removeRenameListener(RenameListener listener) {
      pane.removeRenameListener(listener);
   }

   public void addRemoveListener(RemoveListener listener) {
      pane.addRemoveListener(listener);
   }

   public void removeRemoveListener(RemoveListener listener) {
      pane.removeRemoveListener(listener);
   }

   public boolean isValueChanged() {
      return pane.isValueChanged();
   }

   /**
    * Replace the pane with a new one, which reads the repository and the
    * meta data again. The listeners stay registered.
    */
   public void restart() {
      // The new pane reads the repository and the metadata again.
      XBuildPane npane = new XBuildPane(session);

      // The listener lists are shared by reference, not copied, so earlier registrations keep
      // receiving events.
      npane.actionListeners = pane.actionListeners;
      npane.renameListeners = pane.renameListeners;
      npane.removeListeners = pane.removeListeners;
      // The old pane is removed first so it does not stay in the content pane next to the new one.
      getContentPane().remove(pane);
      pane = npane;
      getContentPane().add(pane, BorderLayout.CENTER);
      // validate lays out the new pane; repaint clears what the old pane drew.
      validate();
      repaint();
   }

   private Object session;
   /**
    * Not final because restart swaps it; the delegating methods always reach the current pane.
    */
   private XBuildPane pane;
}
