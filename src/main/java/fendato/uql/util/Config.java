package fendato.uql.util;

import fendato.report.ReportLog;
import fendato.util.Tool;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Config holds the settings of the query model, read once from the
 * resource /fendato/uql/config.xml:
 * <pre>
 * &lt;config&gt;
 *   &lt;datasource type="xml" class="fendato.uql.xml.XMLDataSource"
 *     query="fendato.uql.xml.XMLQuery" handler="fendato.uql.xml.XMLHandler"/&gt;
 *   &lt;query type="derived" class="fendato.uql.util.DerivedQuery"/&gt;
 *   &lt;jdbc driver="org.h2.Driver" type="h2"/&gt;
 *   &lt;olap dbtype="-1" processor="CLASS" domainProperty="CLASS"/&gt;
 * &lt;/config&gt;
 * </pre>
 * A datasource entry names, for a data source type, the data source,
 * query and handler classes; a query entry a query class for a type
 * without data source; a jdbc entry the database type of a JDBC driver;
 * an olap entry the OLAP processor and domain editor for a database type
 * (-1 for the default). The icons are the images
 * /fendato/uql/images/NAME.gif.
 */
public class Config {
   /**
    * Get the data source types, in the order of the configuration.
    */
   public static Enumeration getDataSourceTypes() {
      init();
      return types.elements();
   }

   /**
    * Get the data source class of a type.
    * @return the class name, or null if the type is not configured.
    */
   public static String getDataSourceClass(String type) {
      return getSetting("datasource." + type);
   }

   /**
    * Get the query class of a type.
    * @return the class name, or null if the type is not configured.
    */
   public static String getQueryClass(String type) {
      return getSetting("query." + type);
   }

   /**
    * Get the class of the handler that runs the queries of a type.
    * @return the class name, or null if the type is not configured.
    */
   public static String getHandlerClass(String type) {
      return getSetting("handler." + type);
   }

   /**
    * Get the database type of a JDBC driver.
    * @param driver the driver class name.
    * @return the database type, or an empty string for a driver that is
    * not configured.
    */
   public static String getJDBCType(String driver) {
      String type = getSetting("jdbc." + driver);

      // An unknown driver gives "" instead of null, so callers can compare the result without a
      // null check.
      return type == null ? "" : type;
   }

   /**
    * Get the OLAP processor class for a database type.
    * @param dbtype the database type, -1 for the default.
    * @return the class name; the default one if the type has none, null
    * if no default is configured.
    */
   public static String getOlapProcessor(int dbtype) {
      String cls = getSetting("olap." + dbtype);

      // A type with no entry of its own falls back to the -1 entry.
      return cls == null ? getSetting("olap.-1") : cls;
   }

   /**
    * Get the class of the domain editor for a database type.
    * @param dbtype the database type, -1 for the default.
    * @return the class name; the default one if the type has none, null
    * if no default is configured.
    */
   public static String getOlapDomainProperty(int dbtype) {
      String cls = getSetting("domainProperty." + dbtype);

      return cls == null ? getSetting("domainProperty.-1") : cls;
   }

   /**
    * Get the icon of a data source type.
    */
   public static Image getIcon(String type) {
      return getImage(type);
   }

   /**
    * Get the icon of a report.
    */
   public static Image getReportIcon() {
      return getImage("report");
   }

   /**
    * Get the icon of a query.
    */
   public static Image getQueryIcon() {
      return getImage("query");
   }

   /**
    * Get the icon of a parameter.
    */
   public static Image getParameterIcon() {
      return getImage("parameter");
   }

   /**
    * Get the icon of report data.
    */
   public static Image getReportDataIcon() {
      return getImage("reportdata");
   }

   /**
    * Get the icon of a logical model.
    */
   public static Image getLogicalModelIcon() {
      return getImage("logicalmodel");
   }

   /**
    * Get the icon of an entity.
    */
   public static Image getEntityIcon() {
      return getImage("entity");
   }

   /**
    * Get the icon of an attribute.
    */
   public static Image getAttributeIcon() {
      return getImage("attribute");
   }

   /**
    * Get the icon of a column.
    */
   public static Image getColumnIcon() {
      return getImage("column");
   }

   /**
    * Load the image /fendato/uql/images/NAME.gif once.
    * @return the image, or null if there is no such image.
    */
   private static synchronized Image getImage(String name) {
      Image img = (Image) images.get(name);

      // Found images are cached. A missing image is not cached, so it is looked up again on each
      // call.
      if(img == null) {
         URL url = Config.class.getResource("/fendato/uql/images/" + name +
            ".gif");

         if(url == null) {
            return null;
         }

         img = Toolkit.getDefaultToolkit().getImage(url);
         images.put(name, img);
      }

      return img;
   }

   private static String getSetting(String key) {
      // Any getter triggers the one-time read of the configuration.
      init();
      return (String) settings.get(key);
   }

   /**
    * Read the configuration once.
    */
   private static synchronized void init() {
      // types set non-null marks the configuration as read. It is set before reading, so a missing
      // or broken resource is not read again and types stays empty.
      if(types != null) {
         return;
      }

      types = new Vector();

      try {
         InputStream input = Config.class.getResourceAsStream(
            "/fendato/uql/config.xml");

         // Without the resource every setting is null, getJDBCType is "" and no data source types
         // are listed.
         if(input == null) {
            ReportLog.print("Missing resource: /fendato/uql/config.xml", 4);
            return;
         }

         Document doc = Tool.parseXML(input);
         NodeList list = doc.getElementsByTagName("datasource");

         // The document is fully parsed by now, so closing the stream does not affect the node
         // list.
         input.close();

         for(int i = 0; i < list.getLength(); i++) {
            Element elem = (Element) list.item(i);
            String type = Tool.getAttribute(elem, "type");

            // The type is listed even when the element has no class attribute.
            types.addElement(type);
            // put skips missing attributes, so getSetting returns null for them.
            put("datasource." + type, Tool.getAttribute(elem, "class"));
            put("query." + type, Tool.getAttribute(elem, "query"));
            put("handler." + type, Tool.getAttribute(elem, "handler"));
         }

         // Query entries are read after the datasource entries, so a query element replaces the
         // query attribute of a datasource element of the same type.
         list = doc.getElementsByTagName("query");

         for(int i = 0; i < list.getLength(); i++) {
            Element elem = (Element) list.item(i);

            put("query." + Tool.getAttribute(elem, "type"),
               Tool.getAttribute(elem, "class"));
         }

         list = doc.getElementsByTagName("jdbc");

         for(int i = 0; i < list.getLength(); i++) {
            Element elem = (Element) list.item(i);

            put("jdbc." + Tool.getAttribute(elem, "driver"),
               Tool.getAttribute(elem, "type"));
         }

         list = doc.getElementsByTagName("olap");

         for(int i = 0; i < list.getLength(); i++) {
            Element elem = (Element) list.item(i);
            // The key is the attribute text, but lookups build it from an int. The attribute must
            // therefore read as Integer.toString gives it, e.g. "-1", not "01".
            String dbtype = Tool.getAttribute(elem, "dbtype");

            put("olap." + dbtype, Tool.getAttribute(elem, "processor"));
            put("domainProperty." + dbtype,
               Tool.getAttribute(elem, "domainProperty"));
         }
      }
      catch(Exception ex) {
         // Settings read before the error are kept, and the configuration is not read again.
         ReportLog.print(ex, 4);
      }
   }

   private static void put(String key, String value) {
      // Hashtable takes no null values. Missing attributes are left out instead, so the lookup
      // gives null.
      if(value != null) {
         settings.put(key, value);
      }
   }

   private static Vector types;
   /**
    * Keys are "datasource.", "query.", "handler.", "jdbc.", "olap." or "domainProperty." followed
    * by the type, driver or dbtype.
    */
   private static Hashtable settings = new Hashtable();
   private static Hashtable images = new Hashtable();
}
