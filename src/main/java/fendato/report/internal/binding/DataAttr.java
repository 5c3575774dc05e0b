package fendato.report.internal.binding;

import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.report.internal.XMLSerializable;
import fendato.util.Tool;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * DataAttr is the base of the parts of a data binding: the source, the
 * column selection, the conditions, the summary and the top N settings.
 * Each part is written as a filter element whose class attribute names the
 * class in this package, and may carry named string properties.
 */
public abstract class DataAttr implements XMLSerializable, Cloneable, Serializable {
   /**
    * Get the name of a class without its package, the form the class
    * attribute of the xml elements holds.
    */
   public static String getClassName(Class cls) {
      String name = cls.getName();
      // For example, "fendato.report.internal.binding.ConditionAttr" gives "ConditionAttr".
      // readDataAttr puts this package back in front, so only classes of this package read back.
      return name.substring(name.lastIndexOf('.') + 1);
   }

   /**
    * Get a property.
    * @return the value, null if the property is not set.
    */
   public String getProperty(String name) {
      return props.getProperty(name);
   }

   /**
    * Set a property. A null value removes the property.
    */
   public void setProperty(String name, String val) {
      // Properties is a Hashtable, which rejects null values, so a null value is turned into a
      // removal.
      if(val == null) {
         props.remove(name);
      }
      else {
         props.put(name, val);
      }
   }

   /**
    * Get the names of the properties set.
    */
   public Enumeration getProperties() {
      return props.keys();
   }

   /**
    * Clear the attribute to its initial state, properties included.
    */
   public void clear() {
      props.clear();
   }

   /**
    * Get the tag name of the xml element of this attribute.
    */
   protected String getTagName() {
      return "filter";
   }

   /**
    * Write the xml element of this attribute.
    */
   public void writeXML(PrintWriter writer) {
      // The space after the class attribute, like the one after each written attribute, keeps the
      // attributes apart.
      writer.print("<" + getTagName() + " class=\"" +
                   getClassName(getClass()) + "\" ");
      writeAttributes(writer);
      writer.println(">");

      Enumeration names = props.keys();

      while(names.hasMoreElements()) {
         String name = (String) names.nextElement();

         writer.println("<property><name><![CDATA[" + name +
                        "]]></name><value><![CDATA[" + props.get(name) +
                        "]]></value></property>");
      }

      writeCDATA(writer);
      writeContents(writer);
      writer.println("</" + getTagName() + ">");
   }

   /**
    * Write the attributes of this object, each followed by a space.
    */
   protected abstract void writeAttributes(PrintWriter writer);

   /**
    * Write a CDATA block.
    */
   protected void writeCDATA(PrintWriter writer) {
   }

   /**
    * Write the sub elements.
    */
   protected void writeContents(PrintWriter writer) {
   }

   /**
    * Parse the xml element of this attribute, as written by the current
    * report version.
    */
   public void parseXML(Element elem) throws Exception {
      // Passes the current report version, with source 1.
      parseXML(elem, ReportSheet.getVersion(), 1);
   }

   /**
    * Parse the xml element of this attribute. The attribute is cleared
    * first, so what the element does not hold is at its initial value.
    * @param version the version of the report holding the element.
    * @param source the kind of the report holding the element.
    */
   public void parseXML(Element elem, String version, int source)
      throws Exception
   {
      // Clearing first drops properties and state left from earlier content, so parsing twice
      // gives the same result as parsing once.
      clear();
      parseAttributes(elem, version, source);
      parseProperties(elem);
      parseCDATA(elem, version, source);
      parseContents(elem, version, source);
   }

   /**
    * Parse the attributes of the element.
    */
   protected abstract void parseAttributes(Element elem, String version,
                                           int source) throws Exception;

   /**
    * Parse the CDATA of the element.
    */
   protected void parseCDATA(Element elem, String version, int source)
      throws Exception
   {
   }

   /**
    * Parse the sub elements.
    */
   protected void parseContents(Element elem, String version, int source)
      throws Exception
   {
   }

   /**
    * Read the property elements.
    */
   private void parseProperties(Element elem) {
      NodeList nodes = Tool.getChildNodesByTagName(elem, "property");

      for(int i = 0; i < nodes.getLength(); i++) {
         Element node = (Element) nodes.item(i);
         NodeList names = Tool.getChildNodesByTagName(node, "name");
         NodeList vals = Tool.getChildNodesByTagName(node, "value");
         String name = names.getLength() == 0 ? null : Tool.getValue(names.item(0));
         String val = vals.getLength() == 0 ? null : Tool.getValue(vals.item(0));

         // A property element lacking its name or its value is skipped.
         if(name != null && val != null) {
            props.put(name, val);
         }
      }
   }

   /**
    * Read a field from its dataRef element, whose class attribute names
    * the field class.
    */
   static Field readField(Element elem) throws Exception {
      String cls = Tool.getAttribute(elem, "class");
      // A missing class attribute means a BaseField. The class is loaded without running its
      // static initializers.
      Class fcls = Class.forName(cls == null ? BaseField.class.getName() : cls,
         false, DataAttr.class.getClassLoader());

      // The type is checked before newInstance, so a class that is not a Field is never
      // instantiated.
      if(!Field.class.isAssignableFrom(fcls)) {
         throw new Exception("Invalid class found in Field tag: " + cls);
      }

      // newInstance needs an accessible no-argument constructor.
      Object obj = fcls.newInstance();

      ((Field) obj).parseXML(elem);
      return (Field) obj;
   }

   /**
    * Read a data attribute from its element, whose class attribute names
    * the class in this package.
    * @return the attribute, or null if the element names no class.
    */
   static DataAttr readDataAttr(Element elem, String version, int source)
      throws Exception
   {
      String cls = Tool.getAttribute(elem, "class");

      if(cls == null) {
         return null;
      }

      Object obj = Class.forName(DataAttr.class.getPackage().getName() +
                                 "." + cls).newInstance();

      if(!(obj instanceof DataAttr)) {
         throw new Exception("Invalid class found in filter tag: " + cls);
      }

      ((DataAttr) obj).parseXML(elem, version, source);
      return (DataAttr) obj;
   }

   /**
    * Clone the attribute. The properties are copied.
    */
   public Object clone() {
      try {
         DataAttr attr = (DataAttr) super.clone();
         // super.clone shares the properties table; cloning it keeps setProperty on the copy from
         // changing this one.
         attr.props = (Properties) props.clone();
         return attr;
      }
      catch(Exception ex) {
         ReportLog.print(ex, 4);
         return null;
      }
   }

   private Properties props = new Properties();
}
