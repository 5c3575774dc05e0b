package fendato.uql.erm.gui;

import fendato.uql.XFactory;
import fendato.uql.XNode;
import fendato.uql.XRepository;
import fendato.uql.builder.PropertyPane;
import fendato.uql.erm.VirtualPrivateModel;
import fendato.uql.erm.XAttribute;
import fendato.uql.erm.XDataModel;
import fendato.uql.erm.XEntity;
import fendato.uql.erm.XLogicalModel;
import fendato.uql.erm.XPartition;
import fendato.uql.jdbc.JDBCDataSource;
import fendato.uql.service.XEngine;
import fendato.util.Catalog;

import java.awt.BorderLayout;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * MetaDataProperty shows a part of the data model of a JDBC data source:
 * the data model itself, a partition with the columns of its tables, a
 * logical model with its entities, or a virtual private model. The parts
 * are changed with the wizards; this pane keeps the tables of the database
 * the wizards choose from.
 */
public class MetaDataProperty extends PropertyPane {
   /**
    * Create an empty pane.
    */
   public MetaDataProperty() {
      // The text is read-only and each setter replaces it whole; the parts are changed through the
      // wizards.
      setLayout(new BorderLayout());
      infoTA.setEditable(false);
      add(new JScrollPane(infoTA), BorderLayout.CENTER);
   }

   /**
    * Set the session the meta data is asked in.
    */
   public void setSession(Object session) {
      this.session = session;
   }

   /**
    * Get the data model shown.
    */
   public XDataModel getDataModel() {
      return model;
   }

   /**
    * Show a data model. The tables kept for another data source are
    * dropped.
    */
   public void setDataModel(XDataModel model) throws Exception {
      // Tables loaded for one data source do not apply to another, so they are dropped and loaded
      // again when next needed. On the first model there is nothing to drop.
      if(this.model != null &&
         !this.model.getDatasource().equals(model.getDatasource()))
      {
         tables = null;
      }

      this.model = model;

      StringBuffer buf = new StringBuffer();
      Vector names = new Vector();

      buf.append(Catalog.getString("Data Model") + ": " +
                 model.getDatasource() + "\n\n");

      for(Enumeration e = model.getPartitionNames(); e.hasMoreElements();) {
         names.addElement(e.nextElement());
      }

      buf.append(Catalog.getString("Partitions") + ": " + names + "\n");
      // The same vector is reused for each list, so it is cleared after each line.
      names.removeAllElements();

      for(Enumeration e = model.getLogicalModelNames(); e.hasMoreElements();)
      {
         names.addElement(e.nextElement());
      }

      buf.append(Catalog.getString("Logical Models") + ": " + names + "\n");
      names.removeAllElements();

      for(Enumeration e = model.getRelationships(); e.hasMoreElements();) {
         names.addElement(e.nextElement());
      }

      // Relationships are only counted, not listed.
      buf.append(Catalog.getString("Relationships") + ": " + names.size() +
                 "\n");
      setText(buf);
   }

   /**
    * Get the tables of the database of the data model.
    * @return the tables, each a node named after the table with its schema
    * and catalog as attributes, or null if they are not loaded yet.
    */
   public XNode[] getTables() {
      return tables;
   }

   /**
    * Load the tables of the database again, and drop the columns the
    * engine keeps for the data source. The tables of the database's own
    * INFORMATION_SCHEMA are left out.
    */
   public void refreshMetaData() throws Exception {
      // The engine's kept columns are dropped first, so the columns setPartition asks for next are
      // read from the database again.
      XRepository repository = XFactory.getRepository();
      JDBCDataSource ds = (JDBCDataSource)
         repository.getDataSource(model.getDatasource());

      if(repository instanceof XEngine) {
         ((XEngine) repository).refreshMetaData(ds.getName());
      }

      // Loading the driver class lets it register with DriverManager; with no driver name the URL
      // alone must find a driver.
      if(ds.getDriver() != null && ds.getDriver().length() > 0) {
         Class.forName(ds.getDriver());
      }

      Connection conn = ds.isRequireLogin() ?
         DriverManager.getConnection(ds.getURL(), ds.getUser(),
                                     ds.getPassword()) :
         DriverManager.getConnection(ds.getURL());
      Vector vec = new Vector();

      try {
         // Null catalog and schema ask for the tables of every catalog and schema. Only tables and
         // views are listed.
         ResultSet set = conn.getMetaData().getTables(null, null, "%",
            new String[] {"TABLE", "VIEW"});

         while(set.next()) {
            // The schema is null on databases without schemas; such tables are kept, since
            // equalsIgnoreCase(null) is false.
            String schema = set.getString("TABLE_SCHEM");

            if("INFORMATION_SCHEMA".equalsIgnoreCase(schema)) {
               continue;
            }

            XNode node = new XNode(set.getString("TABLE_NAME"));

            node.setAttribute("schema", schema);
            node.setAttribute("catalog", set.getString("TABLE_CAT"));
            vec.addElement(node);
         }

         set.close();
      }
      finally {
         // Closed in finally so a failing read does not leave the connection open.
         conn.close();
      }

      XNode[] arr = new XNode[vec.size()];

      vec.copyInto(arr);
      // The tables are set only after every row is read, so a failure leaves the earlier list, or
      // null, in place.
      tables = arr;
   }

   /**
    * Show a partition of the data model with the columns of its tables.
    * @param reload true to load the tables of the database again.
    */
   public void setPartition(XPartition partition, boolean reload)
      throws Exception
   {
      // Tables are loaded lazily: when asked to, or when a change of data source or a reload
      // dropped them.
      if(reload || tables == null) {
         refreshMetaData();
      }

      StringBuffer buf = new StringBuffer();
      XRepository repository = XFactory.getRepository();

      buf.append(Catalog.getString("Partition") + ": " +
                 partition.getName() + "\n");
      appendDescription(buf, partition.getDescription());

      for(Enumeration e = partition.getTables(); e.hasMoreElements();) {
         String table = (String) e.nextElement();
         XNode node = new XNode(table);

         // The table's schema and catalog come from the loaded list, so the column query can find
         // it. With no match a bare node is asked. With the same name in several schemas, the last
         // one wins.
         for(int i = 0; i < tables.length; i++) {
            if(tables[i].getName().equals(table)) {
               node = tables[i];
            }
         }

         XNode result = repository.getMetaData(session,
            repository.getDataSource(model.getDatasource()), node);
         Vector cols = new Vector();

         // A null answer, or one without a Result node, gives an empty column list, e.g. "ORDERS:
         // []".
         result = result == null ? null : result.getChild("Result");

         for(int i = 0; result != null && i < result.getChildCount(); i++) {
            cols.addElement(result.getChild(i).getName());
         }

         buf.append(table + ": " + cols + "\n");
      }

      setText(buf);
   }

   /**
    * Show a logical model of the data model with its entities.
    * @param reload true to load the tables of the database again when they
    * are next needed.
    */
   public void setLogicalModel(XLogicalModel lmodel, boolean reload)
      throws Exception
   {
      // This only drops the tables. This view does not need them, so they are loaded when
      // setPartition next runs.
      if(reload) {
         tables = null;
      }

      StringBuffer buf = new StringBuffer();

      buf.append(Catalog.getString("Logical Model") + ": " +
                 lmodel.getName() + "\n");
      appendDescription(buf, lmodel.getDescription());
      buf.append(Catalog.getString("Partition") + ": " +
                 lmodel.getPartition() + "\n\n");

      for(Enumeration e = lmodel.getEntities(); e.hasMoreElements();) {
         XEntity entity = (XEntity) e.nextElement();
         Vector attrs = new Vector();

         for(Enumeration e2 = entity.getAttributes(); e2.hasMoreElements();) {
            XAttribute attr = (XAttribute) e2.nextElement();

            // Each attribute reads as name (table.column), e.g. "Price (ORDERS.PRICE)".
            attrs.addElement(attr.getName() + " (" + attr.getTable() + "." +
                             attr.getColumn() + ")");
         }

         buf.append(entity.getName() + ": " + attrs + "\n");
      }

      setText(buf);
   }

   /**
    * Show a virtual private model of a logical model of the data model.
    * @param reload true to load the tables of the database again when they
    * are next needed.
    */
   public void setVirtualPrivateModel(VirtualPrivateModel vpm,
                                      boolean reload)
      throws Exception
   {
      // This only drops the tables, to be loaded when setPartition next runs.
      if(reload) {
         tables = null;
      }

      StringBuffer buf = new StringBuffer();
      Vector names = new Vector();

      buf.append(Catalog.getString("Virtual Private Model") + ": " +
                 vpm.getPrivateName() + "\n");
      buf.append(Catalog.getString("Logical Model") + ": " +
                 vpm.getParent().getName() + "\n");
      buf.append(Catalog.getString("Priority") + ": " + vpm.getPriority() +
                 "\n");

      for(Enumeration e = vpm.getRoles(); e.hasMoreElements();) {
         names.addElement(e.nextElement());
      }

      buf.append(Catalog.getString("Roles") + ": " + names + "\n");
      names.removeAllElements();

      for(Enumeration e = vpm.getConditionNames(); e.hasMoreElements();) {
         names.addElement(e.nextElement());
      }

      buf.append(Catalog.getString("Conditions") + ": " + names + "\n");
      names.removeAllElements();

      for(Enumeration e = vpm.getHiddenAttributes(); e.hasMoreElements();) {
         names.addElement(e.nextElement());
      }

      buf.append(Catalog.getString("Hidden Attributes") + ": " + names +
                 "\n");
      setText(buf);
   }

   /**
    * Add the description line of a part, if it has one.
    */
   private static void appendDescription(StringBuffer buf, String desc) {
      if(desc != null && desc.length() > 0) {
         buf.append(Catalog.getString("Description") + ": " + desc + "\n");
      }
   }

   private void setText(StringBuffer buf) {
      infoTA.setText(buf.toString());
      // Moves the view back to the top of the new text.
      infoTA.setCaretPosition(0);
   }

   private Object session;
   private XDataModel model;
   private XNode[] tables;
   private JTextArea infoTA = new JTextArea(12, 40);
}
