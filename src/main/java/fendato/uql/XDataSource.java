package fendato.uql;

import fendato.uql.schema.UserVariable;
import fendato.util.Tool;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * XDataSource is the base of all data sources. A data source has a unique
 * name and a type; the type selects the data source, query and handler
 * classes (see fendato.uql.util.Config). In the registry a data source is
 * written as a datasource element holding a ds_TYPE element, whose
 * description and folder children are read and written here.
 */
public abstract class XDataSource implements Serializable, Cloneable {
   /**
    * JDBC data source type.
    */
   public static final String JDBC = "jdbc";
   /**
    * XML data source type.
    */
   public static final String XML = "xml";
   /**
    * Text (delimited file) data source type.
    */
   public static final String TEXT = "text";
   /**
    * SOAP data source type.
    */
   public static final String SOAP = "soap";
   /**
    * EJB data source type.
    */
   public static final String EJB = "ejb";
   /**
    * CORBA data source type.
    */
   public static final String CORBA = "corba";
   /**
    * Object data source type.
    */
   public static final String OBJECT = "object";

   /**
    * Create a data source.
    * @param type data source type.
    */
   protected XDataSource(String type) {
      this.type = type;
   }

   /**
    * Get the data source name.
    */
   public String getName() {
      return name;
   }

   /**
    * Set the data source name.
    */
   public void setName(String name) {
      this.name = name;
   }

   /**
    * Get the data source type.
    */
   public String getType() {
      return type;
   }

   /**
    * Get the description of the data source.
    */
   public String getDescription() {
      return desc;
   }

   /**
    * Set the description of the data source.
    */
   public void setDescription(String desc) {
      this.desc = desc;
   }

   /**
    * Get the folders the queries of this data source are grouped in.
    */
   public String[] getFolders() {
      // The caller gets a copy, so changing the array does not change the folders.
      String[] arr = new String[folders.size()];

      folders.copyInto(arr);
      return arr;
   }

   /**
    * Remove a query folder.
    */
   public void removeFolder(String folder) {
      folders.removeElement(folder);
   }

   /**
    * Get the parameters the data source needs to connect.
    * @return the parameters, or null if the data source needs none.
    */
   public UserVariable[] getParameters() {
      // The base class needs no parameters; subclasses return their own.
      return null;
   }

   /**
    * Read the description and folders from the ds_TYPE element.
    */
   public void parseXML(Element tag) throws Exception {
      // Only the first description is read. Without one, the current description stays.
      NodeList list = Tool.getChildNodesByTagName(tag, "description");

      if(list.getLength() > 0) {
         desc = Tool.getValue(list.item(0));
      }

      list = Tool.getChildNodesByTagName(tag, "folder");

      // Folders are added to those already held, never cleared first.
      for(int i = 0; i < list.getLength(); i++) {
         String folder = Tool.getValue(list.item(i));

         // Null and repeated folder names are skipped, so each folder appears once.
         if(folder != null && !folders.contains(folder)) {
            folders.addElement(folder);
         }
      }
   }

   /**
    * Write the description and folders inside the ds_TYPE element.
    */
   public void writeXML(PrintWriter writer) {
      // A null description writes no element, and parsing then keeps whatever description the
      // object has.
      if(desc != null) {
         writer.println("<description><![CDATA[" + desc +
            "]]></description>");
      }

      for(int i = 0; i < folders.size(); i++) {
         writer.println("<folder><![CDATA[" + folders.elementAt(i) +
            "]]></folder>");
      }
   }

   /**
    * Make a copy of the data source.
    */
   public Object clone() {
      try {
         XDataSource ds = (XDataSource) super.clone();

         // The vector is copied so adding or removing folders on the copy leaves the original
         // alone. The folder strings themselves are shared, which is harmless since strings cannot
         // change.
         ds.folders = (Vector) folders.clone();
         return ds;
      }
      catch(CloneNotSupportedException ex) {
         // Not reached, since the class implements Cloneable.
         return null;
      }
   }

   private String name;
   private String type;
   private String desc;
   private Vector folders = new Vector();
}
