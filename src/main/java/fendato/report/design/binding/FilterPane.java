/*
 * Builds the field tree that a filter pane shows for a binding. createTreeNode fills the tree's
 * root with a folder of selected columns, a folder of query result columns, and either
 * logical-model entities or the related tables of a JDBC query, chosen by source type. Each tree
 * node carries a Node object as user data: CompositeNode folders collect the Field objects of
 * their children, and every field is also added to the ColumnInfo that createTreeNode creates for
 * the call. Child paths join the folder name, PATHSEP and the child name. Subclasses supply
 * update(boolean) to write the condition back.
 */
package fendato.report.design.binding;

import fendato.report.ReportLog;
import fendato.report.TableLens;
import fendato.report.internal.FilterContext;
import fendato.report.internal.Util;
import fendato.report.internal.binding.BaseField;
import fendato.report.internal.binding.ColumnInfo;
import fendato.report.internal.binding.ColumnSelectionAttr;
import fendato.report.internal.binding.Field;
import fendato.report.internal.binding.SourceAttr;
import fendato.uql.XDataSource;
import fendato.uql.XQuery;
import fendato.uql.erm.DataRef;
import fendato.uql.erm.XAttribute;
import fendato.uql.erm.XDataModel;
import fendato.uql.erm.XEntity;
import fendato.uql.erm.XLogicalModel;
import fendato.uql.jdbc.JDBCQuery;
import fendato.uql.jdbc.util.JDBCUtil;
import fendato.uql.jdbc.util.QueryGenerator;
import fendato.uql.schema.XSchema;
import fendato.uql.schema.XTypeNode;
import fendato.uql.util.Config;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.widget.STree;

import java.awt.Image;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Set;

import javax.swing.ImageIcon;

/**
 * This class is for create the Filter node tree.
 */
public abstract class FilterPane
   extends BindingAttrPane implements Cloneable
{
   /**
    * Create a filter pane.
    */
   protected FilterPane() {
   }

   /**
    * Update defined condition to Table Style.
    */
   public boolean update() {
      // The public update always binds; update(false) is available to subclasses only.
      return update(true);
   }

   /**
    * Update defined condition to Table Style.
    */
   protected abstract boolean update(boolean bound);

   /**
    * Create tree node.
    * @param tree the STree object.
    * @param source the binding source.
    * @param sel the column selection of the binding.
    */
   protected STree.Node createTreeNode(STree tree,
                                       fendato.report.internal.binding.SourceAttr source,
                                       fendato.report.internal.binding.ColumnSelectionAttr sel) {
      // A fresh ColumnInfo per call, so fields from an earlier tree are not mixed in; every node
      // created below adds its field to it.
      columns = new ColumnInfo();
      STree.Node roots = tree.getRoot();

      try {
	 if(sel != null) {
	    // Selected columns come first and are resolved through columns, which at this point holds
	    // only what this call has added.
	    addColumnSelections(sel, roots, context, columns);
	 }

	 if(source != null) {
            // Called for every source type; addQueryFields itself returns early for types it does
            // not handle.
            addQueryFields(source, roots, context, columns);

	    // source types: 0 repository query, 1 logical model, 4 report query
	    switch(source.getType()) {
	    case 1:
	       // Type 1 gets entity and attribute nodes from the logical model in addition to any
	       // query fields.
	       addLogicalModelFields(source, roots, context, columns);
	       break;
	    case 4:
	       // Type 4 looks the query up in the report, type 0 in the repository; both then add
	       // physical tables only when the query is JDBC.
	       XQuery query =
		  ((FilterContext) context).getReport().getQuery(source.getSource());

	       // A missing query or a query of another data source type adds no table nodes.
	       if(query != null && query.getType().equals(XDataSource.JDBC)) {
		  addPhysicalModelFields((JDBCQuery) query, roots, context,
					 columns);
	       }

	       break;
	    case 0:
	       query = ((FilterContext) context).getRepository().getQuery(
		  source.getSource());

	       if(query != null && query.getType().equals(XDataSource.JDBC)) {
		  addPhysicalModelFields((JDBCQuery) query, roots, context,
					 columns);
	       }
	    default:
	       break;
	    }
	 }
      }
      catch(Exception ex) {
	 // Any failure stops the building and is logged; whatever nodes were added before it stay in
	 // the returned tree.
	 ReportLog.print(ex, 4);
      }

      return roots;
   }

   /**
    * Add field to root on tree.
    * @param sel the selected columns from binding.
    * @param roots the root node of the tree.
    */
   private static void addColumnSelections(
      fendato.report.internal.binding.ColumnSelectionAttr sel, STree.Node roots, FilterContext context,
      ColumnInfo columns) throws Exception
   {
      // Each selected column is wrapped in a FieldNode, which adds its field both to the folder
      // and to columns.
      Field fd = null;

      // create binding source fields node
      String folderName = Catalog.getString("Selected Fields");
      CompositeNode folder = new CompositeNode(folderName);
      // The folder node's user data is the CompositeNode, so selecting the folder gives all the
      // fields of its children.
      STree.Node fdsNode = roots.findNode(folderName, true);
      fdsNode.setUserData(folder);

      Image fdsImg = Config.getQueryIcon();

      if(fdsImg != null) {
	 fdsNode.setIcon(new ImageIcon(fdsImg));
      }

      // create the child nodes for the folder
      Enumeration cols = sel.getColumnSelection().getAttributes();
      // One icon instance is shared by all child nodes of this folder.
      ImageIcon icon = (fdsImg != null) ? new ImageIcon(fdsImg) : null;

      while(cols.hasMoreElements()) {
	 DataRef ref = (DataRef) cols.nextElement();

	 // The field is found in columns by its DataRef.
	 fd = columns.findField(ref);

	 // create child node
	 STree.Node n = roots.findNode(folderName + PATHSEP + fd.getName(), true);
	 // The path joins folder and field name with PATHSEP, so a field named "Id" goes under the
	 // folder as folderName + "^Id".
	 n.setUserData(new FieldNode(folder, fd, columns));

	 if(icon != null) {
	    n.setIcon(icon);
	 }
      }
   }

   /**
    * Add field to root on tree.
    * @param src the binding source.
    * @param roots the root node of the tree.
    */
   private static void addQueryFields(SourceAttr src, STree.Node roots,
      FilterContext context, ColumnInfo columns) throws Exception
   {
      // only source types 0, 4 and 2 carry query fields
      if(src.getType() != 0 &&
         src.getType() != 4 &&
         src.getType() != 2)
      {
         // Any other type, such as 1, gets no query field folder.
         return;
      }

      TableLens data = null;

      // create query data fields node
      String folder = Catalog.getString("Query Fields");
      CompositeNode qfolder = new CompositeNode(folder);
      STree.Node fdsNode = roots.findNode(folder, true);
      fdsNode.setUserData(qfolder);

      Image fdsImg = Config.getQueryIcon();

      if(fdsImg != null) {
	 fdsNode.setIcon(new ImageIcon(fdsImg));
      }

      // The metadata is fetched for the source name, the report and the source type; null leaves
      // the folder node in the tree with no children.
      data = context.getDesignSession().getQueryMetaData(src.getSource(),
                                      context.getReport(), src.getType());

      if(data == null) {
         return;
      }

      ImageIcon icon = (fdsImg != null) ? new ImageIcon(fdsImg) : null;

      // add columns to node
      data.moreRows(1);

      // Row 0 holds the column headers; each header becomes a child node named after it.
      for(int i = 0; i < data.getColCount(); i++) {
         // Fallback name when the header is null: column 2 with no header becomes "Column [2]".
         String name = "Column [" + i + "]";

         if(data.getObject(0, i) != null) {
            name = data.getObject(0, i).toString();
         }

         STree.Node n = roots.findNode(folder + PATHSEP + name, true);
         // ColumnNode derives the data type from data for this column and registers the field in
         // the folder and in columns.
         n.setUserData(new ColumnNode(qfolder, name, columns, data));

         if(icon != null) {
            n.setIcon(icon);
         }
      }
   }

   /**
    * Add field to root on tree.
    * @param src the binding source.
    * @param roots the root node of the tree.
    */
   private static void addLogicalModelFields(fendato.report.internal.binding.SourceAttr src,
					     STree.Node roots,
					     FilterContext context,
					     ColumnInfo columns)
      throws Exception
   {
      XEntity ent = null;
      AttributeNode att = null;
      EntityNode entity = null;

      XLogicalModel lm = null;
      // The data model is found by the source prefix and the logical model by the source name; if
      // either is missing, nothing is added.
      XDataModel dm =
	  context.getRepository().getDataModel(
	     src.getPrefix());

      if(dm != null) {
	 lm = dm.getLogicalModel(src.getSource());

	 if(lm != null) {
	    Enumeration ents = lm.getEntities();

	    while(ents.hasMoreElements()) {
	       // Each entity becomes a top-level node named after the entity, not placed under a
	       // folder.
	       entity = new EntityNode((ent = (XEntity) ents.nextElement()));
	       String path = ent.getName();
	       STree.Node n = roots.findNode(path, true);
	       n.setUserData(entity);

	       final Image eimg = Config.getEntityIcon();

	       if(eimg != null) {
		  n.setIcon(new ImageIcon(eimg));
	       }

	       // create the child nodes for the entity
	       Enumeration attrs = ent.getAttributes();
	       final Image aimg = Config.getAttributeIcon();
	       ImageIcon icon = (aimg != null) ? new ImageIcon(aimg) : null;

	       while(attrs.hasMoreElements()) {
		  XAttribute attr = (XAttribute) attrs.nextElement();
		  // AttributeNode creates the field with the entity name as folder and the attribute's
		  // primitive type, and adds it to the entity node and to columns.
		  att = new AttributeNode(entity, attr, columns);
		  n = roots.findNode(path + PATHSEP + attr.getName(), true);
		  n.setUserData(att);

		  if(icon != null) {
		     n.setIcon(icon);
		  }
	       }
	    }
	 }
      }
   }

   /**
    * Add field to root on tree.
    * @param query the JDBC query whose related tables are added.
    * @param roots the root node of the tree.
    */
   private static void addPhysicalModelFields(JDBCQuery query, STree.Node roots,
                                              FilterContext context, ColumnInfo columns)
      throws Exception
   {
      // Queries that QueryGenerator does not report as mergeable add no table nodes.
      if(!QueryGenerator.isQueryMergeable(query)) {
         return;
      }

      AttributeNode att = null;
      EntityNode entity = null;
      String table = null;
      Iterator types = null;
      // A null set of related tables leaves tables null, so the loop below does not run.
      Set related = JDBCUtil.getAllRelatedTables(query);
      Iterator tables = related == null ? null : related.iterator();
      // The design session's session object is passed to each column lookup.
      Object session = context.getDesignSession().getSession();

      while(tables != null && tables.hasNext()) {
         // Each related table name becomes a top-level entity node.
         entity = new EntityNode((table = (String) tables.next()));
         String path = table;
         STree.Node n = roots.findNode(path, true);
         n.setUserData(entity);

         final Image eimg = Config.getEntityIcon();

         if(eimg != null) {
            n.setIcon(new ImageIcon(eimg));
         }

         // create the child nodes for the table
         types = JDBCUtil.getTableColumns(table, query, session);
         final Image aimg = Config.getColumnIcon();
         ImageIcon icon = (aimg != null) ? new ImageIcon(aimg) : null;

         while(types.hasNext()) {
            XTypeNode atype = (XTypeNode) types.next();
            att = new AttributeNode(entity, atype.getName(), columns, atype);
            n = roots.findNode(path + PATHSEP + atype.getName(), true);
            n.setUserData(att);

            if(icon != null) {
               n.setIcon(icon);
            }
         }
      }
   }

   /**
    * Base of the user data put on tree nodes; getFields gives the Field objects a node stands for.
    */
   static abstract class Node implements Serializable  {
      abstract Iterator getFields();
   }

   /**
    * A folder node: its fields are added by child node constructors, not by the folder itself, so
    * it is empty until children are created.
    */
   static class CompositeNode extends Node {
      CompositeNode(String name) {
	 this.name = name;
      }

      void addField(Field fd) {
	 flds.add(fd);
      }

      Iterator getFields() {
	 return flds.iterator();
      }

      String getName() {
	 return this.name;
      }

      private ArrayList flds = new ArrayList();
      private String name;
   }

   /**
    * The XEntity constructor keeps only the entity name; the String constructor is used for
    * physical table names.
    */
   static class EntityNode extends CompositeNode {
      EntityNode(XEntity entity) {
	 super(entity.getName());
      }

      EntityNode(String name) {
	 super(name);
      }
   }

   /**
    * A single result column. The constructor calls createField, so a subclass override runs before
    * the subclass's own constructor body and must not rely on its own instance fields.
    */
   static class ColumnNode  extends Node implements Serializable {
      ColumnNode(CompositeNode folderNode, String col, ColumnInfo columns,
                 XTypeNode node) {
         // The folder name is passed to createField but ignored here; AttributeNode uses it.
         this.field = createField(folderNode.getName(), col);
         this.field.setDataType(node.getType());
         folderNode.addField(field);
         columns.add(field);
      }

      ColumnNode(CompositeNode folderNode, String col, ColumnInfo columns,
                 TableLens data) {
         // The type node is derived from data for this column name.
         this(folderNode, col, columns, Util.createTypeNode(data, col));
      }

      Field createField(String folder, String col) {
         return new BaseField(col);
      }

      Iterator getFields() {
	 // Gives exactly one field, wrapped in a one-element array.
	 return Tool.iterator(new Field[] {field});
      }

      String getName() {
	 return this.field.getName();
      }

      Field field;
   }

   static class FieldNode extends Node {
      /**
       * Wraps an existing field rather than creating one, and registers it with the folder and
       * with columns like the other nodes.
       */
      FieldNode(CompositeNode folderNode, Field field, ColumnInfo columns) {
	 this.field = field;
	 folderNode.addField(field);
	 columns.add(field);
      }

      Iterator getFields() {
	 return Tool.iterator(new Field[] {field});
      }

      String getName() {
	 return this.field.getName();
      }

      Field field;
   }

   /**
    * A column of an entity or table; its field carries the entity name as well as the column name.
    */
   static class AttributeNode extends ColumnNode {
      AttributeNode(EntityNode entityNode, String column,
                    ColumnInfo columns, XTypeNode node) {
         super(entityNode, column, columns, node);
      }

      AttributeNode(EntityNode entityNode, XAttribute attr,
 			  ColumnInfo columns)
      {
 	 // Logical attributes convert the attribute's data type to a primitive type node.
 	 super(entityNode, attr.getName(), columns,
               XSchema.createPrimitiveType(attr.getDataType()));
      }

      Field createField(String folder, String col) {
 	 return new BaseField(folder, col);
      }
   }
   /**
    * Joins folder and child names in tree node paths, so tree names that contain this character
    * would be split.
    */
   private static final String PATHSEP = "^";
}
