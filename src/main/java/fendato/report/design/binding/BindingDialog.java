/*
 * A wizard dialog that walks a bindable report element through the binding panes supplied by a
 * BindingPaneHolder, which appear both as tabs and as Back/Next steps. The static show waits for
 * the runtime's session manager, builds a DesignFilterContext and the dialog, and reselects the
 * remembered tab when the same element is bound again. Every move away from a pane runs that
 * pane's verify and continueAction; folderListener is detached whenever the selection is changed
 * from code so that change does not re-enter it. Finish stores either a data-view binding or a
 * direct BindingAttr on the element, refreshes its metadata or empties its table or chart,
 * notifies the listener and closes.
 */
package fendato.report.design.binding;

import fendato.report.ChartElement;
import fendato.report.ReportElement;
import fendato.report.ReportLog;
import fendato.report.TableLens;
import fendato.report.design.DesignFilterContext;
import fendato.report.design.DesignRuntime;
import fendato.report.design.DesignView;
import fendato.report.internal.BindableElement;
import fendato.report.internal.DesignSession;
import fendato.report.internal.FilterContext;
import fendato.report.internal.Groupable;
import fendato.report.internal.TableGroupable;
import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.binding.ColumnSelectionAttr;
import fendato.report.internal.binding.Field;
import fendato.report.internal.binding.SourceAttr;
import fendato.report.internal.dataview.DataView;
import fendato.report.internal.dataview.DataViewAttr;
import fendato.report.lens.DefaultChartLens;
import fendato.report.lens.DefaultTableLens;
import fendato.util.Catalog;
import fendato.util.Tool;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The wizard style holder pane of all the pane components.
 * It implements various binding dialog buttons and pane switch
 * behaviors.
 */
public class BindingDialog extends JDialog implements
   PaneHolder.RestructureListener
{
   /**
    * Show an appropriate dialog for a chart or component.
    * @param frame the specified parent frame.
    * @param design the specified designer.
    * @param runtime the design runtime.
    * @param elem if not null, will do binding according to its property.
    * @param listener if not null, when binding finished, will call the
    * listener's actionPerformed() method.
    */
   public static void show(Frame frame, DesignView design,
			   DesignRuntime runtime,
			   BindableElement elem,
			   ActionListener listener) {
      // Delegates with mode 65535, the localized "Data Binding" title and a non-modal dialog.
      show(frame, design, runtime, elem, listener,
	   65535,
	   Catalog.getString("Data Binding"), false);
   }

   public static void show(Frame frame, DesignView design,
			   DesignRuntime runtime,
			   BindableElement elem,
			   ActionListener listener,
			   int mode, String title, boolean modal)
   {
      // wait until the session manager is available
      while(runtime.getSessionManager() == null) {
	 try {
	    // Blocks the calling thread, polling every 50 ms; an interrupt or other exception is
	    // swallowed and polling continues.
	    Thread.sleep(50);
	 }
	 catch(Exception ex) {
	 }
      }

      DesignFilterContext context = new DesignFilterContext(
         (DesignSession) runtime.getSessionManager(), runtime.getBuilder(),
         elem, design, modal);
      BindingDialog dialog = new BindingDialog(frame,
                                               context,
                                               mode,
                                               title,
                                               modal);


      dialog.setActionListener(listener);
      Tool.show(dialog);

      // The tab is restored only when the previous call was for the same element and a close other
      // than Cancel recorded a tab index.
      if(lastElem == elem && lastTab >= 0 && dialog.folder != null) {
	 dialog.folder.setSelectedIndex(lastTab);
      }

      lastElem = elem;
   }

   /**
    * Use show method rather than constructor.
    */
   protected BindingDialog(Frame frame, DesignFilterContext context,
			   int mode, String title, boolean modal) {
      super(frame);
      setModal(modal);
      setTitle(title);
      this.context = context;
      // The holder owns the panes and the binding model; the mode is passed to it unchanged.
      panes = new BindingPaneHolder(context, mode);
      resetFolder();

      getContentPane().setLayout(new BorderLayout(5, 5));
      getContentPane().add(folder, BorderLayout.CENTER);
      getContentPane().add(createCommandPane(), BorderLayout.SOUTH);
      panes.setCurrent(0, false);
      folder.setSelectedIndex(panes.getCurrent());
      // previousIndex always names the pane being left, which the listeners verify before any
      // move.
      previousIndex = folder.getSelectedIndex();
      setEnabled();
      panes.addRestructureListener(this);
      // Closing the window goes through close with canceled still false, so unlike Cancel it
      // records the current tab for the next show.
      addWindowListener(new WindowAdapter() {
        	public void windowClosing(WindowEvent evt) {
           close();
        	}
      });
   }

   /**
    * Set the action listener.
    */
   public void setActionListener(ActionListener al) {
      this.listener = al;
   }

   /**
    * Get called when the shared binding model is changed.
    */
   public void restructured(PaneHolder holder) {
      // Any change to the holder's pane list rebuilds every tab from scratch.
      resetFolder();
   }

   private JPanel createCommandPane() {
      JPanel cpane = new JPanel();
      backB = new JButton("<<" + Catalog.getString("Back"));
      nextB = new JButton(Catalog.getString("Next") + ">>");
      finishB = new JButton(Catalog.getString("Finish"));
      cancelB = new JButton(Catalog.getString("Cancel"));

      cpane.add(backB);
      cpane.add(nextB);
      cpane.add(new JLabel("     "));
      cpane.add(finishB);
      cpane.add(cancelB);

      backB.addActionListener(backListener);
      nextB.addActionListener(nextListener);
      finishB.addActionListener(finishListener);
      cancelB.addActionListener(cancelListener);

      return cpane;
   }

   private void resetFolder() {
      if(folder == null) {
	 // Created once; the override swallows exceptions, so an out-of-range index such as a
	 // remembered lastTab after the pane list changed length leaves the selection alone instead of
	 // throwing.
	 folder = new JTabbedPane() { 
            // ignore failures when selecting a tab
            public void setSelectedIndex(int index) {
               try {
                  super.setSelectedIndex(index);
               }
               catch(Exception ex) {
               }
            }
         };
      }

      // Detached so the selection changes caused by removeAll and add do not trigger verification.
      folder.removeChangeListener(folderListener);
      folder.removeAll();

      for(int i = 0; i < panes.size(); i++) {
	 Component c = panes.getBindingPane(i);
	 // Each tab is titled with the pane's getName, for example the localized "Aggregate".
	 folder.add(c, c.getName());
      }

      if(panes.size() > 0) {
        panes.getBindingPane(0).setVisible(true);
      }

      folder.revalidate();
      folder.repaint();

      folder.addChangeListener(folderListener);
   }

   private void setEnabled() {
      // With 3 tabs, index 2 disables Next and index 0 disables Back; a single tab disables both.
      nextB.setEnabled(folder.getSelectedIndex() < folder.getTabCount() - 1);
      backB.setEnabled(folder.getSelectedIndex() > 0);
   }

   private boolean isColumnSelectionEmpty(ColumnSelectionAttr cols) {
      // if data view has no fields, treat it the same as empty
      if(cols == null) {
	 return true;
      }

      // Only visible fields count, so a selection of two hidden fields is treated as empty.
      for(int i = 0; i < cols.getFieldCount(); i++) {
	 Field field = cols.getField(i);

	 if(field.isVisible()) {
	    return false;
	 }
      }

      return true;
   }

   private boolean shouldSaveBlank() {
      // True only when Yes is chosen; No or closing the prompt returns false.
      return JOptionPane.showConfirmDialog(
	 this, Catalog.getString("No query is selected, " +
				 "save any way?"),
	 Catalog.getString("Save Bind") , JOptionPane.YES_NO_OPTION) ==
	 JOptionPane.OK_OPTION;
   }

   private boolean shouldSaveNoColumnView() {
      return JOptionPane.showConfirmDialog(
	 this, Catalog.getString("No column view is selected, " +
				 "save any way?"),
	 Catalog.getString("Save Bind") , JOptionPane.YES_NO_OPTION) ==
	 JOptionPane.OK_OPTION;
   }

   private boolean shouldSaveNoColumnSelection() {
      return JOptionPane.showConfirmDialog(
	 this, Catalog.getString("No visible column is selected, " +
				 "save any way?"),
	 Catalog.getString("Save Bind") , JOptionPane.YES_NO_OPTION) ==
	 JOptionPane.OK_OPTION;
   }

   private boolean continueAction(boolean finished) {
      // Checks the pane being left, not the newly selected one.
      Component cp = folder.getComponentAt(previousIndex);

      if(cp instanceof ConditionFilterPane) {
	 ConditionFilterPane cfp = (ConditionFilterPane) cp;

	 if(cfp.isChanged()) {
	    int choice = JOptionPane.showConfirmDialog(this,
	       Catalog.getString("Do you want to save changes on condition?"),
	       Catalog.getString("Confirm"), JOptionPane.YES_NO_CANCEL_OPTION);

	    switch(choice) {
	    // No discards the condition edits and proceeds, Cancel blocks the move, Yes saves first;
	    // closing the prompt returns CLOSED_OPTION, which matches no case and also proceeds.
	    case JOptionPane.NO_OPTION:
	       return true;
	    case JOptionPane.CANCEL_OPTION:
	       return false;
	    case JOptionPane.YES_OPTION:
	       cfp.saveConditionChange();
	       return true;
	    }
	 }
      }
      else if(cp instanceof SourcePane && !finished) {
	 // Skipped on Finish, so an empty source selection only blocks Back, Next and tab moves.
	 SourcePane srcPane = (SourcePane) cp;

	 if(srcPane.getSelectedData() == null) {
	    JOptionPane.showMessageDialog(this, Catalog.getString("No data is selected."));
	    return false;
	 }
      }

      return true;
   }

   /**
    * Close the dialog.
    */
   final void close() {
      // Cancel suppresses recording the tab and the flag is reset for the next close.
      if(!canceled) {
	 lastTab = folder.getSelectedIndex();
      }
      else {
	 canceled = false;
      }

      // Detached before removeAll so emptying the folder does not run verification on a disposed
      // dialog.
      folder.removeChangeListener(folderListener);
      folder.removeAll();
      dispose();
   }

   /**
    * The listener for the back button.
    */
   ActionListener backListener = new ActionListener() {
       public void actionPerformed(ActionEvent evt) {
	  // The holder's prev decides which pane comes before; the folder is then synced to it with
	  // the listener detached.
	  if(!continueAction(false))
	     return;

	  if(!panes.currentPane().verify()) {
	     return;
	  }

	  panes.prev();
	  folder.removeChangeListener(folderListener);
	  folder.setSelectedIndex(panes.getCurrent());
	  folder.addChangeListener(folderListener);
	  previousIndex = folder.getSelectedIndex();
	  setEnabled();
       }
    };

   /**
    * The listener for the next button.
    */
   ActionListener nextListener = new ActionListener() {
       public void actionPerformed(ActionEvent evt) {
	  if(!continueAction(false)) {
	     return;
	  }

	  if(!panes.currentPane().verify()) {
	     return;
	  }

	  // Same sequence as Back but forwarded through the holder's next.
	  panes.next();
	  folder.removeChangeListener(folderListener);
	  folder.setSelectedIndex(panes.getCurrent());
	  folder.addChangeListener(folderListener);
	  previousIndex = folder.getSelectedIndex();
	  setEnabled();
       }
    };

   /**
    * The listener for the tabbed folder.
    */
   ChangeListener folderListener = new ChangeListener() {
      		public void stateChanged(ChangeEvent evt) {
      		   // Detached so the corrective setSelectedIndex calls below do not re-enter this
      		   // listener.
      		   folder.removeChangeListener(this);

                 if(!panes.getBindingPane(previousIndex).verify() ||
                        !continueAction(false))
                 {
                    // A refused move snaps the tab back to the pane that failed verification or
                    // was cancelled.
                    folder.setSelectedIndex(previousIndex);
                    folder.addChangeListener(this);
                    return;
                 }

                 int index = folder.getSelectedIndex();
                 // The holder may adjust the requested index, which is why the folder is resynced
                 // afterwards.
                 panes.setCurrent(index);
                 // sync the folder selection with the pane holder's current pane
                 folder.setSelectedIndex(panes.getCurrent());
                 previousIndex = folder.getSelectedIndex();

                 folder.addChangeListener(this);
                 setEnabled();
               }
           };

   /**
    * The listener for the finish button.
    */
   ActionListener finishListener = new ActionListener() {
       public void actionPerformed(ActionEvent evt) {
	  // Finish checks the current pane, then the whole holder, then continueAction with finished
	  // set so the source-selection check is skipped.
	  if(!panes.getBindingPane(previousIndex).verify()) {
	     return;
	  }

	  if(!panes.isValid()) {
	     return;
	  }

	  if(!continueAction(true)) {
	     return;
	  }

	  // The model is either a DataViewAttr for data-view binding or a BindingAttr for direct
	  // binding.
	  Object bindingAttr = panes.getBindingModel();
	  BindableElement element = ((FilterContext) context).getReportElement();

	  if(bindingAttr instanceof DataViewAttr) {
	     DataViewAttr viewAttr = (DataViewAttr) bindingAttr;
	     String query = viewAttr.getDataViewName();

	     // On a No answer to any of these prompts the dialog stays open on the previous pane and
	     // nothing is stored on the element.
	     if((query == null || query.equals("")) && !shouldSaveBlank()) {
		panes.setCurrent(previousIndex, false);
		folder.removeChangeListener(folderListener);
		folder.setSelectedIndex(panes.getCurrent());
		folder.addChangeListener(folderListener);
                    previousIndex = folder.getSelectedIndex();
		return;
	     }

	     String cview = viewAttr.getColumnViewName();

	     if((cview == null || cview.equals("")) &&
		!shouldSaveNoColumnView()) {
		panes.setCurrent(previousIndex, false);
		folder.removeChangeListener(folderListener);
		folder.setSelectedIndex(panes.getCurrent());
		folder.addChangeListener(folderListener);
		previousIndex = folder.getSelectedIndex();
		return;
	     }

	     ColumnSelectionAttr fields =
		viewAttr.getColumnSelectionAttr();

	     if(isColumnSelectionEmpty(fields) && !shouldSaveNoColumnSelection())
	     {
		panes.setCurrent(previousIndex, false);
		folder.removeChangeListener(folderListener);
		folder.setSelectedIndex(panes.getCurrent());
		folder.addChangeListener(folderListener);
		previousIndex = folder.getSelectedIndex();
		return;
	     }

	     // The cast requires a Groupable element; a data-view model on any other element type
	     // throws ClassCastException here.
	     Groupable gelem = (Groupable) element;
	     gelem.setDataViewAttr(viewAttr);
	     // need to reset the binding attr
	     gelem.setBindingAttr(null);

	     DataView view = ((FilterContext) context).getReport()
		  .getDataView(viewAttr.getDataViewName());

	     // skip the binding if the data view is not found
	     if(view != null) {
		// create a binding attr from the data view
		BindingAttr battr = viewAttr.createBindingAttr(view,
                   gelem.getClass(), 3);

		// A blank generated binding is not stored, so the element keeps the null binding set just
		// above.
		if(!battr.getSourceAttr().isBlank()) {
		   gelem.setBindingAttr(battr);
		}
	     }
	  }
	  else {
	     BindingAttr battr = (BindingAttr) bindingAttr;

	     // A blank source needs confirmation, after which a blank binding is stored.
	     if(battr.getSourceAttr().isBlank() && !shouldSaveBlank()) {
		panes.setCurrent(previousIndex, false);
		folder.removeChangeListener(folderListener);
		folder.setSelectedIndex(panes.getCurrent());
		folder.addChangeListener(folderListener);
		previousIndex = folder.getSelectedIndex();
		return;
	     }

	     // a groupable element needs at least one selected column
	     if(!battr.getSourceAttr().isBlank() && (element instanceof Groupable) &&
		battr.getColumnSelectionAttr().getFieldCount() == 0)
	     {
		JOptionPane.showMessageDialog(BindingDialog.this,
		   Catalog.getString("No column is selected."));
		// The dialog stays open on the current pane so the user can pick columns.
		return;
	     }

	     // clear the data view binding
	     if(element instanceof Groupable) {
		((Groupable) element).setDataViewAttr(null);
	     }

	     // Direct binding replaces any data-view binding, just as data-view binding clears the
	     // direct one.
	     element.setBindingAttr(battr);
	  }

	  // Read back from the element because the data-view path may have left no binding.
	  SourceAttr sbattr = element.getBindingAttr() == null? null :
	     element.getBindingAttr().getSourceAttr();

	  // Metadata is refreshed only for a non-blank source; a failure is logged and Finish still
	  // completes.
	  if(sbattr != null && !sbattr.isBlank()) {
	     try {
		((FilterContext) context)
		   .getDesignSession().populateMetaData(element);
	     }
	     catch(Exception e) {
                ReportLog.print(e, 4);
	     }
	  }
	  else if(element instanceof TableGroupable) {
	     // Replaces the table with 2 rows keeping only the old header row; a 10 by 3 table becomes
	     // 2 by 3 with its row 0 headers copied.
	     TableLens old = ((TableGroupable) element).getTable();
	     DefaultTableLens table = new DefaultTableLens(2,
					    old.getColCount());

	     for(int i = 0; i < old.getColCount(); i++) {
		table.setObject(0, i, old.getObject(0, i));
	     }

	     ((TableGroupable) element).setTable(table);
	  }
	  else if(element instanceof ChartElement) {
	     ((ChartElement) element).setChart(new DefaultChartLens(1, 6));
	  }

	  // The listener receives the Finish button's event.
	  if(listener != null) {
	  	listener.actionPerformed(evt);
	  }

	  // canceled is false here, so the current tab is recorded for the next show.
	  close();
       }
    };

   /**
    * The listener for the cancel button.
    */
   ActionListener cancelListener = new ActionListener() {
       public void actionPerformed(ActionEvent evt) {
	  // Set before close so the tab index is not remembered.
	  canceled = true;
	  close();
       }
    };

   private JButton backB;
   private JButton nextB;
   private JButton finishB;
   private JButton cancelB;
   private JTabbedPane folder;
   private BindingPaneHolder panes;
   /**
    * Index of the pane the user is on, updated after every accepted move.
    */
   private int previousIndex;
   private ActionListener listener;
   private DesignFilterContext context;
   /**
    * Static, so the remembered element and tab are shared by every dialog instance.
    */
   private static ReportElement lastElem; // used for remembering last tab
   private static int lastTab = -1;
   private boolean canceled = false;
}
