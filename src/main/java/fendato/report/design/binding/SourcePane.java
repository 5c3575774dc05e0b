/*
 * Builds a Swing pane where the designer picks the data source that a report element binds to. The
 * choices appear as a tree of report-level sources (other elements' data, parameters, local
 * queries, data views) and repository data sources with their logical models and queries. populate
 * reads the holder's binding model, either a BindingAttr or a DataViewAttr, and selects the
 * matching tree path. update writes the selected node back, taking the DataViewAttr route for data
 * view nodes and the SourceAttr route otherwise. Tree keys are "^"-joined paths, built by initTree
 * and rebuilt by getSourcePath, so the two must agree. The nested tree, command and option panes
 * share state through this outer pane, and setContext must run first because every method casts
 * its context to FilterContext.
 */
package fendato.report.design.binding;

import fendato.report.ChartElement;
import fendato.report.FormElement;
import fendato.report.ReportElement;
import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.report.SectionBand;
import fendato.report.SectionElement;
import fendato.report.SectionLens;
import fendato.report.TableLens;
import fendato.report.TextBoxElement;
import fendato.report.TextElement;
import fendato.report.design.DesignFilterContext;
import fendato.report.design.LocalQueryDialog;
import fendato.report.design.dataview.CustomDataViewDialog;
import fendato.report.internal.BaseElement;
import fendato.report.internal.BindableElement;
import fendato.report.internal.ElementIterator;
import fendato.report.internal.FilterContext;
import fendato.report.internal.Groupable;
import fendato.report.internal.SectionElementDef;
import fendato.report.internal.TableElementDef;
import fendato.report.internal.Util;
import fendato.report.internal.binding.BaseField;
import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.binding.ColumnSelectionAttr;
import fendato.report.internal.binding.CrosstabAttr;
import fendato.report.internal.binding.DataAttr;
import fendato.report.internal.binding.SourceAttr;
import fendato.report.internal.dataview.DataView;
import fendato.report.internal.dataview.DataViewAttr;
import fendato.uql.ColumnSelection;
import fendato.uql.XDataSource;
import fendato.uql.XQuery;
import fendato.uql.XRepository;
import fendato.uql.builder.RemoveEvent;
import fendato.uql.builder.RemoveListener;
import fendato.uql.builder.XBuildView;
import fendato.uql.erm.XDataModel;
import fendato.uql.erm.XLogicalModel;
import fendato.uql.schema.UserVariable;
import fendato.uql.util.Config;
import fendato.util.Catalog;
import fendato.util.RenameEvent;
import fendato.util.RenameListener;
import fendato.util.Tool;
import fendato.util.internal.Common2D;
import fendato.util.internal.NumField;
import fendato.util.internal.Property2Panel;
import fendato.widget.STree;
import fendato.widget.VFlowLayout;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.tree.TreePath;

/**
 * Binding source pane.
 */
public class SourcePane extends BindingPane {
   /**
    * Constructor.
    */
   protected SourcePane() {
      super();
      // The tree, command and option panes already exist because field initializers run before
      // this body, so the constructor only places them: tree in the centre, buttons on the east
      // side, options at the bottom.
      setLayout(new BorderLayout(2, 2));
      add(tree, BorderLayout.CENTER);
      add(commands, BorderLayout.EAST);
      add(options, BorderLayout.SOUTH);
   }

   /**
    * Get the label.
    */
   public String getName() {
      return Catalog.getString("Data");
   }

   /**
    * Populate the panel.
    */
   public void populate() {
      // The model is expected to be a BindingAttr or a DataViewAttr; anything that is not a
      // BindingAttr is cast to DataViewAttr, so any other type would fail with a
      // ClassCastException.
      Object obj = holder.getBindingModel();

      if(obj instanceof BindingAttr) {
         populateBindingAttr((BindingAttr) obj);
      }
      else {
         populateDataViewAttr((DataViewAttr) obj);
      }

      // Runs only after the selection is made, so the scroll and the button and option states
      // reflect the node just selected.
      tree.populate();
      setEnabled();
   }

   public Object getSelectedData() {
      // Returns the Node user data of the selected tree entry, or null when nothing is selected or
      // the entry is a bare folder with no user data.
      STree.Node node = qtree.getSelectedNode();

      return node == null ? null : node.getUserData();
   }

   /**
    * Populate bindingAttr
    * @param bindingAttr BindingAttr
    */
   private void populateBindingAttr(BindingAttr bindingAttr) {
      // The second argument to setSelected is passed as true on every selection call in this
      // class.
      qtree.setSelected(getSourcePath(bindingAttr.getSourceAttr()), true);

      // If the stored prefix no longer matches a tree path, the prefix is cleared and the lookup
      // retried. For a repository query, an empty prefix makes getSourcePath search the tree for
      // the query's current data source, so a query moved to another data source is still found.
      if(qtree.getSelectedNode() == null) {
         bindingAttr.getSourceAttr().setPrefix("");
         qtree.setSelected(getSourcePath(bindingAttr.getSourceAttr()), true);
      }

      options.populate(bindingAttr.getSourceAttr());
   }

   /**
    * Populate dataViewAttr
    * @param dataViewAttr DataViewAttr
    */
   private void populateDataViewAttr(DataViewAttr dataViewAttr) {
      // A data view name that is null or empty yields the empty path.
      qtree.setSelected(getSourcePath(dataViewAttr), true);

      options.populate(dataViewAttr);
   }

   /**
    * Update the model.
    */
   public boolean update() {
      // Public entry point; it always passes true.
      return update(true);
   }

   /**
    * Update the model.
    */
   protected boolean update(boolean update) {
      STree.Node onode = qtree.getSelectedNode();
      Object obj = onode == null ? null : onode.getUserData();

      // A DataViewNode selection writes a DataViewAttr; every other case, including no selection,
      // writes a SourceAttr, which has type -1 when nothing usable is selected.
      if(obj != null && obj instanceof DataViewNode) {
         return updateDataViewAttr(update);
      }
      else {
         return updateBindingAttr(update);
         }
      }

   /**
    * Update source.
    */
   private boolean updateBindingAttr(boolean update) {
      BindingAttr binding = (BindingAttr) holder.getBindingModel(2);
      DataAttr dattr = binding.getSourceAttr();

      // Builds a fresh SourceAttr from the current selection and the option fields, independent of
      // what the binding held before.
      SourceAttr attr = genSourceAttr();

      // When the binding rejects the new source, the method returns false and leaves the column
      // selection alone.
      if(binding.setSourceAttr(attr)) {
         // A different source resets the columns to defaults read from the new source's metadata.
         // The same source keeps the existing columns, and its old properties are copied onto the
         // new attr. The row-limit and timeout hints are excluded, so the values just taken from
         // the option fields are not overwritten.
         if(!attr.equals(dattr)) {
            return binding.setColumnSelectionAttr(createDefaultColumns(attr));
         }
         else {
            Enumeration props = dattr.getProperties();

            while(props.hasMoreElements()) {
               String key = (String) props.nextElement();

               if(!key.equals("__HINT_MAX_ROWS__") &&
                  !key.equals("__HINT_TIMEOUT__")) {
                  attr.setProperty(key, dattr.getProperty(key));
               }
            }

            return true;
         }
      }

      return false;
   }

   /**
    * Generate SourceAttr object
    */
   protected SourceAttr genSourceAttr() {
      STree.Node onode = qtree.getSelectedNode();
      // Example: selecting query "Sales" under data source "Orders" gives type 0, prefix "Orders"
      // and source "Sales". A folder SourceNode, a node without user data or no selection gives
      // type -1 with prefix and source left unset.
      SourceAttr attr = new SourceAttr();

      if(onode != null) {
         Node node = (Node) onode.getUserData();

         attr.setType(node == null ? -1 : getSourceType(node.getClass()));

         if(attr.getType() != -1) {
            attr.setPrefix(node.getDataSourceName());
            attr.setSource(node.getName());
         }
      }
      else {
         attr.setType(-1);
      }

      // The source counts as inherited only when it equals the containing section's source found
      // by initInheritedQuery; inheritQuery is null except for a chart placed in a section band.
      boolean inherited = inheritQuery != null && inheritQuery.equals(attr);

      attr.setInherited(inherited);

      // band level
      int band = inherited ? getBandLevel() : -1;

      // Only an inherited source records its band level, as a decimal string such as "1".
      // Otherwise the property is set to null.
      attr.setProperty("bandlevel", band != -1 ? band + "" : null);

      // options
      options.update(attr);

      return attr;
   }

   /**
    * Update dataView.
    */
   private  boolean updateDataViewAttr(boolean update) {
      // Only reached when update found a DataViewNode selected, so the cast on the selected node's
      // user data holds.
      DataViewAttr dataViewAttr =
         (DataViewAttr) holder.getBindingModel(1);
      dataViewAttr.setDataViewName(
         ((DataViewNode)qtree.getSelectedNode().getUserData()).getName());

      options.update(dataViewAttr);
      // After the name and hints are set, the attr is synced with the report's data view of that
      // name.
      dataViewAttr.sync(((FilterContext) context).getReport().
         getDataView(dataViewAttr.getDataViewName()));
      return true;
   }

   private ColumnSelectionAttr createDefaultColumns(SourceAttr source) {
      ColumnSelectionAttr cattr = new ColumnSelectionAttr();
      // Column names come from row 0 of the metadata table. A null header becomes "Column [i]", so
      // an unnamed third column becomes "Column [2]". Each column's data type comes from
      // Util.createTypeNode.
      ColumnSelection cselection = cattr.getColumnSelection();

      try {
         TableLens table = ((FilterContext) context).getDesignSession().
            getQueryMetaData(source.getSource(),
                             ((FilterContext) context).getReport(),
                             source.getType());

         if(table != null) {
            for(int i = 0; i < table.getColCount(); i++) {
               Object ocol = table.getObject(0, i);
               String col;

               if(ocol == null) {
                  col = "Column [" + i + "]";
               }
               else {
                  col = ocol.toString();
               }

               BaseField fld = new BaseField(col);
               String type = Util.createTypeNode(table, fld.getName()).getType();

               fld.setDataType(type);
               cselection.addAttribute(fld);
            }
         }
      }
      catch(Exception e) {
         // Any failure while reading metadata is logged, and the method still returns an attr
         // whose selection holds whatever columns were added before the failure, possibly none.
         ReportLog.print(e, 4);
      }

      // The query column selection receives a clone of the column selection built above.
      cattr.setQueryColumnSelection((ColumnSelection) cselection.clone());

      return cattr;
   }

   /**
    * Set the dialog context info.
    */
   public void setContext(DesignFilterContext context) {
      // The inherited source is worked out before the tree is rebuilt and reselected, so later
      // genSourceAttr calls compare against the current element's section source.
      super.setContext(context);

      initInheritedQuery();
      reInitTree();
      setEnabled();
   }

   /**
    * Verify the contents of this panel.
    */
   public boolean verify() {
      // Performs no checks; the pane always reports itself valid.
      return true;
   }

   /**
    * Maps a node class to the source type code that SourceAttr stores and getSourcePath switches
    * on: LocalQueryNode 4, ParameterNode 3, ReportDataNode 2, LogicalModelNode 1, QueryNode 0.
    * SourceNode, DataViewNode and plain Node give -1. Each class is looked up by name once and
    * cached in a static field; isAssignableFrom also matches subclasses.
    */
   protected int getSourceType(Class cls) {
      if(localQueryNodeClass == null) {
         localQueryNodeClass = classForName("fendato.report.design.binding.SourcePane$LocalQueryNode");
      }

      if(localQueryNodeClass.isAssignableFrom(cls)) {
         return 4;
      }

      if(parameterNodeClass == null) {
         parameterNodeClass =
            classForName("fendato.report.design.binding.SourcePane$ParameterNode");
      }

      if(parameterNodeClass.isAssignableFrom(cls)) {
         return 3;
      }

      if(reportDataNodeClass == null) {
         reportDataNodeClass = classForName("fendato.report.design.binding.SourcePane$ReportDataNode");
      }

      if(reportDataNodeClass.isAssignableFrom(cls)) {
         return 2;
      }

      if(logicalModelNodeClass == null) {
         logicalModelNodeClass = classForName("fendato.report.design.binding.SourcePane$LogicalModelNode");
      }

      if(logicalModelNodeClass.isAssignableFrom(cls)) {
         return 1;
      }

      if(queryNodeClass == null) {
         queryNodeClass = classForName("fendato.report.design.binding.SourcePane$QueryNode");
      }

      if(queryNodeClass.isAssignableFrom(cls)) {
         return 0;
      }

      return -1;
   }

   protected String getSourcePath(DataViewAttr dataViewAttr) {
      String path = "";

      if(dataViewAttr.getDataViewName() != null &&
         !"".equals(dataViewAttr.getDataViewName())) {
         // Produces a key such as "Data View^Sales View", the same key initTree gives data view
         // entries.
         path = DATA_VIEW + PATHSEP + dataViewAttr.getDataViewName();
      }

      return path;
   }

   protected String getSourcePath(SourceAttr source) {
      String path = "";

      // Rebuilds the tree key for a stored source, mirroring initTree. Type 2 gives the report
      // element path, for example REPORTDATA^Table1 or REPORTDATA^Table1[rotated]. Types 3 and 4
      // give the parameter and local query paths. Type 1 gives prefix^model, and type -1 gives the
      // empty path.
      switch(source.getType()) {
         case -1:
            break;
         case 2:
            path = REPORTDATA + PATHSEP + source.getSource();
            break;
         case 3:
            path = PARAMETERS + PATHSEP + source.getSource();
            break;
         case 4:
            path = LOCAL_QUERY + PATHSEP + source.getSource();
            break;
         case 1:
            path = source.getPrefix() + PATHSEP + source.getSource();
            break;
         case 0:
         {
            String folder = null;

            try {
               // The folder is taken from the repository; if the lookup fails it is logged and the
               // folderless path is used.
               XQuery query =
                  ((FilterContext) context).getRepository().getQuery(
                     source.getSource());

               if(query != null) {
                  folder = query.getFolder();
               }
            }
            catch(Exception ex) {
               ReportLog.print(ex, 3);
            }

            // An empty prefix or the literal text "null" triggers a tree search that writes the
            // found data source back into the source's prefix. If nothing matches, the prefix
            // stays as it was and the path starts with it.
            if(source.getPrefix() == null || source.getPrefix().length() == 0 ||
               source.getPrefix().equalsIgnoreCase("null"))
            {
               findDataSourcePath(source, (STree.Node)
                  qtree.getModel().getRoot());
            }

            // Example: prefix "Orders", folder "Q1" and source "Sales" give "Orders^Q1^Sales";
            // with no folder the result is "Orders^Sales".
            if(folder != null && folder.length() > 0) {
               path = source.getPrefix() + PATHSEP + folder + PATHSEP + source.getSource();
            }
            else {
               path = source.getPrefix() + PATHSEP + source.getSource();
            }

            break;
         }
      }

      return path;
   }

   /**
    * Depth-first search of the tree for a QueryNode whose name equals the source. A match sets the
    * prefix and stops descending below that node, but the parent's loop goes on to the remaining
    * siblings. If several queries share the name, the last one visited therefore decides the
    * prefix.
    */
   private void findDataSourcePath(SourceAttr source, STree.Node node) {
      Object udata = node.getUserData();

      if(udata instanceof QueryNode) {
         QueryNode qnode = (QueryNode) udata;

         if(qnode.getName().equals(source.getSource())) {
            source.setPrefix(qnode.getDataSourceName());
            return;
         }
      }

      int count = node.getChildCount();

      for(int i = 0; i < count; i++) {
         STree.Node child = node.getChild(i);

         findDataSourcePath(source, child);
      }
   }

   /**
    * Init Tree.
    */
   private void initTree() {
      // The selection listener is detached while the tree is cleared and refilled so that
      // rebuilding does not sync the holder, and it is reattached at the end.
      qtree.removeItemListener(selListener);
      qtree.removeAll();

      ReportElement elem =
         ((FilterContext) context).getReportElement();

      try {
         STree.Node node;
         Enumeration en;
         ReportElement element;
         String[] suffix;
         UserVariable[] params;
         String key;

         // The top-level Report folder is added only when report sources are enabled, and folder
         // entries are created as non-selectable SourceNodes.
         if(isDisplayReport()) {
            key = REPORT;

            node = qtree.add(key);
            node.setUserData(new SourceNode(key, false));
            Image imageIcon = Config.getReportIcon();
            if(imageIcon != null) {
               qtree.setIcon(key, new ImageIcon(imageIcon));
            }
         }

         ReportSheet report = ((FilterContext) context).getReport();

         if(isDisplayLocalQuery()) {
            en = report.getQueryNames();

            // The Local Query folder is created only if the report defines at least one local
            // query.
            if(en.hasMoreElements()) {
               key = LOCAL_QUERY;
               node = qtree.add(key);
               node.setUserData(new SourceNode(key, false));

               Image imageIcon = Config.getReportIcon();
               if(imageIcon != null) {
                  qtree.setIcon(key, new ImageIcon(imageIcon));
               }

               imageIcon = Config.getQueryIcon();

               while(en.hasMoreElements()) {
                  String name = (String) en.nextElement();
                  key = LOCAL_QUERY + PATHSEP + name;

                  STree.Node child = qtree.add(key);
                  XQuery query = report.getQuery(name);
                  LocalQueryNode inode = new LocalQueryNode(name);
                  // The local query node records its query's data source name, or null if the
                  // query has none.
                  inode.setDataSourceName(query.getDataSource() == null ?
                     null : query.getDataSource().getName());
                  child.setUserData(inode);

                  if(imageIcon != null) {
                     qtree.setIcon(key, new ImageIcon(imageIcon));
                  }
               }

               // Children are sorted only after all local queries have been added.
               node.sort(1);
            }
         }

         // Parameters are offered only when the element being bound is a text or text box element.
         if(elem instanceof TextElement || elem instanceof TextBoxElement) {
            key = PARAMETERS;

            node = qtree.add(key);
            node.setUserData(new SourceNode(key, false));

            Image imageIcon = Config.getReportIcon();
            if(imageIcon != null) {
               qtree.setIcon(key, new ImageIcon(imageIcon));
            }

            params = ((FilterContext) context).getDesignSession().
               getQueryParameters(report, false);
            imageIcon = Config.getParameterIcon();

            // A null parameter array leaves the Parameter folder empty.
            if(params != null) {
               for(int i = 0; i < params.length; i++) {
                  String name = params[i].getName();
                  key = PARAMETERS + PATHSEP + name;
                  qtree.add(key).setUserData(new ParameterNode(name));

                  if(imageIcon != null) {
                     qtree.setIcon(key, new ImageIcon(imageIcon));
                  }
               }
            }

            node.sort(1);
         }

         // Report data and data views are offered only to Groupable elements.
         if(elem instanceof Groupable) {
            if(isDisplayReport()) {
               key = REPORTDATA;
               node = qtree.add(key);
               node.setUserData(new SourceNode(key, false));

               Image imageIcon = Config.getReportIcon();
               if(imageIcon != null) {
                  qtree.setIcon(key, new ImageIcon(imageIcon));
               }

               en = ElementIterator.elements(report, true, 0);

               while(en.hasMoreElements()) {
                  element = (ReportElement) en.nextElement();

                  // Skips elements that cannot supply grouped data and the element being bound,
                  // since it cannot use its own data.
                  if(!(element instanceof Groupable) ||
                     element.getID().equals(elem.getID()))
                  {
                     continue;
                  }
                  // a section stops listing at the first crosstab table
                  else if(elem instanceof SectionElementDef &&
                     element instanceof TableElementDef &&
                     ((TableElementDef) element).getSummaryAttr()
                     instanceof CrosstabAttr)
                  {
                     break;
                  }

                  element.getType().toLowerCase();

                  suffix = new String[] { "", "[rotated]" };

                  // section does not need to bind rotated data
                  boolean scope = ((FilterContext) context).getReportElement()
                     instanceof SectionElement;

                  imageIcon = Config.getReportDataIcon();

                  for(int i = 0; i < (scope ? suffix.length - 1 : suffix.length); i++) {
                     key = REPORTDATA + PATHSEP + element.getID() + suffix[i];
                     qtree.add(key).setUserData(new ReportDataNode(element.
                        getID() + suffix[i], i == 0 ? false : true));

                     if(imageIcon != null) {
                        qtree.setIcon(key, new ImageIcon(imageIcon));
                     }
                  }
               }

               node.sort(1);
            }

            // add data views
            if(isDisplayDataView() && Tool.isSrae()) {
               Iterator it = report.getAllDataViews();

               if(it.hasNext()) {
                  key = DATA_VIEW;
                  node = qtree.add(key);
                  node.setUserData(new SourceNode(key, false));

                  Image imageIcon = Config.getReportIcon();
                  if(imageIcon != null) {
                     qtree.setIcon(key, new ImageIcon(imageIcon));
                  }

                  imageIcon = Config.getReportDataIcon();

                  while(it.hasNext()) {
                     DataView dv = (DataView) it.next();

                     key = DATA_VIEW + PATHSEP + dv.getName();
                     qtree.add(key).setUserData(new DataViewNode(dv.getName()));

                     if(imageIcon != null) {
                        qtree.setIcon(key, new ImageIcon(imageIcon));
                     }
                  }

                  node.sort(1);
               }
            }
         }

         // show the repository data sources and queries
         XRepository rep = ((FilterContext) context).getRepository();

         // Repository data sources are listed in sorted name order, each as a folder named after
         // the data source.
         String[] datasource = rep.getDataSourceNames();
         Arrays.sort(datasource);
         XDataModel dm;

         for(int i = 0; i < datasource.length; i++) {
            XDataSource ds = rep.getDataSource(datasource[i]);
            String pre = ds.getName();
            node = qtree.add(pre);
            node.setUserData(new SourceNode(pre, false));

            // set image
            Image imageIcon = Config.getIcon(ds.getType());
            if(imageIcon != null) {
               qtree.setIcon(pre, new ImageIcon(imageIcon));
            }

            // Logical models are listed for every element type except text, text box and form
            // elements.
            if(!(elem instanceof TextElement) && !(elem instanceof TextBoxElement) &&
               !(elem instanceof FormElement)) {
               dm = rep.getDataModel(datasource[i]);

               if(dm != null) {
                  en = dm.getLogicalModelNames();

                  imageIcon = Config.getLogicalModelIcon();
                  while(en.hasMoreElements()) {
                     XLogicalModel lmodel = dm.getLogicalModel((String) en.
                        nextElement());
                     key = pre + PATHSEP + lmodel.getName();
                     qtree.add(key).setUserData(
                        new LogicalModelNode(pre, lmodel.getName()));

                     if(imageIcon != null) {
                        qtree.setIcon(key, new ImageIcon(imageIcon));
                     }
                  }
               }
            }

            node.sort(1);
         }

         // A first pass creates the folder entries; a second pass adds the queries under them with
         // keys such as "Orders^Q1^Sales". Folder entries carry no user data, so selecting one
         // gives source type -1 and a disabled Edit button. Queries with no data source are
         // skipped in both passes.
         String[] queries = rep.getQueryNames();
         Image queryIcon = Config.getQueryIcon();

         Arrays.sort(queries);

         for(int i = 0; i < queries.length; i++) {
            XQuery query = rep.getQuery(queries[i]);

            String dataSourceName = null;
            String folder = null;

            if(query.getDataSource() != null) {
               dataSourceName = query.getDataSource().getName();
               folder = query.getFolder();
            }
            else
               continue;

            if(folder != null && folder.length() > 0) {
               qtree.add(dataSourceName + PATHSEP + folder);
            }
         }

         for(int i = 0; i < queries.length; i++) {
            XQuery query = rep.getQuery(queries[i]);

            String dataSourceName = null;
            String folder = null;

            if(query.getDataSource() != null) {
               dataSourceName = query.getDataSource().getName();
               folder = query.getFolder();
            }
            else
               continue;

            if(folder != null && folder.length() != 0) {
               key = dataSourceName + PATHSEP + folder + PATHSEP + query.getName();
            }
            else
               key = dataSourceName + PATHSEP + query.getName();

            qtree.add(key).setUserData(
               new QueryNode(dataSourceName, query.getName()));

            if(queryIcon != null) {
               qtree.setIcon(key, new ImageIcon(queryIcon));
            }
         }
      }
      catch(Exception ex) {
         // Any exception stops building at that point; the tree keeps the entries already added
         // and the listener is still reattached.
         ReportLog.print(ex, 4);
      }

      // When the tree has a single top-level entry, everything is expanded so its contents are
      // visible without clicking.
      if(qtree.getRoot().getChildCount() == 1) {
         qtree.expandAll();
      }

      qtree.addItemListener(selListener);
   }

   public boolean isDisplayReport() {
      return isDisplayReport;
   }

   /**
    * The flag is read only in initTree, so a change shows up at the next rebuild, such as
    * setContext or a builder event.
    */
   public void setDisplayReport(boolean isDisplayReport) {
      this.isDisplayReport = isDisplayReport;
   }

   public boolean isDisplayLocalQuery() {
      return isDisplayLocalQuery;
   }

   public void setDisplayLocalQuery(boolean isDisplayLocalQuery) {
      this.isDisplayLocalQuery = isDisplayLocalQuery;
   }

   public boolean isDisplayDataView() {
      return isDisplayDataView;
   }

   public void setDisplayDataView(boolean isDisplayDataView) {
      this.isDisplayDataView = isDisplayDataView;
   }

   /**
    * Resets inheritQuery on every call. Only a chart placed in a section band gets a value: a
    * clone of the owning section element's source, and only when that source exists and is not
    * blank.
    */
   private void initInheritedQuery() {
      inheritQuery = null;
      BaseElement elem = (BaseElement)
         ((FilterContext) context).getReportElement();
      Object parent = elem == null ? null : elem.getParent();

      if(parent instanceof SectionBand &&
         ((BaseElement) elem) instanceof ChartElement) {
         SectionElementDef procunit = (SectionElementDef) context.getDesignView().
            getCurrentPage().getSectionPaintable((SectionBand) parent).getElement();
         SourceAttr source = procunit.getSourceAttr();

         if(source != null && !source.isBlank()) {
            inheritQuery = (SourceAttr) source.clone();
         }
      }
   }

   /**
    * Counts how deep the element's band is nested. The result is 0 when the band is in the top
    * section's header or footer, and each step into a nested content section adds 1. For example,
    * a band in the footer of the section inside the top section gives 1. The result is -1 when the
    * content stops being a SectionLens before the band is found, or when the element is not in a
    * band.
    */
   protected int getBandLevel() {
      BaseElement elem = (BaseElement)
         ((FilterContext) context).getReportElement();

      if(elem != null && elem.getParent() instanceof SectionBand) {
         SectionBand band = (SectionBand) elem.getParent();
         SectionElementDef procunit = (SectionElementDef) context.getDesignView().
            getCurrentPage().getSectionPaintable(band).getElement();
         SectionLens section = procunit.getSection();
         int level = 0;

         while(!containsBand(section.getSectionHeader(), band) &&
               !containsBand(section.getSectionFooter(), band)) {
            Object obj = section.getSectionContent();

            if(obj instanceof SectionLens) {
               section = (SectionLens) obj;
               level++;
            }
            else {
               return -1;
            }
         }

         return level;
      }

      return -1;
   }

   /**
    * Compares by identity, not equals; the array must be non-null.
    */
   private boolean containsBand(SectionBand[] bands, Object band) {
      for(int i = 0; i < bands.length; i++) {
         if(bands[i] == band) {
            return true;
         }
      }

      return false;
   }

   /**
    * Pushes the current selection to both the command and option panes so their enabled state
    * follows it.
    */
   private void setEnabled() {
      STree.Node onode = qtree.getSelectedNode();

      commands.setEnabled(onode);
      options.setEnabled(onode);
   }

   /**
    * Rebuilds the tree and then reselects the node that matches the holder's model.
    */
   private void reInitTree() {
      initTree();
      populate();
   }

   private void showXBuilder(String name) {
      // Each listener is removed before being added, so opening the builder repeatedly registers
      // it only once. Any rename, add or remove done there then rebuilds this tree.
      XBuildView buildView = context.getXBuildView();
      buildView.showQuery(name);
      Tool.show((Window) buildView);
      buildView.removeRenameListener(renameListener);
      buildView.removeActionListener(addedListener);
      buildView.removeRemoveListener(removeListener);
      buildView.addRenameListener(renameListener);
      buildView.addActionListener(addedListener);
      buildView.addRemoveListener(removeListener);
   }

   /**
    * Turns the checked ClassNotFoundException into a NoClassDefFoundError so callers need no try
    * block.
    */
   static Class classForName(String name) {
      try {
         return Class.forName(name);
      }
      catch(ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   /**
    * Tree rebuilds for builder events go through reInitTree, so the holder's current source is
    * reselected after each change.
    */
   RemoveListener removeListener = new RemoveListener() {
      public void actionPerformed(RemoveEvent evt) {
         reInitTree();
      }
   };

   RenameListener renameListener = new RenameListener() {
      public void valueChanged(RenameEvent evt) {
         reInitTree();
      }
   };

   ActionListener addedListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         reInitTree();
      }
   };

   ActionListener clearListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         // Clearing the selection fires selListener, which disables the commands and options and
         // syncs the holder with no source selected.
         qtree.clearSelection();
      }
   };

   ItemListener selListener = new ItemListener() {
      public void itemStateChanged(ItemEvent evt) {
         // Every selection change refreshes enablement, shows the new node's description and, once
         // a holder is set, syncs it.
         setEnabled();
         tree.populateDescription(qtree.getSelectedNode());

         if(holder != null) {
            holder.sync();
         }
      }
   };

   ActionListener editListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
         // Assumes a selected node with Node user data, which holds because Edit is enabled only
         // for editable nodes. Local queries open LocalQueryDialog, data views open
         // CustomDataViewDialog, and other nodes, in practice repository queries, open the query
         // builder.
         STree.Node onode = qtree.getSelectedNode();
         Node tnode = (Node) onode.getUserData();
         String name = tnode.getName();
         ReportSheet report = ((FilterContext) context).getReport();

         if(tnode instanceof LocalQueryNode) {
            LocalQueryDialog.editQuery(SourcePane.this, report, name);
         }
         else if(tnode instanceof DataViewNode) {
            DataView dataView = report.getDataView(name);

            Window parent = Common2D.findWindow(SourcePane.this);

            // CustomDataViewDialog needs a Frame or Dialog owner, so any other enclosing window
            // throws a RuntimeException.
            if(!(parent instanceof Frame) && !(parent instanceof Dialog)) {
               throw new RuntimeException("A parent window or dialog is expected!");
            }

            CustomDataViewDialog dialog;

            if(parent instanceof Frame) {
               dialog = new CustomDataViewDialog(
                  (Frame) parent, dataView, context);
            }
            else {
               dialog = new CustomDataViewDialog(
                  (Dialog) parent, dataView, context);
            }

            dialog.populate();
            Tool.show(dialog);
         }
         else {
            showXBuilder(name);
         }
      }
   };

   private static final String no_query_msg =
      Catalog.getString("Query must be selected!");
   private static final String msg1 =
      Catalog.getString("Query used in report, delete anyway?");
   /**
    * The containing section's source when the element is a chart inside a section band, otherwise
    * null; set by initInheritedQuery.
    */
   protected SourceAttr inheritQuery = null;
   /**
    * Has no initializer: the LTreePane constructor assigns it while the tree field is being
    * initialized.
    */
   protected STree qtree;
   protected LTreePane tree = new LTreePane(this);
   /**
    * The listener fields declared above are initialized earlier in text order, so they are ready
    * when CommandPane registers them here.
    */
   protected CommandPane commands = new CommandPane(this);
   protected OptionPane options = new OptionPane(this);
   private boolean isDisplayReport = true;
   private boolean isDisplayLocalQuery = true;
   private boolean isDisplayDataView = true;

   /**
    * Must match the separator passed to the tree in LTreePane, because every key is built by
    * joining parts with it.
    */
   private static final String PATHSEP = "^";
   private static final String REPORT = Catalog.getString("Report");
   private static final String LOCAL_QUERY = Catalog.getString("Local Query");
   /**
    * Parameters and element data sit under the Report folder, giving keys such as
    * REPORT^Parameter^name.
    */
   private static final String PARAMETERS =
      REPORT + PATHSEP + Catalog.getString("Parameter");
   private static final String REPORTDATA =
      REPORT + PATHSEP + Catalog.getString("Element");
   private static final String DATA_VIEW = Catalog.getString("Data View");
   /**
    * Lazily filled caches for getSourceType; static, so shared by all instances.
    */
   static Class reportDataNodeClass;
   static Class logicalModelNodeClass;
   static Class queryNodeClass;
   static Class localQueryNodeClass;
   static Class parameterNodeClass;

   /**
    * Source tree with a description area.
    */
   public static class LTreePane extends JPanel {
      /**
       * Create an instance of LTreePane.
       */
      LTreePane(SourcePane parent) {
         // Creates the outer pane's qtree and assigns it there, so this constructor must run
         // before anything else in SourcePane touches qtree. The tree uses "^" as its separator
         // and allows a single selection.
         this.sourcePane = parent;
         descTF = new JTextArea();

         sourcePane.qtree = new SourcePaneCaseInsensitiveTree(this);

         sourcePane.qtree.setSeparator('^');
         sourcePane.qtree.setMultiSelect(false);

         sourcePane.qtree.addTreeSelectionListener(new SourcePaneSelectionFilter(this));

         setLayout(new BorderLayout(0, 2));
         treescr = new JScrollPane(sourcePane.qtree);
         treescr.setPreferredSize(new Dimension(200, 280));
         add(treescr, BorderLayout.CENTER);
         add(getDescPane(), BorderLayout.SOUTH);
      }

      /**
       * Scrolls the current selection into view; does nothing when nothing is selected.
       */
      void populate() {
         // scroll the selected node into view
         TreePath path = sourcePane.qtree.getSelectionPath();

         if(path != null) {
            Rectangle rect = sourcePane.qtree.getPathBounds(path);
            treescr.getViewport().scrollRectToVisible(rect);
         }
      }

      /**
       * Populates the LTree panel's description label.
       *
       * @param onode The node that represents either a query, local query or data model,
       * or a group, category, etc.
       */
      void populateDescription(STree.Node onode) {
         // Looks up the description by node type, from the repository for queries and logical
         // models and from the report for local queries and data views. Folders, parameters and
         // report data show an empty text, as does any lookup that throws, which is logged.
         Node tnode = onode == null ? null : (Node) onode.getUserData();
         XRepository rep = ((FilterContext) sourcePane.context).getRepository();
         String description = "";

         try {
            if(tnode instanceof QueryNode) {
               description = rep.getQuery(tnode.getName()).getDescription();
            }
            else if(tnode instanceof LogicalModelNode) {
               XDataModel dataModel = rep.getDataModel(tnode.getDataSourceName());

               if(dataModel != null) {
                  XLogicalModel lmodel = dataModel.getLogicalModel(tnode.getName());

                  if(lmodel != null) {
                     description = lmodel.getDescription();
                  }
               }
            }
            else if(tnode instanceof LocalQueryNode) {
               description = ((FilterContext) sourcePane.context).
                  getReport().getQuery(tnode.getName()).getDescription();
            }
            else if(tnode instanceof DataViewNode) {
               description = ((FilterContext) sourcePane.context).
                  getReport().getDataView(tnode.getName()).getDescription();
            }
         }
         catch(Exception ex) {
            ReportLog.print(ex, 4);
         }

         descTF.setText(description);
      }

      /**
       * Gets the description panel for the LTree.
       *
       * @return The description panel.
       */
      private JScrollPane getDescPane() {
         // The description area is read-only, wraps at word boundaries, takes the panel's
         // background and never scrolls sideways.
         JScrollPane descPane = new JScrollPane(descTF);
         descTF.setEditable(false);
         descTF.setLineWrap(true);
         descTF.setWrapStyleWord(true);
         descTF.setBackground(getBackground());
         descPane.setPreferredSize(new Dimension(200, 60));
         descPane.setHorizontalScrollBarPolicy(
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

         return descPane;
      }

      private JTextArea descTF;
      private JScrollPane treescr;
      final SourcePane sourcePane;
   }

   protected static class CommandPane extends JPanel {
      /**
       * Constructor.
       */
      CommandPane(SourcePane parent) {
         this.sourcePane = parent;
         editB = new JButton(Catalog.getString("Edit"));
         clearB = new JButton(Catalog.getString("Clear"));
         setLayout(new VFlowLayout(8, 10, 10));
         add(Box.createRigidArea(new Dimension(1, 1)));
         add(editB);
         add(clearB);

         // Both buttons take the Clear button's preferred size so they line up at the same width.
         Dimension di = clearB.getPreferredSize();
         editB.setPreferredSize(di);
         clearB.setPreferredSize(di);

         editB.setToolTipText(Catalog.getString("Edit Query"));
         clearB.setToolTipText(Catalog.getString("Clear Query"));

         editB.addActionListener(parent.editListener);
         clearB.addActionListener(parent.clearListener);
      }

      /**
       * Set if the buttons is enabled.
       */
      void setEnabled(STree.Node onode) {
         // When the node carries no user data, the Edit button is disabled.
         if(onode == null) {
            editB.setEnabled(false);
         }
         else {
            Node node = (Node) onode.getUserData();

            if(node != null) {
               editB.setEnabled(node.isEditable());
            }
            else {
               editB.setEnabled(false);
            }
         }

         // Clear is available whenever anything is selected, folders included; Edit additionally
         // needs a node whose isEditable returns true.
         clearB.setEnabled(onode != null);
      }

      private JButton editB;
      private JButton clearB;
      private final SourcePane sourcePane;
   }

   /**
    * Query node.
    */
   protected class QueryNode extends Node {
      QueryNode(String ds, String path) {
         super(path, true);
         dataSourceName = ds;
      }

      public String getDataSourceName() {
         return dataSourceName;
      }

      /**
       * Repository queries can be edited only when a context exists and it is not blocked.
       */
      public boolean isEditable() {
         return SourcePane.this.context != null &&
            !SourcePane.this.context.isBlocked();
      }

      private String dataSourceName;
   }

   /**
    * Logical Model node.
    */
   protected class LogicalModelNode extends Node {
      /**
       * Not editable: it keeps the base isEditable, which returns false.
       */
      LogicalModelNode(String ds, String path) {
         super(path, true);
         dataSourceName = ds;
      }

      public String getDataSourceName() {
         return dataSourceName;
      }

      private String dataSourceName;
   }

   /**
    * LocalQueryNode.
    */
   protected class LocalQueryNode extends Node {
      /**
       * Its data source name is set after construction by initTree, from the local query's own
       * data source.
       */
      LocalQueryNode(String path) {
         super(path, true);
      }

      public boolean isEditable() {
         return true;
      }
   }

   /**
    * ParameterNode.
    */
   protected class ParameterNode extends Node {
      ParameterNode(String path) {
         super(path, true);
      }
   }

   /**
    * ReportData.
    */
   protected class ReportDataNode extends Node {
      /**
       * The name passed in already carries any "[rotated]" suffix, and that name becomes the
       * stored source.
       */
      ReportDataNode(String path, boolean rotate) {
         super(path, true);
      }
   }

   protected class DataViewNode extends Node {
      DataViewNode(String path) {
         super(path, true);
      }

      public boolean isEditable() {
         return true;
      }
   }

   /**
    * Folder node.
    */
   protected class SourceNode extends Node {
      /**
       * Used for folder entries; the tree builder always passes false for selectable.
       */
      SourceNode(String path, boolean selectable) {
         super(path, selectable);
      }
   }

   /**
    * Tree node.
    */
   protected class Node {
      /**
       * The path argument is the entry's own name, the last key segment, not the full tree key;
       * getName returns it and it becomes the stored source name.
       */
      Node(String path, boolean selectable) {
         this.path = path;
         this.selectable = selectable;
      }

      public String getName() {
         return path;
      }

      public String getDataSourceName() {
         return dataSourceName;
      }

      public void setDataSourceName(String dataSourceName) {
         this.dataSourceName = dataSourceName;
      }

      public boolean isSelectable() {
         return selectable;
      }

      public boolean isEditable() {
         return false;
      }

      private String path;
      private boolean selectable;
      private String dataSourceName;
   }

   public static class OptionPane extends JPanel {
      OptionPane(SourcePane sourcePane) {
         this.sourcePane = sourcePane;

         adhocCB = new JCheckBox(Catalog.getString("Enable Adhoc Analysis"));
         rowlimitLabel = new JLabel(Catalog.getString("Maximum Number of Rows") + ":");
         rowlimitTF = new NumField(4, true);
         timeoutLabel = new JLabel(Catalog.getString("Query Timeout (seconds)") + ":");
         timeoutTF = new NumField(4, true);
         setLayout(new BorderLayout());

         Property2Panel p2p = new Property2Panel();
         Object[][] objs;

         // The ad hoc checkbox is laid out only when Tool.isSrae() holds; otherwise blank cells
         // take its place and the checkbox is never shown.
         if(Tool.isSrae()) {
            objs = new Object[][] {
               { adhocCB, " ", rowlimitLabel, rowlimitTF, " ", timeoutLabel, timeoutTF  }
            };
         }
         else {
            objs = new Object[][] {
               { rowlimitLabel, rowlimitTF, " ", " ", timeoutLabel, timeoutTF  }
            };
         }

         p2p.add(Catalog.getString("Options"), objs);
         add(p2p, BorderLayout.CENTER);
      }

      // recover DataViewAttr to pane
      public void populate(DataViewAttr attr) {
         ((FilterContext) sourcePane.context).getReportElement();

         // A missing hint shows as an empty field.
         String maxrow = attr.getProperty("__HINT_MAX_ROWS__");
         if(maxrow != null) {
            rowlimitTF.setText(maxrow);
         }
         else {
            rowlimitTF.setText("");
         }

         String qtimeout = attr.getProperty("__HINT_TIMEOUT__");
         if(qtimeout != null) {
            timeoutTF.setText(qtimeout);
         }
         else {
            timeoutTF.setText("");
         }

         populate();
      }

      /**
       * Same field filling as the DataViewAttr version, reading from a SourceAttr.
       */
      public void populate(SourceAttr attr) {
         ((FilterContext) sourcePane.context).getReportElement();

         String maxrow = attr.getProperty("__HINT_MAX_ROWS__");
         if(maxrow != null) {
            rowlimitTF.setText(maxrow);
         }
         else {
            rowlimitTF.setText("");
         }

         String qtimeout = attr.getProperty("__HINT_TIMEOUT__");
         if(qtimeout != null) {
            timeoutTF.setText(qtimeout);
         }
         else {
            timeoutTF.setText("");
         }

         populate();
      }

      /**
       * The ad hoc checkbox mirrors the element's own flag and is usable only for Groupable
       * elements.
       */
      public void populate() {
         BindableElement elem =
            ((FilterContext) sourcePane.context).getReportElement();

         if(elem instanceof Groupable) {
            adhocCB.setSelected(((Groupable) elem).isAdhocEnabled());
            adhocCB.setEnabled(true);
         }
         else {
            adhocCB.setSelected(false);
            adhocCB.setEnabled(false);
         }
      }

      public void update(DataViewAttr attr) {
         // An empty field sets the hint to null; otherwise the field's integer value is stored as
         // text, for example "500".
         if(rowlimitTF.getText().length() > 0) {
            attr.setProperty("__HINT_MAX_ROWS__", rowlimitTF.intValue() + "");
         }
         else {
            attr.setProperty("__HINT_MAX_ROWS__", null);
         }

         if(timeoutTF.getText().length() > 0) {
            attr.setProperty("__HINT_TIMEOUT__", timeoutTF.intValue() + "");
         }
         else {
            attr.setProperty("__HINT_TIMEOUT__", null);
         }

         // Also writes the ad hoc flag.
         update();
      }

      /**
       * Same hint writing as the DataViewAttr version, applied to a SourceAttr.
       */
      public void update(SourceAttr attr) {
         if(rowlimitTF.getText().length() > 0) {
            attr.setProperty("__HINT_MAX_ROWS__", rowlimitTF.intValue() + "");
         }
         else {
            attr.setProperty("__HINT_MAX_ROWS__", null);
         }

         if(timeoutTF.getText().length() > 0) {
            attr.setProperty("__HINT_TIMEOUT__", timeoutTF.intValue() + "");
         }
         else {
            attr.setProperty("__HINT_TIMEOUT__", null);
         }

         update();
      }

      /**
       * Writes the checkbox state straight onto the Groupable element, not into the attr being
       * built.
       */
      public void update() {
         BindableElement elem =
            ((FilterContext) sourcePane.context).getReportElement();

         if(elem instanceof Groupable) {
            ((Groupable) elem).setAdhocEnabled(adhocCB.isSelected());
         }
      }

      public void setEnabled(STree.Node onode) {
         BindableElement elem =
            ((FilterContext) sourcePane.context).getReportElement();

         Node node = onode == null ? null : (Node) onode.getUserData();

         // The row-limit and timeout fields are editable only for a real data node, not a folder,
         // a parameter or an entry without user data. The ad hoc checkbox also requires a
         // Groupable element.
         boolean opProperty = node != null &&
                  !(node instanceof SourceNode) &&
                  !(node instanceof ParameterNode);
         boolean adhocable = node != null &&
            !(node instanceof SourceNode) &&
            !(node instanceof ParameterNode);

         rowlimitLabel.setEnabled(opProperty);
         rowlimitTF.setEditable(opProperty);
         timeoutLabel.setEnabled(opProperty);
         timeoutTF.setEditable(opProperty);

         adhocCB.setEnabled(adhocable && elem instanceof Groupable);
      }

      private final SourcePane sourcePane;

      JCheckBox adhocCB;

      JLabel rowlimitLabel;
      NumField rowlimitTF;
      JLabel timeoutLabel;
      NumField timeoutTF;
   }
}
