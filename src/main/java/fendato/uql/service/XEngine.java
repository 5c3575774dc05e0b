package fendato.uql.service;

import fendato.report.ReportLog;
import fendato.uql.VariableTable;
import fendato.uql.XCube;
import fendato.uql.XCubeSelection;
import fendato.uql.XDataService;
import fendato.uql.XDataSource;
import fendato.uql.XDimension;
import fendato.uql.XDomain;
import fendato.uql.XDynamicQuery;
import fendato.uql.XNode;
import fendato.uql.XQuery;
import fendato.uql.XRepository;
import fendato.uql.XTableNode;
import fendato.uql.erm.XDataModel;
import fendato.uql.internal.OlapMessage;
import fendato.uql.schema.UserVariable;
import fendato.uql.util.Config;
import fendato.uql.util.DerivedQuery;
import fendato.util.Catalog;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * XEngine is the repository and data service that XFactory hands out.
 * It keeps the data sources in the DataSourceRegistry and the queries in
 * the QueryRegistry, and runs a query with a new handler of the class
 * that Config names for the type of the query's data source.
 */
public class XEngine implements XRepository, XDataService {
   /**
    * Create an engine. The registries are read again, so the files the
    * environment names now are used.
    */
   public XEngine() {
      // The registries are cleared before any use, so the next getRegistry call reads the files
      // again.
      DataSourceRegistry.clear();
      QueryRegistry.clear();
   }

   public String[] getDataSourceNames() {
      return DataSourceRegistry.getRegistry().getDataSourceNames();
   }

   public XDataSource getDataSource(String name) {
      return DataSourceRegistry.getRegistry().getDataSource(name);
   }

   /**
    * Add or replace a data source and save the registry. The queries on a
    * data source of the same (or the old) name are moved to it, and the
    * query registry is saved if any moved; a renamed data source keeps its
    * data model.
    */
   public void updateDataSource(XDataSource dx, String oldname)
      throws Exception
   {
      DataSourceRegistry registry = DataSourceRegistry.getRegistry();
      QueryRegistry queries = QueryRegistry.getRegistry();
      boolean moved = false;

      // This is a rename only when an old name is given and differs from the new one.
      if(oldname != null && !oldname.equals(dx.getName())) {
         // the data model goes with the renamed data source
         XDataModel model = registry.getDataModel(oldname);

         registry.removeDataSource(oldname);
         // Meta data cached under the old name is dropped along with it.
         refreshMetaData(oldname);

         if(model != null) {
            model.setDatasource(dx.getName());
            registry.setDataModel(model);
         }
      }

      registry.setDataSource(dx);
      registry.save();
      refreshMetaData(dx.getName());

      String[] names = queries.getQueryNames();

      for(int i = 0; i < names.length; i++) {
         XQuery query = queries.getQuery(names[i]);
         XDataSource qdx = query.getDataSource();

         // Queries already holding this object are skipped. The others are moved if their source
         // has the new name or the old one. With a null oldname, only the new name matches.
         if(qdx != null && qdx != dx && (qdx.getName().equals(dx.getName()) ||
            qdx.getName().equals(oldname)))
         {
            query.setDataSource(dx);
            moved = true;
         }
      }

      // The query registry is written only when a query changed.
      if(moved) {
         queries.save();
      }
   }

   public void removeDataSource(String name) throws Exception {
      DataSourceRegistry registry = DataSourceRegistry.getRegistry();

      registry.removeDataSource(name);
      registry.save();
      refreshMetaData(name);
   }

   public String[] getQueryNames() {
      return QueryRegistry.getRegistry().getQueryNames();
   }

   public XQuery getQuery(String name) {
      return QueryRegistry.getRegistry().getQuery(name);
   }

   public void removeQuery(String name) throws Exception {
      QueryRegistry registry = QueryRegistry.getRegistry();

      registry.removeQuery(name);
      registry.save();
   }

   public XDomain getDomain(String name) {
      return DataSourceRegistry.getRegistry().getDomain(name);
   }

   public void removeDomain(String name) throws Exception {
      DataSourceRegistry registry = DataSourceRegistry.getRegistry();

      registry.removeDomain(name);
      registry.save();
   }

   public XDataModel getDataModel(String name) {
      return DataSourceRegistry.getRegistry().getDataModel(name);
   }

   public void updateDataModel(XDataModel model) throws Exception {
      DataSourceRegistry registry = DataSourceRegistry.getRegistry();

      registry.setDataModel(model);
      registry.save();
   }

   /**
    * Test the connection to a data source with its handler.
    */
   public void testDatasource(Object session, XDataSource dx,
                              VariableTable vars) throws Exception
   {
      XHandler handler = createHandler(dx.getType());

      try {
         // A missing table is replaced by an empty one, so handlers never get null.
         handler.testDataSource(dx, vars == null ? new VariableTable() : vars);
      }
      finally {
         handler.close();
      }
   }

   /**
    * Get the meta data of a data source from its handler. The result is
    * kept until refreshMetaData is called for the data source.
    */
   public XNode getMetaData(Object session, XDataSource dx, XNode node)
      throws Exception
   {
      // The key depends on the node's name and attributes only, so equal requests share one cache
      // entry.
      String key = getMetaDataKey(node);
      Hashtable cache;

      // Only finding or creating the per-source table is locked. Two callers that miss the same
      // key at once both ask the handler, and the later put replaces the earlier result.
      synchronized(metadata) {
         cache = (Hashtable) metadata.get(dx.getName());

         if(cache == null) {
            cache = new Hashtable();
            metadata.put(dx.getName(), cache);
         }
      }

      XNode result = (XNode) cache.get(key);

      if(result == null) {
         XHandler handler = createHandler(dx.getType());

         try {
            // Meta data is always fetched with an empty variable table, never the caller's.
            handler.connect(dx, new VariableTable());
            result = handler.getMetaData(node);
         }
         finally {
            handler.close();
         }

         cache.put(key, result);
      }

      return result;
   }

   /**
    * Drop the meta data kept for a data source, after it changed.
    */
   public void refreshMetaData(String name) {
      // All requests cached for the source are dropped, and the next getMetaData fetches them
      // again.
      metadata.remove(name);
   }

   /**
    * Get the key of a meta data request: the name and attributes of the
    * node.
    */
   private static String getMetaDataKey(XNode node) {
      // A null node always maps to the same single cache entry.
      if(node == null) {
         return "";
      }

      Vector names = new Vector();

      for(Enumeration e = node.getAttributeNames(); e.hasMoreElements();) {
         names.addElement(e.nextElement());
      }

      // Sorting makes the key independent of attribute order. Example: name "t" with schema=s and
      // db=d gives "t;db=d;schema=s".
      Collections.sort(names);

      StringBuffer buf = new StringBuffer(String.valueOf(node.getName()));

      for(int i = 0; i < names.size(); i++) {
         buf.append(';').append(names.elementAt(i)).append('=').append(
            node.getAttribute((String) names.elementAt(i)));
      }

      return buf.toString();
   }

   /**
    * Run a query of the registry.
    */
   public XNode execute(Object session, String name, VariableTable vars)
      throws Exception
   {
      XQuery query = getQuery(name);

      if(query == null) {
         throw new Exception(Catalog.getString("Query not found") + ": " +
            name);
      }

      return execute(session, query, vars);
   }

   /**
    * Run a query: a query on a data source with the handler of its type,
    * a derived query by refining the result of its base query, a dynamic
    * query with the OLAP processor.
    */
   public XNode execute(Object session, XQuery query, VariableTable vars)
      throws Exception
   {
      // The same table is handed on to the base query of a derived query.
      if(vars == null) {
         vars = new VariableTable();
      }

      if(query instanceof XDynamicQuery) {
         return executeDynamic((XDynamicQuery) query, vars, null);
      }

      if(query instanceof DerivedQuery) {
         DerivedQuery derived = (DerivedQuery) query;

         if(derived.getBaseQuery() == null) {
            throw new Exception(Catalog.getString("Base query not found") +
               ": " + derived.getAttribute("base"));
         }

         // The base query may itself be derived, so a chain is resolved recursively with the same
         // variables.
         XNode root = execute(session, derived.getBaseQuery(), vars);

         // The node path is applied only to a result that is not a table, and before the
         // selection.
         if(!(root instanceof XTableNode) && derived.getNodePath() != null) {
            root = derived.getNodePath().select(root, vars);
         }

         if(derived.getSelection() != null) {
            root = derived.getSelection().select(root);
         }

         return root;
      }

      XDataSource dx = query.getDataSource();

      if(dx == null) {
         throw new Exception(Catalog.getString("Data source not found") +
            ": " + query.getName());
      }

      // A new handler is created for each run and always closed, even when the run fails.
      XHandler handler = createHandler(dx.getType());

      try {
         handler.connect(dx, vars);
         return handler.execute(query, vars);
      }
      finally {
         handler.close();
      }
   }

   /**
    * Run a dynamic query with the OLAP processor, a handler of the class
    * Config names, on the domain of the query's data source.
    */
   private XNode executeDynamic(XDynamicQuery query, VariableTable vars,
                                String[] hints)
      throws Exception
   {
      XDataSource dx = getDataSource(query.getSource());

      // Both the data source and a domain for it are required.
      if(dx == null || getDomain(query.getSource()) == null) {
         throw new OlapMessage(
            Catalog.getString("No domain is defined for the data source") +
            ": " + query.getSource());
      }

      String cls = Config.getOlapProcessor(-1);

      if(cls == null) {
         throw new OlapMessage(
            Catalog.getString("No OLAP processor is configured"));
      }

      // Unlike createHandler, a missing class here is not caught, so it reaches the caller as
      // ClassNotFoundException.
      XHandler handler = (XHandler) Class.forName(cls).newInstance();

      // The query passed in is changed to point at the looked-up data source.
      query.setDataSource(dx);

      try {
         handler.connect(dx, vars);
         return handler.execute(query, vars, hints);
      }
      finally {
         handler.close();
      }
   }

   /**
    * Get the distinct members of a level of a cube dimension: a cube
    * selection of the dimension, narrowed to the filters at the levels
    * above, is run with the OLAP processor and the values of its first
    * column are returned.
    */
   public Enumeration getLevelMembers(String source, Object session,
                                      VariableTable vars, String[] hints,
                                      String cube, String dimension,
                                      String level, Object[] filters)
      throws Exception
   {
      XDomain domain = getDomain(source);
      XCube xcube = domain == null ? null : domain.getCube(cube);
      XDimension xdim = xcube == null ? null : xcube.getDimension(dimension);

      if(xdim == null) {
         throw new OlapMessage(Catalog.getString("Dimension not found") +
            ": " + cube + "." + dimension);
      }

      XCubeSelection query = new XCubeSelection();

      query.setSource(source);
      query.setCube(cube);
      query.addDimension(dimension);

      // Filter i narrows level i of the dimension, counted from the top.
      for(int i = 0; filters != null && i < filters.length; i++) {
         query.getPath(dimension).addElement(xdim.getLevelAt(i).getName(),
            filters[i]);
      }

      XNode result = executeDynamic(query, vars == null ? new VariableTable() :
         vars, hints);
      Vector members = new Vector();

      // A result that is not a table gives no members.
      if(result instanceof XTableNode) {
         XTableNode table = (XTableNode) result;

         while(table.next()) {
            Object value = table.getObject(0);

            // Duplicates are found with equals. Members keep the order of their first row.
            if(!members.contains(value)) {
               members.addElement(value);
            }
         }
      }

      return members.elements();
   }

   /**
    * Get the variables of a query: the variables it declares and uses,
    * without the built-in ones.
    * @param prompt true for the variables the user is prompted for only.
    */
   public UserVariable[] getQueryParameters(Object session, XQuery query,
                                            boolean prompt)
      throws Exception
   {
      Vector vec = new Vector();

      for(Enumeration e = query.getVariableNames(); e.hasMoreElements();) {
         UserVariable var = query.getVariable((String) e.nextElement());

         // Variables the query names but does not declare are left out.
         if(var != null && (!prompt || var.isPrompt())) {
            vec.addElement(var);
         }
      }

      UserVariable[] vars = new UserVariable[vec.size()];

      vec.copyInto(vars);
      return vars;
   }

   /**
    * Create the handler of a data source type.
    */
   private XHandler createHandler(String type) throws Exception {
      String cls = Config.getHandlerClass(type);

      if(cls == null) {
         throw new Exception(Catalog.getString(
            "No handler is configured for the data source type") + ": " + type);
      }

      try {
         return (XHandler) Class.forName(cls).newInstance();
      }
      catch(ClassNotFoundException ex) {
         // Only a missing class is logged and reworded. Other errors from newInstance reach the
         // caller unchanged.
         ReportLog.print(ex, 4);
         throw new Exception(Catalog.getString(
            "Handler class not found for the data source type") + ": " +
            type + " (" + cls + ")");
      }
   }

   /**
    * The outer table maps a data source name to a table keyed by getMetaDataKey.
    */
   private Hashtable metadata = new Hashtable(); // name -> key -> XNode
}
