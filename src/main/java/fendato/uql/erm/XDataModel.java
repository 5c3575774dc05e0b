package fendato.uql.erm;

import fendato.uql.VariableTable;
import fendato.uql.XCube;
import fendato.uql.XDomain;
import fendato.uql.jdbc.JDBCSelection;
import fendato.uql.jdbc.UniformSQL;
import fendato.uql.jdbc.XFilterNode;
import fendato.uql.path.XSelection;
import fendato.util.Catalog;
import fendato.util.Tool;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * XDataModel is the data model of a JDBC data source: its partitions (the
 * sets of tables), the relationships between the tables, the logical
 * models built on the partitions and the virtual private models of the
 * logical models. It is the domain of the data source, its logical models
 * the cubes.
 * <p>
 * In XML a data model is written as &lt;DataModel datasource="ds"&gt;
 * holding partition, relationship, LogicalModel and VirtualPrivateModel
 * elements.
 */
public class XDataModel implements XDomain, Cloneable, Serializable {
   /**
    * Create an empty data model.
    * @param datasource the name of the data source.
    */
   public XDataModel(String datasource) {
      this.datasource = datasource;
   }

   /**
    * Get the name of the data source.
    */
   public String getDatasource() {
      return datasource;
   }

   /**
    * Set the name of the data source, when the data source is renamed.
    */
   public void setDatasource(String datasource) {
      this.datasource = datasource;
   }

   /**
    * Get a logical model as a cube.
    */
   public XCube getCube(String name) {
      return getLogicalModel(name);
   }

   /**
    * Get the logical models as cubes.
    */
   public Enumeration getCubes() {
      // The values are XLogicalModel objects, in Hashtable order, not the order they were added.
      return lmodels.elements();
   }

   /**
    * Add a logical model, replacing the model of the same name.
    */
   public void addLogicalModel(XLogicalModel model) {
      // The model is keyed by its name at the time of adding. Unlike updateLogicalModel, the
      // private models of a replaced model keep the replaced model as parent.
      lmodels.put(model.getName(), model);
   }

   /**
    * Get a logical model.
    * @return the model, or null if there is no model of the name.
    */
   public XLogicalModel getLogicalModel(String name) {
      // Hashtable.get throws on a null key, so a null name is answered with null first.
      return name == null ? null : (XLogicalModel) lmodels.get(name);
   }

   /**
    * Get the names of the logical models.
    */
   public Enumeration getLogicalModelNames() {
      return lmodels.keys();
   }

   /**
    * Remove a logical model with its virtual private models.
    * @param name the model name.
    */
   public void removeLogicalModel(String name) {
      lmodels.remove(name);

      // Goes backwards so removing an element does not skip the next one. Private models match by
      // their parent's name, not by identity.
      for(int i = vpms.size() - 1; i >= 0; i--) {
         if(getVPM(i).getParent().getName().equals(name)) {
            vpms.removeElementAt(i);
         }
      }
   }

   /**
    * Rename a logical model. Its virtual private models stay with it.
    * @param oname the model name.
    * @param nname the new name.
    */
   public void renameLogicalModel(String oname, String nname) {
      // Removed under the old key first, then put under the new one. An unknown old name does
      // nothing, and a model already under the new name is replaced. Private models hold the model
      // object, so they follow the rename untouched.
      XLogicalModel model = (XLogicalModel) lmodels.remove(oname);

      if(model != null) {
         model.setName(nname);
         lmodels.put(nname, model);
      }
   }

   /**
    * Put an edited logical model in place of the model of its name. The
    * virtual private models of the replaced model are moved to it.
    */
   public void updateLogicalModel(XLogicalModel model) {
      // put returns the model it replaced. Its private models are moved by identity to the new
      // object. This is skipped when nothing was replaced or the same object was put again.
      XLogicalModel old = (XLogicalModel) lmodels.put(model.getName(), model);

      for(int i = 0; old != null && old != model && i < vpms.size(); i++) {
         if(getVPM(i).getParent() == old) {
            getVPM(i).setParent(model);
         }
      }
   }

   /**
    * Add a relationship between two tables.
    */
   public void addRelationship(XRelationship relationship) {
      // Duplicates are kept. The list order is the write and clone order.
      relationships.addElement(relationship);
   }

   /**
    * Get the relationships (XRelationship).
    */
   public Enumeration getRelationships() {
      return relationships.elements();
   }

   /**
    * Add a partition, replacing the partition of the same name.
    */
   public void addPartition(XPartition partition) {
      partitions.put(partition.getName(), partition);
   }

   /**
    * Get a partition.
    * @return the partition, or null if there is no partition of the name.
    */
   public XPartition getPartition(String name) {
      return name == null ? null : (XPartition) partitions.get(name);
   }

   /**
    * Get the names of the partitions.
    */
   public Enumeration getPartitionNames() {
      return partitions.keys();
   }

   /**
    * Get the number of partitions.
    */
   public int getPartitionCount() {
      return partitions.size();
   }

   /**
    * Remove a partition.
    * @param name the partition name.
    */
   public void removePartition(String name) {
      // Logical models built on the partition keep its name; only renamePartition updates them.
      partitions.remove(name);
   }

   /**
    * Rename a partition; the logical models built on it follow.
    * @param oname the partition name.
    * @param nname the new name.
    */
   public void renamePartition(String oname, String nname) {
      XPartition partition = (XPartition) partitions.remove(oname);

      if(partition == null) {
         return;
      }

      partition.setName(nname);
      partitions.put(nname, partition);

      for(Enumeration e = lmodels.elements(); e.hasMoreElements();) {
         XLogicalModel model = (XLogicalModel) e.nextElement();

         // Compared from the old name, so a logical model with a null partition is skipped safely.
         if(oname.equals(model.getPartition())) {
            model.setPartition(nname);
         }
      }
   }

   /**
    * Add a virtual private model, replacing the model of the same logical
    * model and private name.
    */
   public void addVirtualPrivateModel(VirtualPrivateModel vpm) {
      addVirtualPrivateModel(vpm, false);
   }

   /**
    * Add a virtual private model.
    * @param vpm the private model.
    * @param rename true to give the model a private name of its own when
    * its logical model already has a private model of the name ("name1",
    * "name2", ...), false to replace that model.
    */
   public void addVirtualPrivateModel(VirtualPrivateModel vpm, boolean rename)
   {
      String lmodel = vpm.getParent().getName();
      String pname = vpm.getPrivateName();

      if(rename) {
         // The number is added to the original private name each time: if "sales" and "sales1" are
         // taken, the model becomes "sales2".
         for(int i = 1; getVirtualPrivateModel(lmodel, pname) != null; i++) {
            pname = vpm.getPrivateName() + i;
         }

         vpm.setPrivateName(pname);
      }
      else {
         // Identity here is the pair (logical model name, private name), and the old model with
         // that pair is dropped.
         VirtualPrivateModel old = getVirtualPrivateModel(lmodel, pname);

         if(old != null) {
            vpms.removeElement(old);
         }
      }

      // Added at the end. The list order sets the write order and breaks priority ties in
      // findVirtualPrivateModel.
      vpms.addElement(vpm);
   }

   /**
    * Remove a virtual private model.
    */
   public void removeVirtualPrivateModel(VirtualPrivateModel vpm) {
      vpms.removeElement(vpm);
   }

   /**
    * Get the virtual private models (VirtualPrivateModel), in the order
    * they were added.
    */
   public Enumeration getVirtualPrivateModels() {
      return vpms.elements();
   }

   /**
    * Get a virtual private model.
    * @param lmodel the name of its logical model.
    * @param pname the private name.
    * @return the private model, or null if there is none.
    */
   public VirtualPrivateModel getVirtualPrivateModel(String lmodel,
                                                     String pname) {
      for(int i = 0; i < vpms.size(); i++) {
         VirtualPrivateModel vpm = getVPM(i);

         // A null private name matches only a model whose private name is null.
         if(vpm.getParent().getName().equals(lmodel) &&
            (pname == null ? vpm.getPrivateName() == null :
             pname.equals(vpm.getPrivateName())))
         {
            return vpm;
         }
      }

      return null;
   }

   /**
    * Apply the virtual private model of the user to a query on a logical
    * model of this data model. The private model is, of those of the
    * logical model, the one of the highest priority that is assigned one
    * of the user's roles (the built-in variable __ROLES__, an array or a
    * comma separated text), or else the one assigned the default role.
    * Its conditions on the entities that use the tables of the query are
    * added to the where condition, each table.column field written with
    * the alias the query gives the table, and the columns of its hidden
    * attributes are left out of the selection.
    * @param lmodel the name of the logical model.
    * @param sql the statement of the query.
    * @param vars the variables of the query.
    * @return a changed copy of the statement, or the statement itself if
    * no private model applies.
    * @throws Exception if the logical model is not found, or a condition
    * uses a table the query does not select from.
    */
   public UniformSQL applyVirtualPrivateModel(String lmodel, UniformSQL sql,
                                              VariableTable vars)
      throws Exception
   {
      XLogicalModel model = getLogicalModel(lmodel);

      if(model == null) {
         throw new Exception(Catalog.getString("Logical model not found") +
            ": " + lmodel);
      }

      // With no variables there are no roles, so only a model assigned the default role can apply.
      VirtualPrivateModel vpm = findVirtualPrivateModel(lmodel,
         vars == null ? null : vars.get("__ROLES__"));

      // When no private model applies, the caller's statement object itself is returned, not a
      // copy.
      if(vpm == null) {
         return sql;
      }

      // the alias of each table of the query, by lower case table name
      Hashtable aliases = new Hashtable();

      // Keys are lower case so that table names match without regard to case. For a table selected
      // twice, the first alias wins. Non-text table entries get no alias.
      for(int i = 0; i < sql.getTableCount(); i++) {
         String alias = sql.getTableAlias(i);
         Object table = sql.getTableName(alias);

         if(table instanceof String &&
            !aliases.containsKey(((String) table).toLowerCase()))
         {
            aliases.put(((String) table).toLowerCase(), alias);
         }
      }

      // Changes go to a copy so the caller's statement stays as it was.
      sql = (UniformSQL) sql.clone();

      // The same condition object found through several entities is added only once. Contains uses
      // equals.
      Vector added = new Vector();

      for(Enumeration e = model.getEntities(); e.hasMoreElements();) {
         XEntity entity = (XEntity) e.nextElement();

         // An entity none of whose attributes lie on a query table adds no conditions.
         if(!usesTable(entity, aliases)) {
            continue;
         }

         XFilterNode[] conds = vpm.getConditionsForEntity(entity.getName());

         for(int i = 0; i < conds.length; i++) {
            if(conds[i] != null && !added.contains(conds[i])) {
               added.addElement(conds[i]);
               // Each condition is ANDed onto the current where condition.
               sql.combineWhereByAnd(createCondition(conds[i], aliases, sql));
            }
         }
      }

      XSelection sel = sql.getSelection();

      // The selection is rebuilt only if one exists and something is hidden.
      if(sel != null && vpm.getHiddenAttributeCount() > 0) {
         sql.setSelection(removeHiddenColumns(sel, model, vpm, sql));
      }

      return sql;
   }

   /**
    * Find the private model of a logical model for the roles of a user.
    * @param roles the roles, a String[] or a comma separated text.
    */
   private VirtualPrivateModel findVirtualPrivateModel(String lmodel,
                                                       Object roles) {
      Vector list = new Vector();

      if(roles instanceof Object[]) {
         Object[] arr = (Object[]) roles;

         for(int i = 0; i < arr.length; i++) {
            // String.valueOf turns a null element into "null" rather than failing.
            list.addElement(String.valueOf(arr[i]).trim());
         }
      }
      else if(roles != null) {
         // "sales, admin" gives the roles "sales" and "admin" once trimmed.
         StringTokenizer tok = new StringTokenizer(roles.toString(), ",");

         while(tok.hasMoreTokens()) {
            list.addElement(tok.nextToken().trim());
         }
      }

      VirtualPrivateModel found = null;
      VirtualPrivateModel def = null;

      for(int i = 0; i < vpms.size(); i++) {
         VirtualPrivateModel vpm = getVPM(i);

         if(!vpm.getParent().getName().equals(lmodel)) {
            continue;
         }

         // If several models have the default role, the last one in list order is the default.
         if(vpm.isRoleAssigned("{DEFAULT_ROLE}")) {
            def = vpm;
         }

         for(int j = 0; j < list.size(); j++) {
            // Strictly greater, so among equal priorities the earliest added model wins. Suppose A
            // has priority 1 with role sales and B has priority 3 with role admin. Roles
            // "sales,admin" then pick B.
            if(vpm.isRoleAssigned((String) list.elementAt(j)) &&
               (found == null || vpm.getPriority() > found.getPriority()))
            {
               found = vpm;
            }
         }
      }

      // The default is used only when no role matched, whatever its priority.
      return found != null ? found : def;
   }

   /**
    * Check if an attribute of an entity is on a table of the query.
    */
   private static boolean usesTable(XEntity entity, Hashtable aliases) {
      for(Enumeration e = entity.getAttributes(); e.hasMoreElements();) {
         String table = ((XAttribute) e.nextElement()).getTable();

         // Lower-cased to match the keys of the alias table.
         if(table != null && aliases.containsKey(table.toLowerCase())) {
            return true;
         }
      }

      return false;
   }

   /**
    * Copy a condition of a private model for a query: each table.column
    * field is written with the alias the query gives the table.
    */
   private static XFilterNode createCondition(XFilterNode cond,
                                              Hashtable aliases,
                                              UniformSQL sql)
      throws Exception
   {
      StringWriter buf = new StringWriter();
      PrintWriter writer = new PrintWriter(buf);

      // A round trip through XML gives a copy, so rewriting fields never changes the private
      // model's own condition.
      cond.writeXML(writer);
      writer.flush();

      Element root = Tool.parseXML(new ByteArrayInputStream(
         buf.toString().getBytes("UTF-8"))).getDocumentElement();
      // getElementsByTagName finds expressions at any depth, including nested ones.
      NodeList exps = root.getElementsByTagName("XExpression");

      for(int i = 0; i < exps.getLength(); i++) {
         Element exp = (Element) exps.item(i);
         String field = Tool.getValue(exp);
         // The split is at the last dot. "sch.customers.region" gives the table "sch.customers"
         // and the column "region".
         int idx = field == null ? -1 : field.lastIndexOf('.');

         // Only Field expressions carrying a table prefix are rewritten.
         if(!"Field".equals(Tool.getAttribute(exp, "type")) || idx < 0) {
            continue;
         }

         String table = field.substring(0, idx);
         String alias = (String) aliases.get(table.toLowerCase());

         if(alias == null) {
            // A prefix the query already knows through getTableIndex is left as written. Any other
            // unknown table cannot be placed in this query.
            if(sql.getTableIndex(table) >= 0) {
               continue;
            }

            throw new Exception(Catalog.getString(
               "The condition of the private model uses a table the query " +
               "does not select from") + ": " + field);
         }

         // The text is replaced by the alias plus ".column": "customers.region" with alias "c"
         // becomes "c.region".
         while(exp.getFirstChild() != null) {
            exp.removeChild(exp.getFirstChild());
         }

         exp.appendChild(exp.getOwnerDocument().createTextNode(
            alias + field.substring(idx)));
      }

      return XFilterNode.parseFilterNode(root);
   }

   /**
    * Make a selection without the columns of the hidden attributes.
    */
   private static XSelection removeHiddenColumns(XSelection sel,
                                                 XLogicalModel model,
                                                 VirtualPrivateModel vpm,
                                                 UniformSQL sql)
      throws Exception
   {
      // The kind of selection is kept. A JDBCSelection is rebuilt directly; any other kind goes
      // through text and XSelection.parse.
      JDBCSelection jsel = sel instanceof JDBCSelection ?
         new JDBCSelection() : null;
      StringBuffer text = new StringBuffer();

      for(int i = 0; i < sel.getColumnCount(); i++) {
         String col = sel.getColumn(i);
         int idx = col.lastIndexOf('.');
         // A non-JDBC column's table is the text before its last dot. idx > 0 makes a leading dot
         // or no dot give no table.
         String alias = jsel != null ? ((JDBCSelection) sel).getTable(col) :
            (idx > 0 ? col.substring(0, idx) : null);
         Object table = sql.getTableName(alias);

         // With no dot, idx is -1 and the whole name is the column. A non-text or unknown table is
         // passed as null, meaning any query table.
         if(isHidden(model, vpm, table instanceof String ? (String) table :
                     null, col.substring(idx + 1), sql))
         {
            continue;
         }

         if(jsel != null) {
            // The column keeps its alias, table and type.
            jsel.addColumn(col, sel.getAlias(i));
            jsel.setTable(col, ((JDBCSelection) sel).getTable(col));
            jsel.setType(col, sel.getType(col));
            continue;
         }

         // Text form "c.region:string as Region", with entries joined by ", ".
         text.append(text.length() > 0 ? ", " : "").append(col);

         if(sel.getType(col) != null) {
            text.append(":").append(sel.getType(col));
         }

         if(sel.getAlias(i) != null) {
            text.append(" as ").append(sel.getAlias(i));
         }
      }

      return jsel != null ? jsel : XSelection.parse(text.toString());
   }

   /**
    * Check if a column is the column of a hidden attribute.
    * @param table the table of the column, null for any table of the query.
    */
   private static boolean isHidden(XLogicalModel model, VirtualPrivateModel vpm,
                                   String table, String column, UniformSQL sql)
   {
      for(Enumeration e = model.getEntities(); e.hasMoreElements();) {
         XEntity entity = (XEntity) e.nextElement();

         for(Enumeration e2 = entity.getAttributes(); e2.hasMoreElements();) {
            XAttribute attr = (XAttribute) e2.nextElement();

            // Columns compare without regard to case. Attributes without a table or column never
            // hide a column.
            if(attr.getTable() == null || attr.getColumn() == null ||
               !attr.getColumn().equalsIgnoreCase(column) ||
               !vpm.isHidden(entity.getName(), attr.getName()))
            {
               continue;
            }

            if(table != null ? attr.getTable().equalsIgnoreCase(table) :
               isQueryTable(attr.getTable(), sql))
            {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Check if the query selects from a table.
    */
   private static boolean isQueryTable(String table, UniformSQL sql) {
      for(int i = 0; i < sql.getTableCount(); i++) {
         Object name = sql.getTableName(sql.getTableAlias(i));

         if(name instanceof String && table.equalsIgnoreCase((String) name)) {
            return true;
         }
      }

      return false;
   }

   /**
    * Read the DataModel element.
    */
   public void parseXML(Element elem) throws Exception {
      // Partitions, relationships and logical models are read before private models, since each
      // private model looks up its parent.
      NodeList list = Tool.getChildNodesByTagName(elem, "partition");

      for(int i = 0; list != null && i < list.getLength(); i++) {
         XPartition partition = new XPartition();

         partition.parseXML((Element) list.item(i));
         // A later partition of the same name replaces an earlier one.
         addPartition(partition);
      }

      list = Tool.getChildNodesByTagName(elem, "relationship");

      for(int i = 0; list != null && i < list.getLength(); i++) {
         XRelationship relationship = new XRelationship();

         relationship.parseXML((Element) list.item(i));
         addRelationship(relationship);
      }

      list = Tool.getChildNodesByTagName(elem, "LogicalModel");

      for(int i = 0; list != null && i < list.getLength(); i++) {
         XLogicalModel model = new XLogicalModel();

         model.parseXML((Element) list.item(i));
         addLogicalModel(model);
      }

      // private models come after the logical models they refer to
      list = Tool.getChildNodesByTagName(elem, "VirtualPrivateModel");

      for(int i = 0; list != null && i < list.getLength(); i++) {
         Element node = (Element) list.item(i);
         XLogicalModel parent =
            getLogicalModel(Tool.getAttribute(node, "parent"));

         // A missing parent stops the read. Everything read before it stays in this model.
         if(parent == null) {
            throw new Exception("Logical model of private model not found: " +
               Tool.getAttribute(node, "parent"));
         }

         VirtualPrivateModel vpm = new VirtualPrivateModel(parent);

         vpm.parseXML(node);
         // Added without renaming, so a later private model with the same pair replaces an earlier
         // one.
         addVirtualPrivateModel(vpm);
      }
   }

   /**
    * Write the DataModel element.
    */
   public void writeXML(PrintWriter writer) {
      writer.println("<DataModel datasource=\"" + Tool.escape(datasource) +
         "\">");

      // Partitions and logical models come out in Hashtable order. Relationships and private
      // models come out in list order.
      for(Enumeration e = partitions.elements(); e.hasMoreElements();) {
         ((XPartition) e.nextElement()).writeXML(writer);
      }

      for(int i = 0; i < relationships.size(); i++) {
         ((XRelationship) relationships.elementAt(i)).writeXML(writer);
      }

      for(Enumeration e = lmodels.elements(); e.hasMoreElements();) {
         ((XLogicalModel) e.nextElement()).writeXML(writer);
      }

      for(int i = 0; i < vpms.size(); i++) {
         getVPM(i).writeXML(writer);
      }

      writer.println("</DataModel>");
   }

   /**
    * Make a copy of the data model: copies of its partitions,
    * relationships and logical models, and copies of the private models
    * on the copied logical models.
    */
   public Object clone() {
      XDataModel model = new XDataModel(datasource);

      for(Enumeration e = partitions.elements(); e.hasMoreElements();) {
         model.addPartition((XPartition) ((XPartition) e.nextElement()).clone());
      }

      for(int i = 0; i < relationships.size(); i++) {
         model.addRelationship((XRelationship)
            ((XRelationship) relationships.elementAt(i)).clone());
      }

      for(Enumeration e = lmodels.elements(); e.hasMoreElements();) {
         model.addLogicalModel((XLogicalModel)
            ((XLogicalModel) e.nextElement()).clone());
      }

      // Each private model copy is given the copied logical model of its parent's name, so the
      // copy shares no model objects with this one.
      for(int i = 0; i < vpms.size(); i++) {
         VirtualPrivateModel vpm = (VirtualPrivateModel) getVPM(i).clone();

         vpm.setParent(model.getLogicalModel(vpm.getParent().getName()));
         // Appended directly to keep order and private names exactly as they are.
         model.vpms.addElement(vpm);
      }

      return model;
   }

   /**
    * Get a virtual private model by its position.
    */
   private VirtualPrivateModel getVPM(int idx) {
      return (VirtualPrivateModel) vpms.elementAt(idx);
   }

   private String datasource;
   private Hashtable partitions = new Hashtable(); // name -> XPartition
   private Vector relationships = new Vector(); // XRelationship
   private Hashtable lmodels = new Hashtable(); // name -> XLogicalModel
   /**
    * Kept as a list rather than a map, since order decides ties and write order.
    * addVirtualPrivateModel keeps each pair of logical model name and private name unique.
    */
   private Vector vpms = new Vector(); // VirtualPrivateModel
}
