package fendato.uql.builder;

import fendato.report.ReportLog;
import fendato.uql.XDataSource;
import fendato.uql.XDomain;
import fendato.uql.XFactory;
import fendato.uql.XQuery;
import fendato.uql.XRepository;
import fendato.uql.erm.VirtualPrivateModel;
import fendato.uql.erm.XDataModel;
import fendato.uql.erm.gui.MetaDataProperty;
import fendato.uql.service.DataSourceRegistry;
import fendato.uql.service.QueryRegistry;
import fendato.uql.service.XEngine;
import fendato.uql.util.Config;
import fendato.util.Catalog;
import fendato.util.RenameEvent;
import fendato.util.RenameListener;
import fendato.util.Tool;
import fendato.util.internal.Common2D;
import fendato.widget.STree;
import fendato.widget.STreeTransferable;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * XBuildPane is the query builder: a tree of the data sources of the
 * repository, each with its query folders and queries and, for a JDBC data
 * source, its data model (partitions, logical models and their virtual
 * private models), next to the pane that edits the item selected. The tool
 * bar makes new data sources and queries, saves, deletes, edits, tests a
 * data source and previews a query; the context menu of the tree adds
 * folders, renames, copies, describes and runs the data model wizards.
 * Data sources and data models are saved through the repository, queries
 * to the query registry.
 */
public class XBuildPane extends JPanel {
   /**
    * Create the builder over the repository of the builder runtime, or the
    * repository XFactory gives if no runtime is set. The registries are
    * read, and the tree filled, in the background.
    * @param session the session the queries are run and tested in.
    */
   public XBuildPane(Object session) {
      this.session = session;

      XBuildRuntime runtime = XBuildRuntime.getRuntime();

      repository = runtime == null ? XFactory.getRepository() :
         runtime.getRepository();

      dxtree = new XBuildPaneToolTipTree(this);
      dxtree.addTreeSelectionListener(selListener);
      dxtree.addMouseListener(new XBuildPaneTreePopupListener(this));
      dxtree.addKeyListener(new XBuildPaneDeleteKeyListener(this));
      new DropTarget(dxtree, DnDConstants.ACTION_COPY_OR_MOVE,
                     new TreeDropTarget(this));

      JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));

      createButton(toolbar, new XBuildPaneNewDataSourceAction(this,
         Catalog.getString("New Data Source")));
      // newQueryListener is a field initializer, which runs before this constructor body, so it is
      // set here. createButton reads SMALL_ICON and NAME, so the listener has to be an Action.
      newqueryB = createButton(toolbar, (Action) newQueryListener);
      saveB = createButton(toolbar, new XBuildPaneSaveAction(this,
         Catalog.getString("Save")));
      deleteB = createButton(toolbar, (Action) deleteListener);
      editB = createButton(toolbar, new XBuildPaneEditAction(this,
         Catalog.getString("Edit")));
      testB = createButton(toolbar, new XBuildPaneTestAction(this,
         Catalog.getString("Test")));
      previewB = createButton(toolbar, new XBuildPanePreviewAction(this,
         Catalog.getString("Preview")));
      optionB = createButton(toolbar, new XBuildPaneOptionsAction(this,
         Catalog.getString("Options")));
      varB = createButton(toolbar, new XBuildPaneVariablesAction(this,
         Catalog.getString("Variables")));
      createButton(toolbar, new XBuildPaneRefreshAction(this,
         Catalog.getString("Refresh")));

      content.setLayout(contentLO);
      // CardLayout shows the first card added, so this empty card shows until an item is selected.
      content.add(new JPanel(), "__null__");

      // Each data source type gets a data source pane and a query pane, shown by the card names
      // "ds_" and "query_" plus the type.
      for(Enumeration e = Config.getDataSourceTypes(); e.hasMoreElements();) {
         String type = (String) e.nextElement();
         DataSourceProperty dsProp = new DataSourceProperty(type);
         QueryProperty qProp = new DefaultQueryProperty(type);

         qProp.setSession(session);
         qProp.addPreviewListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
               showStatus(evt.getActionCommand());
            }
         });
         dsmap.put(type, dsProp);
         qmap.put(type, qProp);
         content.add(dsProp, "ds_" + type);
         content.add(qProp, "query_" + type);
      }

      content.add(dmProp, "data_model");
      content.add(partProp, "partition");
      content.add(lmProp, "logic_model");
      content.add(vpmProp, "vpm");
      content.add(domainProp, "domain");

      JScrollPane treeScroll = new JScrollPane(dxtree);

      treeScroll.setPreferredSize(new Dimension(240, 480));

      JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                                        treeScroll, content);

      setLayout(new BorderLayout(2, 2));
      add(toolbar, BorderLayout.NORTH);
      add(split, BorderLayout.CENTER);
      add(statusLabel, BorderLayout.SOUTH);

      // The buttons are set for the state with nothing shown before the tree is first filled.
      setEnabled();
      new XBuildPanePreloadThread(this).start();
   }

   /**
    * Add a tool bar button for an action. The actions name their icons by
    * resource path, so the button is made from the path, not the action.
    */
   private JButton createButton(JPanel toolbar, Action action) {
      JButton button = Common2D.createToolButton(XBuildPane.class,
         (String) action.getValue(Action.SMALL_ICON));

      button.setText((String) action.getValue(Action.NAME));
      button.setToolTipText((String) action.getValue(Action.NAME));
      button.addActionListener(action);
      toolbar.add(button);

      return button;
   }

   /**
    * Get the repository the builder shows.
    */
   public XRepository getRepository() {
      return repository;
   }

   /**
    * Check if the item shown was changed and not saved.
    */
   public boolean isValueChanged() {
      return currpane != null && currpane.isValueChanged();
   }

   /**
    * Read the registries, then fill the tree on the event thread.
    */
   void preload() {
      // The results are not used here. The registries are read on this thread before refresh runs
      // on the event thread.
      repository.getDataSourceNames();
      repository.getQueryNames();

      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            refresh();
         }
      });
   }

   /**
    * Fill the tree again from the repository, keeping the nodes that were
    * expanded and the selection.
    */
   void refresh() {
      refresh(null);
   }

   /**
    * Fill the tree again from the repository. The expanded nodes stay
    * expanded; on the first fill the data sources are expanded. An item
    * made and not saved yet keeps its node while it is shown. The selection changes without
    * the selection listener, so the pane shown stays.
    * @param selpath the path to select, or null to keep the selection.
    */
   private void refresh(String selpath) {
      Vector expanded = new Vector();
      // An empty tree means this is the first fill, which expands every data source.
      boolean first = dxtree.getRowCount() == 0;

      if(selpath == null) {
         selpath = dxtree.getSelectedPath();
      }

      // Expanded nodes are remembered by path string, since removeAll discards the nodes
      // themselves.
      for(int i = 0; i < dxtree.getRowCount(); i++) {
         if(dxtree.isExpanded(i)) {
            expanded.addElement(((STree.Node) dxtree.getPathForRow(i).
               getLastPathComponent()).getPath());
         }
      }

      // The listener is detached while the tree is rebuilt and reselected, so the pane shown is
      // not switched or prompted for by these changes.
      dxtree.removeTreeSelectionListener(selListener);
      dxtree.removeAll();

      String[] names = repository.getDataSourceNames();

      for(int i = 0; i < names.length; i++) {
         XDataSource ds = repository.getDataSource(names[i]);

         addDataSourceNode(ds);

         if(first) {
            expanded.addElement(names[i]);
         }

         String[] folders = ds.getFolders();

         for(int j = 0; j < folders.length; j++) {
            // Tree paths join names with "^"; a folder node has no user data.
            dxtree.add(names[i] + "^" + folders[j]);
         }

         XDataModel model = repository.getDataModel(names[i]);

         if(model != null) {
            String mpath = names[i] + "^" + Catalog.getString("Data Model");

            dxtree.add(mpath).setUserData(model);

            for(Enumeration e = model.getPartitionNames(); e.hasMoreElements();)
            {
               String pname = (String) e.nextElement();

               dxtree.add(mpath + "^" + pname).setUserData(
                  model.getPartition(pname));
            }

            for(Enumeration e = model.getLogicalModelNames();
                e.hasMoreElements();)
            {
               String lname = (String) e.nextElement();
               STree.Node node = dxtree.add(mpath + "^" + lname);

               node.setUserData(model.getLogicalModel(lname));
               node.setIcon(getIcon(Config.getLogicalModelIcon()));
            }

            for(Enumeration e = model.getVirtualPrivateModels();
                e.hasMoreElements();)
            {
               VirtualPrivateModel vpm = (VirtualPrivateModel) e.nextElement();

               // A virtual private model sits under the node named after its parent.
               dxtree.add(mpath + "^" + vpm.getParent().getName() + "^" +
                  vpm.getPrivateName()).setUserData(vpm);
            }
         }

         XDomain domain = repository.getDomain(names[i]);

         // A domain that is itself the data model already has its node above.
         if(domain != null && !(domain instanceof XDataModel)) {
            dxtree.add(names[i] + "^" + Catalog.getString("Domain")).
               setUserData(domain);
         }
      }

      names = repository.getQueryNames();

      for(int i = 0; i < names.length; i++) {
         XQuery query = repository.getQuery(names[i]);

         // a query without a data source in the repository has no place
         if(query.getDataSource() != null &&
            repository.getDataSource(query.getDataSource().getName()) != null)
         {
            addQueryNode(query);
         }
      }

      // A new item that is not in the repository has no entry to rebuild it from, so its node is
      // added again while its pane is shown.
      if(currpane instanceof DataSourceProperty && xds != null &&
         !isStored(xds))
      {
         addDataSourceNode(xds);
      }

      if(currpane instanceof QueryProperty && xquery != null &&
         xquery.getDataSource() != null && !isStored(xquery))
      {
         addQueryNode(xquery);
      }

      // Paths that no longer exist after the rebuild are skipped.
      for(int i = 0; i < expanded.size(); i++) {
         STree.Node node = dxtree.getRoot().findNode(
            (String) expanded.elementAt(i), false);

         if(node != null) {
            dxtree.expandPath(node.getTreePath());
         }
      }

      dxtree.setSelected(selpath, true);
      // formernode records the node whose item the pane shows; save() saves that item even when
      // the selection has moved on.
      formernode = dxtree.getSelectedNode();
      dxtree.addTreeSelectionListener(selListener);
      setEnabled();
   }

   /**
    * Fill the tree again once the event being handled is done.
    * @param selpath the path to select, or null to keep the selection.
    */
   private void refreshLater(final String selpath) {
      // The tree is rebuilt after the event being handled, such as a save started from a selection
      // change, has finished.
      SwingUtilities.invokeLater(new Runnable() {
         public void run() {
            refresh(selpath);
         }
      });
   }

   private STree.Node addDataSourceNode(XDataSource ds) {
      STree.Node node = dxtree.add(ds.getName());

      node.setUserData(ds);
      node.setIcon(getIcon(Config.getIcon(ds.getType())));

      return node;
   }

   private STree.Node addQueryNode(XQuery query) {
      STree.Node node = dxtree.add(getQueryPath(query));

      node.setUserData(query);
      node.setIcon(getIcon(Config.getQueryIcon()));

      return node;
   }

   /**
    * Get the tree path of a query: its data source, its folder if it has
    * one, and its name.
    */
   private static String getQueryPath(XQuery query) {
      // Data source "Sales", folder "Q1" and query "Top" give "Sales^Q1^Top"; with no folder,
      // "Sales^Top".
      String folder = query.getFolder();

      return query.getDataSource().getName() +
         (folder == null || folder.length() == 0 ? "" : "^" + folder) + "^" +
         query.getName();
   }

   private static Icon getIcon(Image image) {
      return image == null ? null : new ImageIcon(image);
   }

   /**
    * Check if a data source or query is in the repository under its name.
    */
   private boolean isStored(Object item) {
      if(item instanceof XDataSource) {
         return repository.getDataSource(((XDataSource) item).getName()) !=
            null;
      }

      return item instanceof XQuery &&
         repository.getQuery(((XQuery) item).getName()) != null;
   }

   /**
    * Get a name no data source (or query) has: the name given, or it with
    * the first free number from 2 on.
    */
   private String getUniqueName(String base, boolean query) {
      String name = base;

      // With "Query" and "Query 2" taken, this gives "Query 3".
      for(int i = 2; query ? repository.getQuery(name) != null :
          repository.getDataSource(name) != null; i++)
      {
         name = base + " " + i;
      }

      return name;
   }

   /**
    * Make a copy of a data source with one more query folder. A data
    * source keeps its folders in its registry element, so the copy is read
    * from that element with a folder element added.
    */
   private static XDataSource addFolder(XDataSource ds, String folder)
      throws Exception
   {
      StringWriter buf = new StringWriter();
      PrintWriter writer = new PrintWriter(buf);

      ds.writeXML(writer);
      writer.flush();

      // The XML is encoded as UTF-8 and parsed back, with a folder element added at the end of the
      // data source's element.
      Document doc = Tool.parseXML(new ByteArrayInputStream(
         buf.toString().getBytes("UTF8")));
      Element elem = doc.createElement("folder");

      elem.appendChild(doc.createTextNode(folder));
      doc.getDocumentElement().appendChild(elem);

      // The copy is made by the class's no-argument constructor and named before the element is
      // read.
      XDataSource nds = (XDataSource) ds.getClass().newInstance();

      nds.setName(ds.getName());
      nds.parseXML(doc.getDocumentElement());

      return nds;
   }

   /**
    * Drop the meta data kept for the data sources, and load the tables of
    * the data model panes that had them again.
    */
   void refreshMetaData() throws Exception {
      // Only an XEngine repository keeps meta data to drop.
      if(repository instanceof XEngine) {
         String[] names = repository.getDataSourceNames();

         for(int i = 0; i < names.length; i++) {
            ((XEngine) repository).refreshMetaData(names[i]);
         }
      }

      MetaDataProperty[] props = {dmProp, partProp, lmProp, vpmProp};

      for(int i = 0; i < props.length; i++) {
         // Only panes that have a data model and have already loaded their tables load them again.
         if(props[i].getDataModel() != null && props[i].getTables() != null) {
            props[i].refreshMetaData();
         }
      }
   }

   /**
    * Show a message in the status line, and in the status of the builder
    * runtime if one is set.
    */
   void showStatus(String msg) {
      statusLabel.setText(msg);

      if(XBuildRuntime.getRuntime() != null) {
         XBuildRuntime.getRuntime().setStatus(msg);
      }
   }

   /**
    * Show a message in a dialog.
    */
   static void showMessage(String msg) {
      JOptionPane.showMessageDialog(null, msg);
   }

   /**
    * Show the result of testing a data source.
    */
   void showTestResult(String msg) {
      showStatus(msg);
      JOptionPane.showMessageDialog(this, msg,
         Catalog.getString("Test Data Source"),
         JOptionPane.INFORMATION_MESSAGE);
   }

   /**
    * Set the pane that edits the item shown.
    */
   void setCurrent(PropertyPane pane) {
      currpane = pane;
   }

   /**
    * Enable the tool bar buttons that apply to the item shown.
    */
   void setEnabled() {
      boolean query = currpane instanceof QueryProperty;
      boolean ds = currpane instanceof DataSourceProperty;

      // A new query needs at least one stored data source.
      newqueryB.setEnabled(repository.getDataSourceNames().length > 0);
      saveB.setEnabled(currpane != null);
      deleteB.setEnabled(dxtree.getSelectedNode() != null);
      // Edit applies only to stored items, since showWizard saves under the existing name.
      editB.setEnabled(query && xquery != null && isStored(xquery) ||
                       ds && xds != null && isStored(xds));
      testB.setEnabled(ds);
      previewB.setEnabled(query);
      optionB.setEnabled(query);
      varB.setEnabled(query || currpane instanceof MetaDataProperty);
   }

   /**
    * Save the item shown.
    * @return false if it could not be saved.
    */
   boolean save() {
      // The item is saved as formernode's, which can differ from the selected node when this runs
      // during a selection change.
      return save(formernode);
   }

   /**
    * Save the item shown, the item of a tree node. A data source or query
    * needs a name no other has; it is saved under it, and the listeners
    * hear of the new or renamed item.
    * @param node the node of the item. If it is still selected, the tree
    * selects the item under its new name.
    * @return false if the item could not be saved; a message says why.
    */
   boolean save(STree.Node node) {
      // With nothing shown there is nothing to save, which counts as success so callers carry on.
      if(currpane == null) {
         return true;
      }

      String path = null;

      try {
         if(currpane instanceof DataSourceProperty) {
            DataSourceProperty prop = (DataSourceProperty) currpane;
            XDataSource ds = prop.getDataSource();
            String name = ds.getName();
            // oname is null for an item never stored. fireSaved then sends an action event;
            // otherwise it is the stored name before the edit.
            String oname = xds != null && isStored(xds) ? xds.getName() : null;

            if(name.length() == 0) {
               showMessage(msgnodsname);
               return false;
            }

            // Keeping the same name is allowed; taking a name another data source already has is
            // not.
            if(!name.equals(oname) && repository.getDataSource(name) != null) {
               showMessage(Catalog.getString("Data source already exists") +
                           ": " + name);
               return false;
            }

            // The old name is passed only when the name changed, and null otherwise.
            repository.updateDataSource(ds, name.equals(oname) ? null : oname);
            prop.setDataSource(ds);
            xds = ds;
            path = name;
            fireSaved(oname, name, "datasource");
         }
         else if(currpane instanceof QueryProperty) {
            QueryProperty prop = (QueryProperty) currpane;
            XQuery query = prop instanceof DefaultQueryProperty ?
               ((DefaultQueryProperty) prop).createQuery() : prop.getQuery();
            String name = query.getName();
            String oname = xquery != null && isStored(xquery) ?
               xquery.getName() : null;

            if(name.length() == 0) {
               showMessage(msgnoqname);
               return false;
            }

            if(!name.equals(oname) && repository.getQuery(name) != null) {
               showMessage(Catalog.getString("Query already exists") + ": " +
                           name);
               return false;
            }

            QueryRegistry registry = QueryRegistry.getRegistry();

            // The query is removed under its old name before it is set, so a rename does not leave
            // the old entry in the registry.
            if(oname != null && !oname.equals(name)) {
               registry.removeQuery(oname);
            }

            registry.setQuery(query);
            registry.save();
            // The pane gets a clone, not the object put in the registry.
            xquery = (XQuery) query.clone();
            prop.setQuery(xquery);
            path = getQueryPath(query);
            fireSaved(oname, name, "query");
         }
         else if(currpane instanceof MetaDataProperty) {
            repository.updateDataModel(
               ((MetaDataProperty) currpane).getDataModel());
         }
         else if(currpane instanceof DomainProperty) {
            DataSourceRegistry registry = DataSourceRegistry.getRegistry();

            registry.setDomain(((DomainProperty) currpane).getDomain());
            registry.save();
         }
      }
      catch(Exception ex) {
         ReportLog.print(ex, 3);
         showMessage(Catalog.getString("Failed to save") + ": " +
                     ex.getMessage());
         return false;
      }

      // This is reached only on success; after a failure the item stays marked as changed.
      currpane.setValueChanged(false);
      showStatus(Catalog.getString("Saved"));
      // The saved item is selected under its new path only when its node is still selected, or
      // none was given. Otherwise null keeps the current selection, as it also does for data
      // models and domains, whose path stays null.
      refreshLater(node == null || node == dxtree.getSelectedNode() ?
                   path : null);

      return true;
   }

   /**
    * Tell the listeners of a saved data source or query: an action event
    * for a new one, a rename event for a renamed one.
    * @param oname the name it was saved under before, null for a new one.
    */
   private void fireSaved(String oname, String name, String type) {
      if(oname == null) {
         ActionEvent evt = new ActionEvent(this,
            ActionEvent.ACTION_PERFORMED, name);

         // Listeners are called in the order added, on the calling thread.
         for(int i = 0; i < actionListeners.size(); i++) {
            ((ActionListener) actionListeners.elementAt(i)).
               actionPerformed(evt);
         }
      }
      else if(!oname.equals(name)) {
         fireRenameEvent(oname, name, type);
      }
   }

   private void fireRenameEvent(String oname, String name, String type) {
      RenameEvent evt = new RenameEvent(this, oname, name, type);

      for(int i = 0; i < renameListeners.size(); i++) {
         ((RenameListener) renameListeners.elementAt(i)).valueChanged(evt);
      }
   }

   /**
    * Tell the listeners that an item was removed.
    */
   void fireRemoveEvent(String name) {
      RemoveEvent evt = new RemoveEvent(this, name);

      for(int i = 0; i < removeListeners.size(); i++) {
         ((RemoveListener) removeListeners.elementAt(i)).actionPerformed(evt);
      }
   }

   /**
    * Drop the changes to the item of a tree node. An item made and never
    * saved leaves the tree.
    */
   void cancel(STree.Node node) {
      if(currpane != null) {
         currpane.setValueChanged(false);
      }

      Object item = node == null ? null : node.getUserData();

      // Only a new item that was never saved is dropped, matched by identity with xds or xquery; a
      // stored item just loses its unsaved edits.
      if(item != null && (item == xds || item == xquery) && !isStored(item)) {
         xds = null;
         xquery = null;
         refreshLater(null);
      }
   }

   /**
    * Drop the result of the preview of the query shown, if one is running.
    */
   void cancelQuery() {
      if(currpane instanceof DefaultQueryProperty) {
         ((DefaultQueryProperty) currpane).cancel();
      }
   }

   /**
    * Make a new data source, of a type the user chooses, and show it. It
    * is saved when the user saves it.
    * @param name the name for the new data source. If a data source has
    * the name, the new one is of its type and gets the name with a number.
    * @return the data source, or null if the user cancelled.
    */
   public XDataSource newDataSource(String name) {
      Vector types = new Vector();

      for(Enumeration e = Config.getDataSourceTypes(); e.hasMoreElements();) {
         types.addElement(e.nextElement());
      }

      // Without a data source of that name, the first type is offered first.
      XDataSource old = name == null ? null : repository.getDataSource(name);
      String type = (String) JOptionPane.showInputDialog(this,
         Catalog.getString("Data source type") + ":",
         Catalog.getString("New Data Source"), JOptionPane.QUESTION_MESSAGE,
         null, types.toArray(), old == null ? types.elementAt(0) :
         old.getType());

      // A null type means the user cancelled the chooser.
      if(type == null) {
         return null;
      }

      try {
         // The configured class is made by its no-argument constructor; any failure is shown and
         // gives null.
         XDataSource ds = (XDataSource)
            Class.forName(Config.getDataSourceClass(type)).newInstance();

         ds.setName(getUniqueName(name == null ?
            Catalog.getString("DataSource") : name, false));
         // These are set before the node is selected, so a refresh while the new data source is
         // shown keeps its node.
         xds = ds;
         xquery = null;
         dxtree.setSelected(addDataSourceNode(ds).getPath(), true);

         // A new data source has nothing saved yet, so it starts as changed.
         if(currpane != null) {
            currpane.setValueChanged(true);
         }

         return ds;
      }
      catch(Exception ex) {
         ReportLog.print(ex, 4);
         showMessage(Catalog.getString("Failed to create data source") +
                     ": " + ex);
         return null;
      }
   }

   /**
    * Make a new query on a data source and show it. It is saved when the
    * user saves it. A query made with a folder or a query of the data
    * source selected goes in that folder.
    * @param dxname the data source name; if null the user chooses one.
    * @param qname the name for the new query. If a query has the name, the
    * new one gets it with a number.
    * @return the query, or null if no data source was chosen.
    */
   public XQuery newQuery(String dxname, String qname) {
      if(dxname == null) {
         String[] names = repository.getDataSourceNames();

         Arrays.sort(names);

         if(names.length == 0) {
            showMessage(Catalog.getString("Please add a data source first!"));
            return null;
         }

         dxname = (String) JOptionPane.showInputDialog(this,
            Catalog.getString("Data Source") + ":",
            Catalog.getString("New Query"), JOptionPane.QUESTION_MESSAGE,
            null, names, names[0]);

         if(dxname == null) {
            return null;
         }
      }

      XDataSource ds = repository.getDataSource(dxname);

      // A data source made in the builder and not yet saved cannot take queries.
      if(ds == null) {
         showMessage(Catalog.getString("Please save the data source first!"));
         return null;
      }

      try {
         XQuery query = (XQuery)
            Class.forName(Config.getQueryClass(ds.getType())).newInstance();
         STree.Node sel = dxtree.getSelectedNode();
         Object item = sel == null ? null : sel.getUserData();

         query.setName(getUniqueName(qname == null ?
            Catalog.getString("Query") : qname, true));
         query.setDataSource(ds);

         // A new query goes in the folder of the selected query. Otherwise, when a folder node
         // (the only nodes without user data under a data source) is selected, the folder is the
         // path after the data source name: "Sales^Q1" gives "Q1".
         if(item instanceof XQuery) {
            query.setFolder(((XQuery) item).getFolder());
         }
         else if(item == null && sel != null &&
                 sel.getPath().startsWith(dxname + "^"))
         {
            query.setFolder(sel.getPath().substring(dxname.length() + 1));
         }

         xquery = query;
         xds = null;
         dxtree.setSelected(addQueryNode(query).getPath(), true);

         return query;
      }
      catch(Exception ex) {
         ReportLog.print(ex, 4);
         showMessage(Catalog.getString("Failed to create query") + ": " + ex);
         return null;
      }
   }

   /**
    * Show a query of the repository, or the new query not saved yet of the
    * name. It is selected in the tree. This can be called on any thread;
    * the pane changes on the event thread.
    */
   public void showQuery(String qname) {
      // A stored query is shown as a clone, so edits in the pane do not touch the repository's
      // object until saved.
      XQuery query = repository.getQuery(qname);
      final boolean stored = query != null;

      if(stored) {
         query = (XQuery) query.clone();
      }
      else if(xquery != null && qname.equals(xquery.getName())) {
         query = xquery;
      }
      else {
         showStatus(Catalog.getString("Query not found") + ": " + qname);
         return;
      }

      final XQuery fquery = query;
      Runnable runner = new Runnable() {
         public void run() {
            showQuery(fquery, stored);
         }
      };

      // The pane is changed only on the event thread: directly when already on it, queued
      // otherwise.
      if(SwingUtilities.isEventDispatchThread()) {
         runner.run();
      }
      else {
         SwingUtilities.invokeLater(runner);
      }
   }

   private void showQuery(XQuery query, boolean stored) {
      String type = query.getDataSource() == null ? null :
         query.getDataSource().getType();
      QueryProperty prop = type == null ? null : (QueryProperty) qmap.get(type);

      if(prop == null) {
         showMessage("Internal Error: query editor missing: " + type);
         return;
      }

      xquery = query;
      xds = null;
      prop.setQuery(query);
      // A query not in the repository is marked changed, so it is treated as unsaved.
      prop.setValueChanged(!stored);
      contentLO.show(content, "query_" + type);
      setCurrent(prop);

      STree.Node node = dxtree.getRoot().findNode(getQueryPath(query), false);

      // the selection listener ignores the node the pane already shows
      if(node != null && node != dxtree.getSelectedNode()) {
         // formernode is set first so the pane shown and the node selected agree.
         formernode = node;
         dxtree.setSelected(node.getPath(), true);
      }

      // A single space keeps the status line from collapsing when the query has no description.
      showStatus(query.getDescription() == null ? " " :
                 query.getDescription().replace('\n', ' '));
      setEnabled();
   }

   /**
    * Edit a data source or query of the repository in a dialog. On OK it is
    * saved under its name and isWizardFinished is set; the name can not be
    * changed here.
    */
   void showWizard(Object item) {
      // Reset first, so a cancelled dialog leaves it false.
      isWizardFinished = false;

      boolean query = item instanceof XQuery;
      DataSourceProperty dsProp = null;
      DefaultQueryProperty qProp = null;
      PropertyPane prop;

      if(query) {
         qProp = new DefaultQueryProperty(
            ((XQuery) item).getDataSource().getType());
         qProp.setQuery((XQuery) item);
         // The name is fixed because the item is saved under its existing name, with no old name
         // passed.
         qProp.nameTF.setEditable(false);
         prop = qProp;
      }
      else {
         dsProp = new DataSourceProperty(((XDataSource) item).getType());
         dsProp.setDataSource((XDataSource) item);
         dsProp.nameTF.setEditable(false);
         prop = dsProp;
      }

      // The dialog is shown again after a failed save. The loop ends on Cancel or on a successful
      // save.
      while(JOptionPane.showConfirmDialog(this, prop, Catalog.getString(
         query ? "Edit Query" : "Edit Data Source"),
         JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) ==
         JOptionPane.OK_OPTION)
      {
         try {
            if(query) {
               QueryRegistry registry = QueryRegistry.getRegistry();

               registry.setQuery(qProp.createQuery());
               registry.save();
            }
            else {
               repository.updateDataSource(dsProp.getDataSource(), null);
            }

            isWizardFinished = true;
            return;
         }
         catch(Exception ex) {
            showMessage(Catalog.getString("Failed to save") + ": " +
                        ex.getMessage());
         }
      }
   }

   /**
    * Show the options of a query. On OK the pane shows the changed query,
    * to be saved.
    */
   void showOption(XQuery query) {
      QueryOptionDialog dialog = new QueryOptionDialog(this, query);

      dialog.pack();
      dialog.setLocationRelativeTo(this);
      dialog.setVisible(true);

      // The changed query is put in the pane only when a query pane is shown.
      if(dialog.isOK() && currpane instanceof QueryProperty) {
         ((QueryProperty) currpane).setQuery(query);
         currpane.setValueChanged(true);
      }
   }

   /**
    * Add a listener told when a data source or query is added.
    */
   public void addActionListener(ActionListener listener) {
      actionListeners.addElement(listener);
   }

   /**
    * Remove a listener told when a data source or query is added.
    */
   public void removeActionListener(ActionListener listener) {
      actionListeners.removeElement(listener);
   }

   /**
    * Add a listener told when a data source or query is renamed.
    */
   public void addRenameListener(RenameListener listener) {
      renameListeners.addElement(listener);
   }

   /**
    * Remove a listener told when a data source or query is renamed.
    */
   public void removeRenameListener(RenameListener listener) {
      renameListeners.removeElement(listener);
   }

   /**
    * Add a listener told when an item is removed.
    */
   public void addRemoveListener(RemoveListener listener) {
      removeListeners.addElement(listener);
   }

   /**
    * Remove a listener told when an item is removed.
    */
   public void removeRemoveListener(RemoveListener listener) {
      removeListeners.removeElement(listener);
   }

   /**
    * Renames the data source, query or query folder at a tree path to a
    * name the user enters. The queries of a renamed data source or folder
    * move with it.
    */
   class RenamingListener implements ActionListener {
      RenamingListener(STree tree, TreePath path) {
         this.tree = tree;
         this.path = path;
      }

      public void actionPerformed(ActionEvent e) {
         STree.Node node = (STree.Node) path.getLastPathComponent();
         Object item = node.getUserData();
         // The node label is the data source name, the query name or the folder name.
         String oname = node.toString();
         String name = (String) JOptionPane.showInputDialog(XBuildPane.this,
            Catalog.getString("Name") + ":", Catalog.getString("Rename"),
            JOptionPane.QUESTION_MESSAGE, null, null, oname);
         String sel;

         // A cancelled dialog, or a name that is unchanged once trimmed, does nothing.
         if(name == null || name.trim().equals(oname)) {
            return;
         }

         name = name.trim();

         if(name.length() == 0) {
            showMessage(Catalog.getString("The name can not be empty!"));
            return;
         }

         try {
            if(item instanceof XDataSource) {
               if(repository.getDataSource(name) != null) {
                  showMessage(Catalog.getString("Data source already exists") +
                              ": " + name);
                  return;
               }

               // The data source is renamed on a clone; the tree's object keeps the old name until
               // the refresh below.
               XDataSource ds = (XDataSource) ((XDataSource) item).clone();

               ds.setName(name);
               repository.updateDataSource(ds, oname);
               sel = name;
               fireRenameEvent(oname, name, "datasource");
            }
            else if(item instanceof XQuery) {
               if(repository.getQuery(name) != null) {
                  showMessage(Catalog.getString("Query already exists") +
                              ": " + name);
                  return;
               }

               XQuery query = (XQuery) item;
               QueryRegistry registry = QueryRegistry.getRegistry();

               // The query is removed under its old name before the object is renamed and set
               // again.
               registry.removeQuery(oname);
               query.setName(name);
               registry.setQuery(query);
               registry.save();
               sel = getQueryPath(query);
               fireRenameEvent(oname, name, "query");
            }
            else {
               String fpath = node.getPath();
               int idx = fpath.indexOf('^');

               // a folder sits right below its data source
               if(idx <= 0) {
                  return;
               }

               // For "Sales^Q1", the queries of "Sales" in folder "Q1" move to the new folder name
               // before the folder list of "Sales" is changed.
               String dsname = fpath.substring(0, idx);
               String[] qnames = repository.getQueryNames();

               for(int i = 0; i < qnames.length; i++) {
                  XQuery query = repository.getQuery(qnames[i]);

                  if(query.getDataSource() != null &&
                     query.getDataSource().getName().equals(dsname) &&
                     oname.equals(query.getFolder()))
                  {
                     query.setFolder(name);
                  }
               }

               QueryRegistry.getRegistry().save();

               XDataSource ds = repository.getDataSource(dsname);

               ds.removeFolder(oname);
               // The folder list is changed by removing the old name and reading a copy with the
               // new name added.
               repository.updateDataSource(addFolder(ds, name), null);
               sel = dsname + "^" + name;
            }
         }
         catch(Exception ex) {
            ReportLog.print(ex, 4);
            showMessage(Catalog.getString("Failed to rename") + ": " +
                        ex.getMessage());
            return;
         }

         // the item is shown again under its new name
         contentLO.show(content, "__null__");
         setCurrent(null);
         xds = null;
         xquery = null;
         refresh();
         // The refresh restored the old selection path, which no longer exists, so the new path is
         // selected here.
         tree.setSelected(sel, true);
      }

      private STree tree;
      private TreePath path;
   }

   /**
    * Saves a copy of the selected data source or query, named "Copy of"
    * its name.
    */
   class CopyListener implements ActionListener {
      public void actionPerformed(ActionEvent e) {
         STree.Node node = dxtree.getSelectedNode();
         Object item = node == null ? null : node.getUserData();
         String sel;
         String name;

         try {
            if(item instanceof XDataSource) {
               XDataSource ds = (XDataSource) ((XDataSource) item).clone();

               // For "Sales" this gives "Copy of Sales", or "Copy of Sales 2" and so on if that
               // name is taken.
               name = getUniqueName(Catalog.getString("Copy of") + " " +
                                    ds.getName(), false);
               ds.setName(name);
               repository.updateDataSource(ds, null);
               sel = name;
            }
            else if(item instanceof XQuery) {
               XQuery query = (XQuery) ((XQuery) item).clone();
               QueryRegistry registry = QueryRegistry.getRegistry();

               name = getUniqueName(Catalog.getString("Copy of") + " " +
                                    query.getName(), true);
               query.setName(name);
               registry.setQuery(query);
               registry.save();
               sel = getQueryPath(query);
            }
            else {
               return;
            }
         }
         catch(Exception ex) {
            ReportLog.print(ex, 4);
            showMessage(Catalog.getString("Failed to copy") + ": " +
                        ex.getMessage());
            return;
         }

         // A copy is a new item, so the listeners get an action event, never a rename.
         fireSaved(null, name, null);
         refresh();
         dxtree.setSelected(sel, true);
      }
   }

   /**
    * Edits and saves the description of a query or data source of the
    * repository.
    */
   class DescListener implements ActionListener {
      /**
       * @param label the name of the query or data source.
       * @param query true for a query, false for a data source.
       */
      DescListener(String label, boolean query) {
         this.label = label;
         this.query = query;
      }

      public void actionPerformed(ActionEvent e) {
         // The item is looked up by name in the repository, so only stored items are described.
         XQuery xq = query ? repository.getQuery(label) : null;
         XDataSource ds = query ? null : repository.getDataSource(label);

         if(xq == null && ds == null) {
            return;
         }

         String desc = query ? xq.getDescription() : ds.getDescription();
         JTextArea area = new JTextArea(desc == null ? "" : desc, 5, 30);

         if(JOptionPane.showConfirmDialog(XBuildPane.this,
            new JScrollPane(area), Catalog.getString("Description"),
            JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) !=
            JOptionPane.OK_OPTION)
         {
            return;
         }

         try {
            if(query) {
               QueryRegistry registry = QueryRegistry.getRegistry();

               xq.setDescription(area.getText());
               registry.setQuery(xq);
               registry.save();
            }
            else {
               ds.setDescription(area.getText());
               repository.updateDataSource(ds, null);
            }
         }
         catch(Exception ex) {
            ReportLog.print(ex, 4);
            showMessage(Catalog.getString("Failed to save") + ": " +
                        ex.getMessage());
            return;
         }

         showStatus(area.getText().replace('\n', ' '));

         // the item shown, if not changed, shows the new description
         if(currpane != null && !currpane.isValueChanged()) {
            if(query && xquery != null && label.equals(xquery.getName())) {
               // The query is shown again from the repository with the new description.
               showQuery(label);
            }
            else if(!query && currpane instanceof DataSourceProperty &&
                    xds != null && label.equals(xds.getName()))
            {
               xds = ds;
               ((DataSourceProperty) currpane).setDataSource(ds);
            }
         }
      }

      private String label;
      private boolean query;
   }

   /**
    * Moves the queries dropped on a data source, a query folder or a query
    * into that folder (out of any folder for a data source), and shows the
    * last one moved. Queries of other data sources are not moved.
    */
   static class TreeDropTarget extends DropTargetAdapter {
      TreeDropTarget(XBuildPane pane) {
         buildPane = pane;
      }

      public void drop(DropTargetDropEvent evt) {
         STree tree = buildPane.dxtree;
         TreePath tpath = tree.getPathForLocation(evt.getLocation().x,
                                                  evt.getLocation().y);

         if(tpath == null ||
            !evt.isDataFlavorSupported(STreeTransferable.nodeFlavor))
         {
            evt.rejectDrop();
            return;
         }

         STree.Node node = (STree.Node) tpath.getLastPathComponent();
         Object target = node.getUserData();
         String path = node.getPath();
         int idx = path.indexOf('^');
         String dsname;
         String folder;

         if(target instanceof XDataSource) {
            dsname = path;
            folder = null;
         }
         else if(target == null && idx > 0) {
            dsname = path.substring(0, idx);
            folder = path.substring(idx + 1);
         }
         else if(target instanceof XQuery &&
                 ((XQuery) target).getDataSource() != null)
         {
            dsname = ((XQuery) target).getDataSource().getName();
            folder = ((XQuery) target).getFolder();
         }
         else {
            evt.rejectDrop();
            return;
         }

         // The drop is accepted as a move before the data is read. If nothing moves, dropComplete
         // below reports failure.
         evt.acceptDrop(DnDConstants.ACTION_MOVE);

         String name = null;

         try {
            List items = (List) evt.getTransferable().getTransferData(
               STreeTransferable.nodeFlavor);

            for(int i = 0; i < items.size(); i++) {
               if(items.get(i) instanceof XQuery) {
                  XQuery query = (XQuery) items.get(i);

                  if(query.getDataSource() != null &&
                     query.getDataSource().getName().equals(dsname) &&
                     buildPane.repository.getQuery(query.getName()) == query)
                  {
                     query.setFolder(folder);
                     name = query.getName();
                  }
               }
            }

            if(name != null) {
               // The registry is saved only when at least one query moved.
               QueryRegistry.getRegistry().save();
            }
         }
         catch(Exception ex) {
            ReportLog.print(ex, 4);
         }

         evt.dropComplete(name != null);

         if(name != null) {
            buildPane.refresh();
            // showQuery may run on any thread, so the last query moved is shown from a thread of
            // its own.
            new XBuildPaneShowQueryThread(this, name).start();
         }
      }

      final XBuildPane buildPane;
   }

   static final String msg1 =
      Catalog.getString("The item was changed. Save the changes?");
   static final String refresh_msg =
      Catalog.getString("Refresh the meta data of all data sources?");
   static final String msgdelitem =
      Catalog.getString("Delete the selected item?");
   static final String msgdel = Catalog.getString(
      "Queries use this data source. Delete the queries too?");
   static final String msgdelchildqueries = Catalog.getString(
      "The folder holds queries. Delete the queries too?");
   private static final String msgnodsname =
      Catalog.getString("Please enter a name for the data source!");
   private static final String msgnoqname =
      Catalog.getString("Please enter a name for the query!");

   XRepository repository;
   Object session;
   STree dxtree;
   STree.Node formernode;
   PropertyPane currpane;
   XQuery xquery;
   XDataSource xds;
   boolean isWizardFinished = false;
   Hashtable dsmap = new Hashtable(); // type -> DataSourceProperty
   Hashtable qmap = new Hashtable(); // type -> QueryProperty
   CardLayout contentLO = new CardLayout();
   JPanel content = new JPanel();
   MetaDataProperty dmProp = new MetaDataProperty();
   MetaDataProperty partProp = new MetaDataProperty();
   MetaDataProperty lmProp = new MetaDataProperty();
   MetaDataProperty vpmProp = new MetaDataProperty();
   JPanel domainProp = new JPanel(new BorderLayout());
   JButton previewB;
   private JButton newqueryB;
   private JButton saveB;
   private JButton deleteB;
   private JButton editB;
   private JButton testB;
   private JButton optionB;
   private JButton varB;
   private JLabel statusLabel = new JLabel(" ");
   private XBuildPaneSelectionListener selListener =
      new XBuildPaneSelectionListener(this);
   Vector actionListeners = new Vector();
   Vector renameListeners = new Vector();
   Vector removeListeners = new Vector();

   ActionListener newQueryListener = new XBuildPaneNewQueryAction(this,
      Catalog.getString("New Query"));
   ActionListener deleteListener = new XBuildPaneDeleteAction(this,
      Catalog.getString("Delete"));

   /**
    * Adds a query folder, named by the user, to the selected data source.
    */
   ActionListener newFolderListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         // The selected node has to hold a data source; its user data is cast.
         XDataSource ds = (XDataSource) dxtree.getSelectedNode().getUserData();
         String folder = JOptionPane.showInputDialog(XBuildPane.this,
            Catalog.getString("Folder") + ":");

         if(folder == null || folder.trim().length() == 0) {
            return;
         }

         try {
            repository.updateDataSource(addFolder(ds, folder.trim()), null);
         }
         catch(Exception ex) {
            ReportLog.print(ex, 4);
            showMessage(Catalog.getString("Failed to save") + ": " +
                        ex.getMessage());
            return;
         }

         refresh();
         dxtree.setSelected(ds.getName() + "^" + folder.trim(), true);
      }
   };

   /**
    * Gives the selected JDBC data source a data model, the domain whose
    * logical models are its cubes, if it has none.
    */
   ActionListener createDomainListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         XDataSource ds = (XDataSource) dxtree.getSelectedNode().getUserData();

         try {
            // A data source that already has a data model keeps it.
            if(repository.getDataModel(ds.getName()) == null) {
               repository.updateDataModel(new XDataModel(ds.getName()));
            }
         }
         catch(Exception ex) {
            ReportLog.print(ex, 4);
            showMessage(Catalog.getString("Failed to save") + ": " +
                        ex.getMessage());
            return;
         }

         refresh();
         dxtree.setSelected(ds.getName() + "^" + Catalog.getString(
            "Data Model"), true);
      }
   };
}
