/*
 * Keeps one registry for each key from KeyRing, and each registry holds four tables: data sources
 * by name, data models and domains by data source name, and data source types mapped to class
 * names taken from Config. getRegistry builds a registry the first time a key asks for one. Its
 * init reads registry XML from a single file, from a semicolon-separated list of files, and from a
 * datasource.xml in the ReportFiles folder. load fills the tables from each document in this
 * order: models, then domains, then data sources. The setters and removers change the tables in
 * place, and save writes them back as a version 6.0 document after copying the old file to a .bak
 * file.
 */
package fendato.uql.service;

import fendato.report.ReportEnv;
import fendato.report.ReportLog;
import fendato.report.internal.KeyRing;
import fendato.report.internal.ReportKey;
import fendato.uql.XDataSource;
import fendato.uql.XDomain;
import fendato.uql.erm.VirtualPrivateModel;
import fendato.uql.erm.VpmConditions;
import fendato.uql.erm.XAttribute;
import fendato.uql.erm.XDataModel;
import fendato.uql.erm.XEntity;
import fendato.uql.erm.XLogicalModel;
import fendato.uql.erm.XPartition;
import fendato.uql.erm.XRelationship;
import fendato.uql.jdbc.XBinaryCondition;
import fendato.uql.jdbc.XFilterNode;
import fendato.uql.jdbc.XJoin;
import fendato.uql.jdbc.XSet;
import fendato.uql.jdbc.XTrinaryCondition;
import fendato.uql.jdbc.XUnaryCondition;
import fendato.uql.jdbc.util.JDBCUtil;
import fendato.uql.util.Config;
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
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXParseException;

/**
 * The registry stores all the data sources information.  It initializes
 * from the registry file and can save the registry back to the file.
 *
 * 成员有 Hashtables dxs, dxmap, models, domains
 * 成员方法有 init(), load(InputStream stream), parseDataModel(Document doc),
 *           parseDataModel51(Document doc), getDataSourceNames(),
 *           getDataSource(String), setDataSource(XDataSource ds), removeDataSource(String),
 *           getDataModel(String), setDataModel(XDataModel model), getDomain(String),
 *           setDomain(XDomain domain), removeDomain(String), removeDataModel(String),
 *           save(), save(OutputStream out)
 */
public class DataSourceRegistry {
   /**
    * Get the global registry.
    */
   public static synchronized DataSourceRegistry getRegistry () {
     // get the key
      ReportKey key = KeyRing.getKey();
      // Registries are cached per key, so each key sees its own data sources; on a hit the cached
      // registry is returned and no file is read again.
      DataSourceRegistry dataSourceRegistry = (DataSourceRegistry) datasourcemap.get(key);

      if(dataSourceRegistry == null) {
         try {
            dataSourceRegistry = new DataSourceRegistry();
            // The registry is stored in the map before init() runs, so if init() throws, the
            // partly loaded instance stays cached and is returned on every later call for this
            // key. The method is synchronized, so only one thread builds and stores a registry
            // for a key.
            datasourcemap.put(key, dataSourceRegistry);
            dataSourceRegistry.init();
         }
         catch(SAXParseException parse) {
            ReportLog.print(
               "Parsing error: line " + parse.getLineNumber() + " column " +
               parse.getColumnNumber(), 4);
            ReportLog.print(parse, 4);
         }
         catch(Exception e) {
            ReportLog.print(e, 4);
         }
      }
      return dataSourceRegistry;
   }

   /**
    * Clear the registry.
    */
   public static void clear() {
      // Dropping the entry makes the next getRegistry call for the same key build and load a new
      // registry from the files.
      datasourcemap.remove(KeyRing.getKey());
   }

   /**
    * Create a registry.
    */
   private DataSourceRegistry() {
      // init datasource list
      Enumeration enu = Config.getDataSourceTypes();

      // Each configured type is mapped to the class name that load later instantiates by
      // reflection; a type whose lookup throws is logged and left out, so its datasource entries
      // are later skipped as not found.
      while(enu.hasMoreElements()) {
         try {
            String type = (String) enu.nextElement();
            String tag = Config.getDataSourceClass(type);
            dxmap.put(type, tag);
         }
         catch(Exception e) {
            ReportLog.print(e, 4);
         }
      }
   }

   /**
    * Init the registry.
    */
   private void init() throws Exception {
      String paths = ReportEnv.getProperty("datasource.registry.path");
      String path = ReportEnv.getPath("datasource.registry.file", "datasource.xml");

      // A semicolon in the single-file setting turns it into a path list, e.g. "a.xml;b.xml" is
      // read as two files and path becomes null.
      if(paths == null && path.indexOf((int) ';') >= 0) {
         paths = path;
         path = null;
      }

      // With several source files the registry is marked readonly, so save throws instead of
      // picking one file to write; a missing file in the list is logged and skipped.
      if(paths != null) {
         readonly = true;

         StringTokenizer toks = new StringTokenizer(paths, ";");

         while(toks.hasMoreTokens()) {
            String s = toks.nextToken();
            InputStream input = XUtil.getInputStream(s);

            if(input == null) {
               ReportLog.print(
                  "Datasource registry file missing: " + s,
                  3);
               continue;
            }

            ReportLog.print(
               "Loading datasource registry: " + s, 2);
            // All files load into the same tables, so an entry in a later file replaces an entry
            // with the same name from an earlier file.
            load(new BufferedInputStream(input));
            input.close();
         }
      }
      else if(path != null) {
         InputStream input = XUtil.getInputStream(path);

         // A missing single file is created by saving the registry as it stands, then reopened; if
         // creating it fails, init returns early and the ReportFiles step below is skipped.
         if(input == null) {
            ReportLog.print("Creating datasource registry file: " + path,
                                 2);

            try {
               save();
               input = XUtil.getInputStream(path);
            }
            catch(IOException e) {
               ReportLog.print("Failed to create file: " + path,
                                    4);
               ReportLog.print(e, 4);
               return;
            }
         }

         ReportLog.print("Loading datasource registry: " + path, 2);
         load(new BufferedInputStream(input));
         input.close();
      }

      // The datasource.xml under sree.home's ReportFiles folder is merged in after the main
      // registry, but only outside design time; errors here are logged and do not stop init.
      String sreeHome = ReportEnv.getProperty("sree.home");

      if(sreeHome != null && !ReportEnv.isDesignTime()) {
         File file = new File(sreeHome + "/ReportFiles", "datasource.xml");

         if(file.exists()) {
            ReportLog.print("Loading datasource registry: " + file,
                                 2);

            try {
               InputStream input = new BufferedInputStream(
                  new FileInputStream(file));
               load(input);
               input.close();
            }
            catch(Exception e) {
               ReportLog.print(e, 4);
            }
         }
      }
   }

   /**
    * Load datasource registry from a stream.
    */
   public void load(InputStream input) throws Exception {
      Document doc = Tool.parseXML(input);

      // A null document from Tool.parseXML leaves the registry unchanged.
      if(doc == null) {
         return;
      }

      String ver = null;
      NodeList list = doc.getElementsByTagName("Version");

      if(list != null && list.getLength() > 0) {
         ver = Tool.getValue(list.item(0));
      }

      // Only a Version value of exactly "6.0" selects the DataModel parser; any other value, or no
      // Version element, selects the older datamodel parser.
      if(ver != null && ver.equals("6.0")) {
         parseDataModel(doc);
      }
      else {
         parseDataModel51(doc);
      }

      // Domains are read only when Tool.isSrae() is true; each Domain element's class attribute
      // names the class to instantiate, and the domain is stored under its data source, replacing
      // any earlier one.
      if(Tool.isSrae()) {
         list = doc.getElementsByTagName("Domain");

         for(int i = 0; list != null && i < list.getLength(); i++) {
            Element domainNode = (Element) list.item(i);
            String tag = Tool.getAttribute(domainNode, "class");
            XDomain dmain = (XDomain) Class.forName(tag).newInstance();
            dmain.parseXML(domainNode);
            domains.put(dmain.getDatasource(), dmain);
         }
      }

      // Data sources are parsed after the models, so the empty jdbc model below is added only when
      // no model for that name was read from this document or an earlier load.
      list = doc.getElementsByTagName("datasource");

      for(int i = 0; list != null && i < list.getLength(); i++) {
         Element node = (Element) list.item(i);
         String name = Tool.getAttribute(node, "name");
         String type = Tool.getAttribute(node, "type");
         String tag = (String) dxmap.get(type);

         // A type missing from dxmap has no class to instantiate, so the entry is logged and
         // skipped.
         if(tag == null) {
            ReportLog.print("Data source not found: " + type, 3);
            continue;
         }

         try {
            NodeList children = Tool.getChildNodesByTagName(
               node, "ds_" + type);

            // Exactly one ds_<type> child is required, e.g. type "jdbc" needs one ds_jdbc element;
            // with none or with two, the entry is skipped.
            if(children == null || children.getLength() != 1) {
               ReportLog.print(
               "Missing datasource tag: ds_" + type, 3);
               continue;
            }

            Class clazz = Class.forName(tag);
            XDataSource ds = (XDataSource) clazz.newInstance();
            // A repeated name is only warned about; the put below replaces the earlier definition.
            if (dxs.get(name) != null) {
               ReportLog.print("Multiple datasource definitions exist in" +
                     " registry, using the last datasource definition: " + name,
                     3);
            }
            ds.setName(name);
            ds.parseXML((Element) children.item(0));
            dxs.put(ds.getName(), ds);

            // Each jdbc source gets an empty XDataModel when it has none, so getDataModel and
            // getDomain find a model for it.
            if(type.equals("jdbc")) {
               // if a jdbc data model is missing for the datasource,
               // insert one
               if(models.get(name) == null) {
                  models.put(name, new XDataModel(name));
               }
            }
         }
         catch(Exception e) {
            // A failure in one data source is logged, and the loop goes on with the next.
            ReportLog.print("Error parsing data source: " + name,
               4);
            ReportLog.print(e, 4);
         }
      }
   }

   /**
    * getElementsByTagName finds DataModel elements at any depth; each is parsed by XDataModel
    * itself and replaces any model already stored for the same data source.
    */
   private void parseDataModel(Document doc) throws Exception {
      NodeList list = doc.getElementsByTagName("DataModel");

      for(int i = 0; list != null && i < list.getLength(); i++) {
         Element node = (Element) list.item(i);
         String ds = Tool.getAttribute(node, "datasource");

         XDataModel model = new XDataModel(ds);
         model.parseXML(node);
         setDataModel(model);
      }
   }

   /**
    * The older format is rebuilt piece by piece: each datamodel element gives one model with one
    * logical model named by its name attribute, plus its entities, relationships, partitions and
    * virtual models.
    */
   private void parseDataModel51(Document doc) throws Exception {
      NodeList list = doc.getElementsByTagName("datamodel");

      for(int i = 0; list != null && i < list.getLength(); i++) {
         Element node = (Element) list.item(i);
         String ds = Tool.getAttribute(node, "datasource");

         XDataModel model = new XDataModel(ds);
         // Collects every table used by the entities' attributes; it is used below to choose or
         // build the logical model's partition.
         HashSet tables = new HashSet();
         String name = Tool.getAttribute(node, "name");
         XLogicalModel logical = new XLogicalModel(name);

         // parse description
         NodeList list2 = Tool.getChildNodesByTagName(node, "description");

         if(list2 != null && list2.getLength() > 0) {
            // The description is the concatenated values of all child nodes, trimmed.
            NodeList nodes = list2.item(0).getChildNodes();
            StringBuffer buf = new StringBuffer();

            for(int k = 0; nodes != null && k < nodes.getLength(); k++) {
               buf.append(nodes.item(k).getNodeValue());
            }

            logical.setDescription(buf.toString().trim());
         }

         // parse entities
         list2 = Tool.getChildNodesByTagName(node, "entity");

         for(int j = 0; list2 != null && j < list2.getLength(); j++) {
            Element n = (Element) list2.item(j);
            XEntity entity = new XEntity();
            entity.parseXML(n);
            logical.addEntity(entity);

            for(Enumeration attrs = entity.getAttributes();
                attrs.hasMoreElements();)
            {
               XAttribute attr = (XAttribute) attrs.nextElement();
               tables.add(attr.getTable());
            }
         }

         model.addLogicalModel(logical);

         // parse relationships
         list2 = Tool.getChildNodesByTagName(node, "relationship");

         for(int j = 0; list2 != null && j < list2.getLength(); j++) {
            Element n = (Element) list2.item(j);
            XRelationship rel = new XRelationship();
            rel.parseXML(n);
            model.addRelationship(rel);
         }

         // parse partitions
         list2 = Tool.getChildNodesByTagName(node, "partition");

         for(int j = 0; list2 != null && j < list2.getLength(); j++) {
            Element n = (Element) list2.item(j);
            XPartition partition = new XPartition();
            partition.parseXML(n);
            model.addPartition(partition);

            // if this partition represent this logical model, use this one
            if(logical.getPartition() == null) {
               // The first partition that contains every collected table becomes the logical
               // model's partition; e.g. with tables {A,B}, partition P1 {A} fails on B and P2
               // {A,B,C} is chosen. With no tables, the first partition matches.
               boolean same = true;

               for(Iterator iter = tables.iterator(); iter.hasNext();) {
                  String table = (String) iter.next();

                  if(!partition.containsTable(table)) {
                     same = false;
                     break;
                  }
               }

               if(same) {
                  logical.setPartition(partition.getName());
               }
            }
         }

         // old format, create a default partition from the entity to table mapping
         if(logical.getPartition() == null) {
            // When no partition matched, one holding all collected tables is created under a free
            // name: "Sales Tables" is tried first, then "Sales Tables1", "Sales Tables2" and so
            // on.
            int ndx = 1;
            String pname = logical.getName() + " Tables";
            String basename = pname;

            while(model.getPartition(pname) != null) {
               pname = basename + ndx;
               ndx++;
            }

            XPartition partition = new XPartition(pname);

            for(Iterator iter = tables.iterator(); iter.hasNext();) {
               partition.addTable((String) iter.next());
            }

            model.addPartition(partition);
            logical.setPartition(pname);
         }

         // parse vpms after the logical model and partitions are parsed
         NodeList list3 = doc.getElementsByTagName("virtualmodel");

         // list3 is searched over the whole document, so each datamodel looks at every
         // virtualmodel element and keeps only those whose parent attribute names its own logical
         // model.
         for(int j = 0; list3 != null && j < list3.getLength(); j++) {
            Element n = (Element) list3.item(j);
            XLogicalModel parent = model.getLogicalModel(
               Tool.getAttribute(n, "parent"));

            if(parent == null) {
               continue;
            }

            VirtualPrivateModel vpm = new VirtualPrivateModel(parent);

            // name
            NodeList list4 = Tool.getChildNodesByTagName(n, "privateName");

            // The private name is set only when it is non-empty; blank role values are ignored the
            // same way.
            if(list4 != null && list4.getLength() > 0) {
               String name2 = Tool.getValue(list4.item(0));

               if(name2 != null && !name2.equals("")) {
                  vpm.setPrivateName(name2);
               }
            }

            // roles
            list4 = Tool.getChildNodesByTagName(n, "role");

            for(int k = 0; list4 != null && k < list4.getLength(); k++) {
               String role = Tool.getValue(list4.item(k));

               if(role != null && !role.equals("")) {
                  vpm.addRole(role);
               }
            }

            // condition
            list4 = Tool.getChildNodesByTagName(n, "condition");

            for(int k = 0; list4 != null && k < list4.getLength(); k++) {
               Element n2 = (Element) list4.item(k);
               String entity;
               // A condition element counts only if its entity attribute names an entity of the
               // parent logical model; otherwise it is treated as the old format and a warning is
               // logged.
               if((entity = Tool.getAttribute((Element) n2, "entity")) != null
                  && parent.getEntity(entity) != null)
               {
                  NodeList nodes = n2.getChildNodes();

                  for(int k2 = 0; nodes != null && k2 < nodes.getLength();
                      k2++)
                  {
                     Node child =  nodes.item(k2);
                     XFilterNode filter = null;

                     // Only element children with one of the five filter tag names become filters;
                     // text nodes and other tags are ignored.
                     if(child.getNodeType() == Node.ELEMENT_NODE) {
                        Element nd = (Element) child;

                        if(nd.getTagName().equals("XSet")) {
                           filter = new XSet();
                        }
                        else if(nd.getTagName().equals("XJoin")) {
                           filter = new XJoin();
                        }
                        else if(nd.getTagName().equals("XUnaryCondition")) {
                           filter = new XUnaryCondition();
                        }
                        else if(nd.getTagName().equals("XBinaryCondition")) {
                           filter = new XBinaryCondition();
                        }
                        else if(nd.getTagName().equals("XTrinaryCondition")) {
                           filter = new XTrinaryCondition();
                        }

                        if(filter != null) {
                           try {
                              VpmConditions consds;
                              filter.parseXML(nd);
                              // The name comes from the condition element's position, e.g.
                              // "Condition 1" for the first, so several filters inside one element
                              // share a name.
                              consds = new VpmConditions("Condition " + (k+1));
                              consds.setCondition(filter);

                              // collect the entities reached by the condition
                              XEntity[] ets = JDBCUtil.findEntitiesWithConditions(
                                 new XEntity[]{parent.getEntity(entity)}, model, parent);

                              for(int l = 0; l < ets.length; l++) {
                                 consds.addEntity(ets[l].getName());
                              }

                              vpm.addConditions(consds);
                           }
                           catch(Exception e) {
                              e.printStackTrace();
                              ReportLog.print(e, 4);
                              // A filter that fails to parse is rethrown as a DOMException, which
                              // ends the whole load call.
                              throw new DOMException(
                                 (short) DOMException.SYNTAX_ERR,
                                 e.getMessage());
                           }
                        }
                     }
                  }
               }
               else {
                  ReportLog.print("VPM conditions from older version are no longer supported.", 3);
               }
            }

            // conditions
            NodeList conds = Tool.getChildNodesByTagName(n, "conditions");

            // Children in the old "conditions" form are not converted; they only cause a warning.
            if(conds != null && conds.getLength() > 0) {
               ReportLog.print(
                  "VPM conditions from older version are no longer supported.",
                  3);
            }

            // attribute refs
            list4 = Tool.getChildNodesByTagName(n, "attributeref");

            // Each attributeref hides the named attribute of the named entity in this virtual
            // model.
            if(list4 != null) {
               for(int k = 0; k < list4.getLength(); k++) {
                  vpm.hideAttribute(
                     Tool.getAttribute((Element) list4.item(k), "entity"),
                     Tool.getAttribute((Element) list4.item(k), "attribute"));
               }
            }

            model.addVirtualPrivateModel(vpm);
         }

         // The model is stored only after all its virtual models are added, replacing any model
         // for the same data source.
         setDataModel(model);
      }
   }

   /**
    * Get all the registry entry names.
    */
   public String[] getDataSourceNames() {
      // Names come in Hashtable enumeration order, not sorted; the array size matches because the
      // table is read right before.
      String[] names = new String[dxs.size()];
      Enumeration keys = dxs.keys();

      for(int i = 0; keys.hasMoreElements(); i++) {
         names[i] = (String) keys.nextElement();
      }

      return names;
   }

   /**
    * Get the specified data source.
    * @param name data source name.
    */
   public XDataSource getDataSource(String name) {
      return (XDataSource) dxs.get(name);
   }

   /**
    * Set the data source.
    */
   public void setDataSource(XDataSource ds) {
      // A data source with the same name is replaced; a jdbc source gets an empty model only if it
      // has none, so an existing model is kept.
      dxs.put(ds.getName(), ds);

      if(ds.getType().equals("jdbc") && !models.containsKey(ds.getName())) {
         models.put(ds.getName(), new XDataModel(ds.getName()));
      }
   }

   /**
    * Remove the specified data source.
    * @param name data source name.
    */
   public void removeDataSource(String name) {
      // Removing a data source also drops the model and domain stored under the same name.
      dxs.remove(name);
      models.remove(name);
      domains.remove(name);
   }

   /**
    * Get the SRAE domain associated with the specified data source.
    * @param name data source name.
    */
   public XDomain getDomain(String name) {
      // Falls back to the data model stored under the same name when no domain is registered.
      XDomain domain = (XDomain) domains.get(name);

      if(domain == null) {
         domain = (XDomain) models.get(name);
      }

      return domain;
   }

   /**
    * Set the SRAE domain model.
    */
   public void setDomain(XDomain domain) {
      // Null is ignored; a domain replaces any domain already stored for its data source.
      if(domain != null) {
         domains.put(domain.getDatasource(), domain);
      }
   }

   /**
    * Remove the SRAE domain bound to a data source.
    * @param name data source name.
    */
   public XDomain removeDomain(String name) {
      // Returns the removed domain, or null if none was stored.
      return (XDomain) domains.remove(name);
   }

   /**
    * Get the data model bound to the specified data source.
    * @param name data source name.
    */
   public XDataModel getDataModel(String name) {
      return (XDataModel) models.get(name);
   }

   /**
    * Set the data model.
    */
   public void setDataModel(XDataModel model) {
      if(model != null) {
         models.put(model.getDatasource(), model);
      }
   }

   /**
    * Remove the data model bound to a data source.
    * @param name data source name.
    */
   XDataModel removeDataModel(String name) {
      // Returns the removed model, or null; the data source itself stays registered.
      return (XDataModel) models.remove(name);
   }

   /**
    * Save the registry.
    */
   public void save() throws IOException {
      // The flag is set when the registry was loaded from a path list.
      if(readonly) {
         throw new IOException("Data source registry is readonly!");
      }

      String path = ReportEnv.getPath("datasource.registry.file",
                                      "datasource.xml");
      // The backup name replaces the last extension, e.g. "conf/datasource.xml" becomes
      // "conf/datasource.bak"; with no dot, or a dot only at index 0, ".bak" is added to the whole
      // path.
      int ndx = path.lastIndexOf(".");
      // backup file
      String bpath = (ndx > 0 ? path.substring(0, ndx) : path) + ".bak";

      try {
         // A failed backup, such as on the first save before the file exists, only logs a warning,
         // and the save goes on.
         Tool.fileCopy(path, bpath);
      }
      catch(Exception e) {
         ReportLog.print(
            "Unable to backup data source registry file.", 3);
      }

      FileOutputStream fs = null;

      try {
         fs = new FileOutputStream(path);
      }
      catch(IOException e) {
         ReportLog.print("Unable to locate or create file: " + path,
                              4);
         throw e;
      }

      save(fs);
      fs.close();
   }

   /**
    * Save the registry.
    */
   public void save(OutputStream output) throws IOException {
      // Writes UTF-8 to match the declared encoding; the stream is not closed here, so the caller
      // keeps ownership of it.
      PrintWriter writer = new PrintWriter(new OutputStreamWriter(output, "UTF-8"));

      // head
      writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
      writer.println("<registry>");
      writer.println("<Version>6.0</Version>");

      // Data sources are written first, then models, then domains, each in Hashtable order; the
      // name is escaped for XML, the type is not.
      for(Enumeration e = dxs.elements(); e.hasMoreElements();) {
         XDataSource ds = (XDataSource) e.nextElement();
         writer.println("<datasource name=\"" + Tool.escape(ds.getName())
            + "\" type=\"" +
            ds.getType() + "\">");

         try {
            // If writeXML fails, the error is logged but the enclosing datasource element is still
            // closed and written.
            ds.writeXML(writer);
         }
         catch(Exception ex) {
            ReportLog.print(ex, 4);
         }

         writer.println("</datasource>");
      }

      for(Iterator itr = models.values().iterator(); itr.hasNext();) {
         XDataModel model = (XDataModel) itr.next();
         model.writeXML(writer);
      }

      // Domains are always written, but load reads them back only when Tool.isSrae() is true.
      for(Iterator itr = domains.values().iterator(); itr.hasNext();) {
         XDomain domain = (XDomain) itr.next();
         domain.writeXML(writer);
      }

      // tail
      writer.println("</registry>");
      // The writer is flushed rather than closed so that buffered text reaches the output while
      // the stream stays open.
      writer.flush();
   }

   /**
    * Shared by all keys; being a Hashtable, each single get, put or remove is synchronized.
    */
   private static Hashtable datasourcemap = new Hashtable(); // key -> registry
   /**
    * Once true, save refuses to write.
    */
   private boolean readonly = false;
   /**
    * Data source name to XDataSource.
    */
   private Hashtable dxs = new Hashtable();
   /**
    * Data source type to implementing class name, filled by the constructor.
    */
   private Hashtable dxmap = new Hashtable();
   /**
    * Data source name to XDataModel; jdbc sources get an empty entry automatically.
    */
   private Hashtable models = new Hashtable();
   /**
    * Data source name to XDomain.
    */
   private Hashtable domains = new Hashtable();
}
