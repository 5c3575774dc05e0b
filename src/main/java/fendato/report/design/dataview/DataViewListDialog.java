/*
 * Modal dialog in which the user adds, deletes, edits and renames the data views of a ReportSheet.
 * The list holds clone() copies of the report's data views, and they are written back only when
 * update runs. Both the Close button and the window close go through updateAndExit, which replaces
 * the report's data views with the list contents and applies queued renames to grouped elements.
 * It then notifies the caller's listener and disposes the dialog. Rename events come from the
 * Properties action and from CustomDataViewDialog instances opened by Edit, and renameListener
 * queues them until update.
 */
package fendato.report.design.dataview;

import fendato.report.ReportElement;
import fendato.report.ReportSheet;
import fendato.report.design.DesignFilterContext;
import fendato.report.design.DesignRuntime;
import fendato.report.design.DesignView;
import fendato.report.internal.DesignSession;
import fendato.report.internal.ElementIterator;
import fendato.report.internal.Groupable;
import fendato.report.internal.binding.SourceAttr;
import fendato.report.internal.dataview.DataView;
import fendato.report.internal.dataview.DataViewAttr;
import fendato.uql.builder.XBuildView;
import fendato.util.Catalog;
import fendato.util.RenameEvent;
import fendato.util.RenameListener;
import fendato.util.Tool;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * DataView dialog.
 * User can manage all dataviews for the report here.
 *
 */
public class DataViewListDialog extends JDialog {
   /**
    * Show a data view dialog.
     * @param frame parent frame.
     * @param view design view.
     * @param runtime design runtime info.
     * @param sheet report sheet.
     * @param listener action listener.
    */
   public static void show(Frame frame, DesignView view,
                           DesignRuntime runtime, ReportSheet sheet,
                           ActionListener listener) {
      // wait until the session manager is available
      while((DesignSession) runtime.getSessionManager() == null) {
         // Polls every 50 ms with no timeout, so show blocks the calling thread until the runtime
         // returns a session manager; any exception from sleep is ignored and polling continues.
         try {
            Thread.sleep(50);
         }
         catch(Exception ex) {
         }
      }

      // Local subclass that passes null as the third DesignFilterContext argument and exposes the
      // given sheet through getReport.
      class DataViewDesignFilterContext extends DesignFilterContext {
         DataViewDesignFilterContext(DesignSession session,
           XBuildView builder, ReportSheet report, DesignView view) {
            super(session, builder, null, view);
            this.report = report;
         }

         public ReportSheet getReport() {
            return report;
         }

         private ReportSheet report;
      }
      DesignFilterContext context = new DataViewDesignFilterContext(
         (DesignSession) runtime.getSessionManager(), runtime.getBuilder(),
         sheet, view);

      DataViewListDialog listdlg =
         new DataViewListDialog(frame, context, sheet, listener);
      Tool.show(listdlg);
   }

   /**
    * Builds the list on the left and the Edit buttons and HTML detail pane on the right, then
    * fills the list from the report.
    */
   private DataViewListDialog(Frame frame, DesignFilterContext context,
                              ReportSheet report, ActionListener listener) {
      // The final true makes the dialog modal.
      super(frame, Catalog.getString("Data View List"), true);

      this.context = context;
      this.report = report;
      this.listener = listener;

      JPanel jpmain = new JPanel();
      setContentPane(jpmain);
      jpmain.setLayout(new BorderLayout(0, 4));
      jpmain.setBorder(BorderFactory.createEmptyBorder(4,4,4,4));
      JPanel jp = new JPanel();
      jpmain.add(jp, BorderLayout.CENTER);
      jp.setLayout(new BorderLayout(4, 0));

      JPanel jp2 = new JPanel();
      jp.add(jp2, BorderLayout.WEST);
      jp2.setLayout(new BorderLayout());
      jp2.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
         Catalog.getString("DataView List")));

      // The model holds DataView objects; every action below casts its entries to DataView.
      dataViewList = new JList(new DefaultListModel());
      JScrollPane jsp = new JScrollPane(dataViewList);
      jp2.add(jsp, BorderLayout.CENTER);
      jsp.setPreferredSize(new Dimension(160, 320));
      dataViewList.setCellRenderer(new DataViewListCellRenderer(this));
      dataViewList.addListSelectionListener(new DataViewListSelectionListener());

      JPanel jpRight = new JPanel();
      jp.add(jpRight, BorderLayout.CENTER);
      jpRight.setLayout(new BorderLayout(0, 8));

      JPanel jp3 = new JPanel();
      jpRight.add(jp3, BorderLayout.NORTH);
      jp3.setBorder(BorderFactory.createTitledBorder(
         BorderFactory.createEtchedBorder(), Catalog.getString("Edit")));
      jp3.setLayout(new FlowLayout());

      newButton = new JButton(Catalog.getString("New"));
      newButton.setMnemonic('N');
      jp3.add(newButton);
      newButton.addActionListener(addActionListener);

      deleteButton = new JButton(Catalog.getString("Delete"));
      deleteButton.setMnemonic('D');
      jp3.add(deleteButton);
      deleteButton.addActionListener(deleteActionListener);

      editButton = new JButton(Catalog.getString("Edit"));
      editButton.setMnemonic('E');
      jp3.add(editButton);
      editButton.addActionListener(editActionListener);

      propertiesButton = new JButton(Catalog.getString("Properties"));
      propertiesButton.setMnemonic('P');
      jp3.add(propertiesButton);
      propertiesButton.addActionListener(propertiesActionListener);

      JButton closeBt = new JButton(Catalog.getString("Close"));
      closeBt.setMnemonic('C');
      jp3.add(closeBt);
      closeBt.addActionListener(closeActionListener);

      //add description
      jp2 = new JPanel();
      jpRight.add(jp2, BorderLayout.CENTER);
      jp2.setLayout(new BorderLayout());
      jp2.setPreferredSize(new Dimension(400, 250));
      jp2.setBorder(BorderFactory.createTitledBorder(
         Catalog.getString("Detail")));
      descriptionTextPane = new JTextPane();
      descriptionTextPane.setContentType("text/html");
      descriptionTextPane.setEditable(false);
      jp2.add(new JScrollPane(descriptionTextPane), BorderLayout.CENTER);

      // The frame's close box is handled by the window listener below, so closing the window
      // updates the report the same way the Close button does.
      setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
      addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
               updateAndExit();
            }
         });

      // The list is filled only after all buttons exist, since populate ends by setting their
      // enabled state.
      populate();
   }

   final void updateAndExit() {
      // update runs before the listener fires, so the listener sees the report already rewritten.
      update();

      if(listener != null)  {
         listener.actionPerformed(new ActionEvent(this, 0, ""));
      }

      setVisible(false);
      dispose();
   }

   /**
    * Populate dialog from report data views.
    */
   public void populate() {
      DefaultListModel dlm = (DefaultListModel) dataViewList.getModel();

      for(int i = 0; i < report.getDataViewCount(); i++) {
         // Each entry is a clone, so the list items are separate objects from the data views the
         // report holds.
         dlm.addElement(report.getDataView(i).clone());
      }

      if(dlm.getSize() > 0) {
         // Setting the selection fires the selection listener, which fills the detail pane for the
         // first view.
         dataViewList.setSelectedIndex(0);
      }

      checkControlButtonEnabled();
   }

   /**
    * Update the report's data views from the dialog and apply renames.
    */
   public void update() {
      // Remove all dataviews of this report
      report.removeAllDataViews();
      // The report's data views were all removed just above, so the list contents alone become the
      // report's data views.
      DefaultListModel dlm = (DefaultListModel) dataViewList.getModel();

      // Update new dataviews
      for(int i = 0; i < dlm.size(); i++) {
         report.addDataView((DataView) dlm.get(i));
      }

      // Update dataview's name into other data view elements
      for(int i = 0; i < renameEvents.size(); i++) {
         // Renames are replayed in the order they were recorded; a view renamed A to B and then B
         // to C ends as C because the second event matches the name written by the first.
         RenameEvent evt = (RenameEvent) renameEvents.get(i);
         // A fresh enumeration is needed for each event because every pass walks all elements of
         // the report.
         Enumeration elements = ElementIterator.elements(report);

         while(elements.hasMoreElements()) {
            ReportElement element = (ReportElement) elements.nextElement();

            // Only Groupable elements carry a DataViewAttr that can refer to data view names.
            if(!(element instanceof Groupable)) {
               continue;
            }

            DataViewAttr attr = ((Groupable) element).getDataViewAttr();

            if(attr == null) {
               continue;
            }

            // A "DataView" type renames the data view itself. Any other type applies only when it
            // starts with this element's data view name plus a colon, such as "Sales:ColumnView"
            // for a view named Sales.
            if(evt.getType().equals("DataView")) {
               // The name is replaced in place, so later events in the same replay see the new
               // name.
               if(attr.getDataViewName().equals(evt.getOldName())) {
                  attr.setDataViewName(evt.getNewName());
                  ((Groupable) element).setDataViewAttr(attr);
               }
            }
            else if(evt.getType().startsWith(
               attr.getDataViewName() + ':')) {
               // The type's suffix selects which name to compare. Condition views are a list and
               // are all checked, while the column, summary and aggregate names are single values.
               if(evt.getType().endsWith("ConditionView")) {
                  for(int j = 0;
                    j < attr.getConditionViewNameCount(); j++) {
                     // Every index is checked, so each occurrence of the old name among the
                     // condition view names is renamed.
                     if(attr.getConditionViewName(j).equals(evt.getOldName())) {
                        attr.setConditionViewName(j, evt.getNewName());
                     }
                  }
               }
               else if(evt.getType().endsWith("ColumnView")) {
                  if(attr.getColumnViewName().equals(evt.getOldName())) {
                     attr.setColumnViewName(evt.getNewName());
                  }
               }
               else if(evt.getType().endsWith("SummaryView")) {
                  if(attr.getColumnViewSummaryName().equals(evt.getOldName())) {
                     attr.setColumnViewSummaryName(evt.getNewName());
                  }
               }
               else if(evt.getType().endsWith("AggregateFieldsView")) {
                  if(attr.getColumnViewAggregateName().equals(evt.getOldName())) {
                     attr.setColumnViewAggregateName(evt.getNewName());
                  }
               }
            }
         }
      }
   }

   /**
    * New is always enabled. Delete, Edit and Properties are enabled only while an entry is
    * selected.
    */
   private void checkControlButtonEnabled() {
      newButton.setEnabled(true);
      deleteButton.setEnabled(false);
      editButton.setEnabled(false);
      propertiesButton.setEnabled(false);

      int idx = dataViewList.getSelectedIndex();

      if(idx >= 0) {
         deleteButton.setEnabled(true);
         editButton.setEnabled(true);
         propertiesButton.setEnabled(true);
      }
   }

   /**
    * Builds an HTML summary of the selected view's name, source key and description for the
    * read-only detail pane. When the selection is cleared it returns early and leaves the previous
    * text in place.
    */
   class DataViewListSelectionListener implements ListSelectionListener {
      public void valueChanged(ListSelectionEvent evt) {
         Object obj = dataViewList.getSelectedValue();

         if(obj == null) {
            return;
         }

         DataView dv = (DataView) obj;
         StringBuffer text = new StringBuffer();
         text.append("<html><body>");

         text.append("<b>" + Catalog.getString("Name") + ":</b>");
         text.append(dv.getName());
         text.append("<br>");

         text.append("<b>" + Catalog.getString("Source") + ":</b>");
         text.append(dv.getSourceAttr().getUniqueKey());
         text.append("<br>");

         text.append("<b>" + Catalog.getString("Description") + ":</b>");
         text.append(dv.getDescription());

         text.append("</body></html>");
         descriptionTextPane.setText(text.toString());
      }
   }

   /**
    * Shows each DataView by its name instead of the text DefaultListCellRenderer would take from
    * toString.
    */
   static class DataViewListCellRenderer extends DefaultListCellRenderer {
      DataViewListCellRenderer(DataViewListDialog dialog) {
         this.dialog = dialog;
      }

      public Component getListCellRendererComponent(JList list, Object obj,
         int index, boolean sel, boolean has) {
         super.getListCellRendererComponent(list, obj, index, sel, has);

         if(obj instanceof DataView) {
            setText(((DataView) obj).getName());
         }

         return this;
      }

      private final DataViewListDialog dialog;
   }

   /**
    * Passes the current entries to NewDataViewDialog as an array. Only an OK result appends the
    * created view, selects it as the last row and refreshes the buttons.
    */
   ActionListener addActionListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         DefaultListModel dlm = (DefaultListModel) dataViewList.getModel();
         DataView[] list = new DataView[dlm.size()];

         for(int i = 0; i < dlm.size(); i++) {
            list[i] = (DataView) dlm.getElementAt(i);
         }

         NewDataViewDialog newDialog =
            NewDataViewDialog.showNewDataViewDialog(
               DataViewListDialog.this, context, list);

         if(newDialog.getReturnVal() == JOptionPane.OK_OPTION) {
            dlm.addElement(newDialog.getDataView());
            dataViewList.setSelectedIndex(dlm.getSize() - 1);
            checkControlButtonEnabled();
         }
      }
   };

   /**
    * Asks for confirmation and then removes the selected view from the list. The report is
    * unchanged until update runs.
    */
   ActionListener deleteActionListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         int idx = dataViewList.getSelectedIndex();

         if(idx < 0) {
            return;
         }

         DefaultListModel dlm = (DefaultListModel) dataViewList.getModel();
         DataView dv = (DataView) dlm.get(idx);

         int ret = JOptionPane.showConfirmDialog(DataViewListDialog.this,
            Catalog.getString("Are you sure to delete data view") + " " +
            '"' + dv.getName() + '"' + "?", "Delete",
            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

         // Any answer other than Yes cancels, including closing the confirm box.
         if(ret != JOptionPane.YES_OPTION) {
            return;
         }

         // Removal is by object, so DefaultListModel drops the first entry equal to dv rather than
         // removing by index.
         dlm.removeElement(dv);

         // The selection stays at the same index when an entry now fills it, otherwise it moves
         // back one. For example, deleting index 2 of 3 leaves 2 entries, so index 1 is selected.
         if(dlm.size() > 0) {
            if(dlm.size() > idx) {
               dataViewList.setSelectedIndex(idx);
            }
            else {
               dataViewList.setSelectedIndex(Math.max(idx - 1, 0));
            }
         }
         else {
            // With no entries left nothing can be selected, so the selection listener never runs
            // and the detail pane is cleared here.
            descriptionTextPane.setText("");
         }

         checkControlButtonEnabled();
      }
   };

   /**
    * Opens a CustomDataViewDialog on the selected list entry itself, so its changes reach the
    * report with the rest of the list on update.
    */
   ActionListener editActionListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         int idx = dataViewList.getSelectedIndex();

         if(idx < 0) {
            return;
         }

         DefaultListModel dlm = (DefaultListModel) dataViewList.getModel();
         DataView dv = (DataView) dlm.get(idx);

         SourceAttr sattr = dv.getSourceAttr();

         // A view with a null or blank source is not opened; the user is warned instead.
         if(sattr == null || sattr.isBlank()) {
            JOptionPane.showMessageDialog(DataViewListDialog.this,
               Catalog.getString("Need to select source first") + ".",
               "Edit", JOptionPane.WARNING_MESSAGE);
            return;
         }

         CustomDataViewDialog customDataViewDialog =
            new CustomDataViewDialog(DataViewListDialog.this, dv, context);
         customDataViewDialog.populate();
         // Renames made in the custom dialog go into the same queue and are applied when this
         // dialog updates the report.
         customDataViewDialog.addRenameListener(renameListener);
         Tool.show(customDataViewDialog);
      }
   };

   /**
    * Prompts for a new name and description for the selected view, using all current entries as
    * context for the prompt.
    */
   private ActionListener propertiesActionListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         int idx = dataViewList.getSelectedIndex();

         if(idx < 0) {
            return;
         }

         DefaultListModel dlm = (DefaultListModel) dataViewList.getModel();
         DataView[] dvs = new DataView[dlm.size()];

         for(int i = 0; i < dlm.size(); i++) {
            dvs[i] = (DataView) dlm.getElementAt(i);
         }

         DataView dv = (DataView) dlm.get(idx);
         // ret[0] is used as the new name and ret[1] as the description.
         String[] ret = DataViewProperty.prompt(
            DataViewListDialog.this, dv.getName(), dv.getDescription(), dvs);

         dv.setDescription(ret[1]);

         // A view named "results[0]" keeps its name. For any other view, a rename event from the
         // old name to ret[0] is queued before the name changes, so update can still match
         // elements holding the old name.
         if(!dv.getName().equals("results[0]")) {
            renameListener.valueChanged(new RenameEvent(
               this, dv.getName(), ret[0], "DataView"));
            dv.setName(ret[0]);
            // repaint makes the list redraw the changed name through the cell renderer.
            dataViewList.repaint();
         }

         checkControlButtonEnabled();

         // The detail text is rebuilt here because changing the name or description leaves the
         // selection unchanged, so the selection listener does not fire.
         StringBuffer text = new StringBuffer();
         text.append("<html><body>");

         text.append("<b>" + Catalog.getString("Name") + ":</b>");
         text.append(dv.getName());
         text.append("<br>");

         text.append("<b>" + Catalog.getString("Source") + ":</b>");
         text.append(dv.getSourceAttr().getUniqueKey());
         text.append("<br>");

         text.append("<b>" + Catalog.getString("Description") + ":</b>");
         text.append(dv.getDescription());

         text.append("</body></html>");
         descriptionTextPane.setText(text.toString());
      }
   };

   private ActionListener closeActionListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         updateAndExit();
      }
   };

   /**
    * Only records events; report elements keep their old names until update replays the queue.
    */
   private RenameListener renameListener = new RenameListener() {
      public void valueChanged(RenameEvent evt) {
         renameEvents.add(evt);
      }
   };

   private JList dataViewList;
   private JButton newButton;
   private JButton deleteButton;
   private JButton editButton;
   private JButton propertiesButton;
   private JTextPane descriptionTextPane;
   /**
    * Passed to the new-view and custom edit dialogs opened from this dialog.
    */
   private DesignFilterContext context;
   private ReportSheet report;
   private ActionListener listener;
   /**
    * RenameEvent objects in arrival order. Nothing here ever clears the vector, so each update
    * replays every event recorded since the dialog opened.
    */
   private Vector renameEvents = new Vector();
}
