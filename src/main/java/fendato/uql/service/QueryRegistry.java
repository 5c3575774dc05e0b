/*
 * Keeps one query registry per key from KeyRing and builds it on first request. The constructor
 * maps each data source type to a query class name, then init loads query definitions from XML
 * files named by report properties, plus a bundled admin file. Loading turns each query element
 * into an XQuery of its type's class, stores it by name so later definitions replace earlier ones,
 * then links derived queries to their base queries by name. Saving writes the queries that have a
 * data source back to the single registry file, which is refused when the registry came from a
 * semicolon-separated path list.
 */
package fendato.uql.service;

import fendato.report.ReportEnv;
import fendato.report.ReportLog;
import fendato.report.internal.KeyRing;
import fendato.report.internal.ReportKey;
import fendato.uql.XDataSource;
import fendato.uql.XQuery;
import fendato.uql.util.Config;
import fendato.uql.util.DerivedQuery;
import fendato.uql.util.XUtil;
import fendato.util.Tool;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXParseException;

/**
 * Query registry holds query definitions, it initializes itself the first
 * time it is used. It loads from xml a list of all query definitions.
 */
public class QueryRegistry {
   /**
    * Get the query registry, create if needed.
    */
   public static synchronized QueryRegistry getRegistry() {
      // The key picks which cached registry is used, so callers with different keys get separate
      // registries.
      ReportKey key = KeyRing.getKey();
      QueryRegistry qr = (QueryRegistry) querymap.get(key);

      // If init throws, the partly filled registry is still returned but not cached, so the next
      // call builds a new one.
      if(qr == null) {
	 try {
	    qr = new QueryRegistry();
	    qr.init();
	    querymap.put(key, qr);
	 }
	 catch(SAXParseException e) {
	    ReportLog.print("Parsing error: line " + e.getLineNumber() +
			    " column " + e.getColumnNumber(), 
			    4);
	    ReportLog.print(e, 4);
	 }
	 catch(Exception ex) {
	    ReportLog.print(ex, 4);
	 }
      }

      return qr;
   }

   /**
    * Clear the query registry factory list.
    */
   public static void clear() {
      // Drops only the current key's registry; the next getRegistry call rebuilds it from the
      // files.
      querymap.remove(KeyRing.getKey());
   }

   /**
    * Constructor.
    */
   private QueryRegistry() {
      // map each data source type to its query class
      for(Enumeration e = Config.getDataSourceTypes(); e.hasMoreElements();) {
	 // Each type has its own try, so one bad type is logged and skipped without stopping the rest.
	 try {
	    String key = (String) e.nextElement();
	    String query = Config.getQueryClass(key);
	    dxmap.put(key, query);
	 }
	 catch(Exception ex) {
	    ReportLog.print(ex, 4);
	 }
      }

      // register derived query class
      dxmap.put("derived", Config.getQueryClass("derived"));
   }

   /**
    * Initialize the query registry.
    */
   private void init() throws Exception {
      String path = null;
      path = ReportEnv.getProperty("query.registry.path");
      String file = ReportEnv.getPath("query.registry.file", FILE);

      // A file setting such as "a.xml;b.xml" is treated as a path list, leaving file null.
      if(path == null && file.indexOf(';') >= 0) {
	 path = file;
	 file = null;
      }

      // Files in a list are loaded in order, so a later file overrides same-named queries from
      // earlier ones.
      if(path != null) { 
	 // readonly
         readonly = true;

	 for(StringTokenizer toks= new StringTokenizer(path, ";");
	      toks.hasMoreTokens();)
	 {
	    String file2 = toks.nextToken();
	    InputStream is = XUtil.getInputStream(file2);

	    if(is != null) {
	       ReportLog.print("Loading query registry: " + file2,
	          2);

	       // load query registry
	       is = new BufferedInputStream(is);
	       load(is);
	       is.close();
	    }
	    else {
	       ReportLog.print("Query registry file missing: " + file2, 
			       3);
	    }
	 }
      }
      else if(file != null) {
	 InputStream is = XUtil.getInputStream(file);

	 // A missing single file is created by save(), which writes an empty registry since nothing is
	 // loaded yet, and is then reopened.
	 if(is == null) {
	    ReportLog.print("Creating query registry file: " + file,
	       2);

	    try {
	       save();
	       is = XUtil.getInputStream(file);
	    }
	    catch(IOException ex) {
	       ReportLog.print("Failed to create file: " + file, 4);
	       ReportLog.print(ex, 4);
	       return;
	    }
	 }

	 ReportLog.print("Loading query registry: " + file, 2);

	 // load query registry
	 is = new BufferedInputStream(is);
	 load(is);
	 is.close();
      }

      // load bundled admin query registry if needed
      String sreeHome = ReportEnv.getProperty("sree.home");

      // The bundled file is loaded last, so its definitions replace same-named ones; it is skipped
      // at design time and its errors are only logged.
      if(sreeHome != null && !ReportEnv.isDesignTime()) {
	 File bfile = new File(sreeHome + "/ReportFiles", "query.xml");

	 if(bfile.exists()) {
	    ReportLog.print("Loading query registry: " + bfile, 
			    2);

	    try {
	       InputStream is = new BufferedInputStream(
		  new FileInputStream(bfile));
	       load(is);
	       is.close();
	    }
	    catch(Exception e) {
	       ReportLog.print(e, 4);
	    }
	 }
      }
   }

   /**
    * Load queries from stream.
    */
   public void load(InputStream input) throws Exception {
      Document doc = Tool.parseXML(input);

      if(doc == null) 
	 return;

      NodeList nlist = doc.getElementsByTagName("query");

      for(int i = 0; nlist != null && i < nlist.getLength(); i++) {
	 Element elem = (Element) nlist.item(i);
	 // Bases are not linked here because a base may appear later in the same file.
	 XQuery query = parseXQuery(elem, false);

	 if(query != null) {
	    if(dxs.get(query.getName()) != null) {
	    ReportLog.print("Multiple query definitions exist in registry, " +
	       "using the last query definition: " + query.getName(),
	       3);
	    }

	    dxs.put(query.getName(), query);
	 }
      }

      // find base queries for inheritance
      for(Enumeration e = dxs.elements(); e.hasMoreElements();) {
	 // Every derived query in the registry is relinked, including ones from earlier loads, so a
	 // base defined in a later file is found; an unknown base name gives a null base.
	 XQuery query = (XQuery) e.nextElement();

	 if(query instanceof DerivedQuery) {
	    findBaseQuery((DerivedQuery) query);
	 }
      }
   }

   /**
    * Get the list of query names.
    */
   public String[] getQueryNames() {
      // Names come in Hashtable order, not load order.
      String[] names = new String[dxs.size()];
      Enumeration e = dxs.keys();
      int i = 0;

      while(e.hasMoreElements()) {
	 names[i] = (String) e.nextElement();
	 i++;
      }

      return names;
   }

   /**
    * Get a query object.
    */
   public XQuery getQuery(String name) {
      return (XQuery) dxs.get(name);
   }

   /**
    * Add/replace a query.
    */
   public void setQuery(XQuery query) {
      // A query with the same name is replaced; the change reaches disk only when save() is
      // called.
      dxs.put(query.getName(), query);
   }

   /**
    * Remove a query object.
    */
   public void removeQuery(String name) {
      dxs.remove(name);
   }

   /**
    * Save the registry to file.
    */
   public void save() throws IOException {
      if(readonly) {
	 throw new IOException("Query registry is readonly!");
      }

      String file = ReportEnv.getPath("query.registry.file", FILE);
      String back;
      int idx = file.lastIndexOf(".");
      // For "conf/query.xml" the backup is "conf/query.bak"; because idx must be above 0, ".xml"
      // gives ".xml.bak".
      back = (idx > 0) ? file.substring(0, idx) + ".bak" : file + ".bak";

      try {
         // save a backup file first so it can be restored on failure
	 if(file != null) {
	    Tool.fileCopy(file, back);
	 }

         FileOutputStream fos = new FileOutputStream(file);
         save(fos);
         fos.close();
      }
      catch(Exception ex) {
         ReportLog.print("Error saving file: " + file, 4);
         ReportLog.print(ex, 4);

         // On failure the backup is copied back and the error is passed on to the caller.
         try {
            // Copying the backup back restores the previous contents if writing failed partway.
            Tool.fileCopy(back, file);
         }
         catch(Exception ex2) {
            ReportLog.print("Error recovering file: " + file, 4);
         }

         // Non-IO errors are wrapped so callers see only IOException.
         throw (ex instanceof IOException) ? (IOException) ex :
            new IOException(ex.toString());
      }
   }

   /**
    * Save the registry to an output stream.
    */
   public void save(OutputStream output) throws Exception {
      // The writer encodes UTF-8 to match the encoding declared in the header.
      PrintWriter writer = new PrintWriter(new OutputStreamWriter(output,
         "UTF-8"));

      // write header
      writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
      writer.println("<registry>");
      writer.println("<Version>4.4</Version>");

      for(Enumeration e = dxs.elements(); e.hasMoreElements();) {
	 XQuery query = (XQuery) e.nextElement();

	 // Derived queries are parsed with a null data source, so they are not written here.
	 if(query != null && query.getDataSource() != null) {
	    XUtil.writeXQuery(query, writer);
	 }
      }

      writer.println("</registry>");
      // The stream is flushed but not closed; the caller closes it.
      writer.flush();
   }

   /**
    * Parse a query element.
    */
   public XQuery parseXQuery(Element elem) {
      // Unlike loading from a file, this links a derived query to its base right away, so the base
      // must already be registered.
      return parseXQuery(elem, true);
   }

   /**
    * Parse a query element.
    */
   private XQuery parseXQuery(Element elem, boolean checkBase) {
      DataSourceRegistry registry = DataSourceRegistry.getRegistry();
      String name = Tool.getAttribute(elem, "name");
      String type = Tool.getAttribute(elem, "type");
      String srcname = Tool.getAttribute(elem, "datasource");
      XDataSource ds = null;

      // get query class for the type
      final String qclass = (String) dxmap.get(type);

      // A type with no mapped class yields null, and the element is skipped by load.
      if(qclass == null) {
	 ReportLog.print("Query type not defined: " + type, 3);
	 return null;
      }

      // Only derived queries may lack a data source; every other type must name one the data
      // source registry knows.
      if(!type.equals("derived")) {
	 // find data source object
	 ds = registry.getDataSource(srcname);

	 if(ds == null) {
	    ReportLog.print("Data source not found: " + srcname, 
			    3);
	    return null;
	 }
      }

      // parse query tag
      try {
	 NodeList xnode = Tool.getChildNodesByTagName(elem,
	    "query_" + type);

	 // Exactly one child tag must exist, named from the type, e.g. type "derived" needs
	 // "query_derived"; none or several both fail.
	 if(xnode == null || xnode.getLength() != 1) {
	    ReportLog.print("Missing query tag: query_" + type, 
			    3);
	    return null;
	 }

	 // parse query as xml
	 XQuery query = (XQuery) Class.forName(qclass).newInstance();
	 query.setName(name);
	 query.setDataSource(ds);
	 query.parseXML((Element) xnode.item(0));

	 // find base query if needed
	 if(checkBase && (query instanceof DerivedQuery)) {
	    findBaseQuery((DerivedQuery) query);
	 }

	 return query;
      }
      catch(Throwable exc) {
	 // Any Throwable, including class loading errors, is logged and the element yields null.
	 ReportLog.print("Error parsing query: " + name, 4);
	 ReportLog.print(exc, 4);
      }

      return null;
   }

   /**
    * Find the base query from derived query.
    */
   private void findBaseQuery(DerivedQuery query) {
      String baseSource = query.getAttribute("base");

      if(baseSource != null) {
	 query.setBaseQuery(getQuery(baseSource));
      }
   }

   /**
    * Registries cached by KeyRing key.
    */
   private static Hashtable querymap = new Hashtable();

   /**
    * Query names map to parsed queries; a name is held at most once.
    */
   private Hashtable dxs = new Hashtable(); // name->query object
   /**
    * Data source type name to query class name, filled once in the constructor.
    */
   private Hashtable dxmap = new Hashtable();
   /**
    * Set when loading from a path list; makes save() throw.
    */
   private boolean readonly = false;

   /**
    * Default registry file name when no file property is set.
    */
   private static final String FILE = "query.xml";
}
