package fendato.report.internal.binding;

import fendato.util.Tool;

import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * SourceAttr names the data a binding gets its table from: a query of a
 * data source, a data model, the data of another report element, a
 * parameter, a local query or an olap cube. Its properties carry the query
 * hints (__HINT_MAX_ROWS__, __HINT_TIMEOUT__) and the band level of a
 * source inherited from a section.
 */
public class SourceAttr extends DataAttr {
   /**
    * Create a blank source.
    */
   public SourceAttr() {
   }

   /**
    * Get the source type: 0 query, 1 data model, 2 report data, 3
    * parameter, 4 local query, 5 cube, -1 none.
    */
   public int getType() {
      return type;
   }

   /**
    * Set the source type.
    */
   public void setType(int type) {
      this.type = type;
   }

   /**
    * Get the source name, such as the query name.
    */
   public String getSource() {
      return source;
   }

   /**
    * Set the source name.
    */
   public void setSource(String source) {
      this.source = source;
   }

   /**
    * Get the prefix of the source, such as the data source of a query.
    */
   public String getPrefix() {
      return prefix;
   }

   /**
    * Set the prefix of the source.
    */
   public void setPrefix(String prefix) {
      this.prefix = prefix;
   }

   /**
    * Check if the source is inherited from the enclosing section.
    */
   public boolean isInherited() {
      return inherited;
   }

   /**
    * Set if the source is inherited from the enclosing section.
    */
   public void setInherited(boolean inherited) {
      this.inherited = inherited;
   }

   /**
    * Check if no source is named.
    */
   public boolean isBlank() {
      // A source of only spaces counts as blank.
      return source == null || source.trim().length() == 0;
   }

   /**
    * Get a key naming the source: the prefix and the source joined by a
    * slash, or the source alone if there is no prefix.
    */
   public String getUniqueKey() {
      // For example, prefix "ds1" and source "orders" give "ds1/orders". An empty prefix counts as
      // none, and with no source and no prefix the key is null.
      return prefix == null || prefix.length() == 0 ?
         source : prefix + "/" + source;
   }

   /**
    * Reset to a blank query source.
    */
   public void clear() {
      super.clear();
      // Clear resets to type 0, a query, not to -1.
      type = 0;
      source = null;
      prefix = null;
      inherited = false;
   }

   protected void writeAttributes(PrintWriter writer) {
      // The type and inherited flags are always written. The source and prefix are written only
      // when set, so parsing reads a missing one back as null.
      writer.print("type=\"" + type + "\" inherited=\"" + inherited + "\" ");

      if(source != null) {
         writer.print("source=\"" + Tool.escape(source) + "\" ");
      }

      if(prefix != null) {
         writer.print("prefix=\"" + Tool.escape(prefix) + "\" ");
      }
   }

   protected void parseAttributes(Element elem, String version, int src)
      throws Exception
   {
      String val;

      // A missing type attribute keeps the current type.
      if((val = Tool.getAttribute(elem, "type")) != null) {
         type = Integer.parseInt(val);
      }

      // Any value other than exactly "true", including a missing attribute, reads as false.
      inherited = "true".equals(Tool.getAttribute(elem, "inherited"));
      source = Tool.getAttribute(elem, "source");
      prefix = Tool.getAttribute(elem, "prefix");
   }

   /**
    * Two sources are equal when their types, names and prefixes are; the
    * properties are not compared.
    */
   public boolean equals(Object obj) {
      if(!(obj instanceof SourceAttr)) {
         return false;
      }

      SourceAttr attr = (SourceAttr) obj;

      // The inherited flag is not compared either.
      return type == attr.type && isEqual(source, attr.source) &&
         isEqual(prefix, attr.prefix);
   }

   public int hashCode() {
      // Uses only the type and source, which equals also compares, so equal sources hash alike.
      return type + (source == null ? 0 : source.hashCode());
   }

   private static boolean isEqual(Object a, Object b) {
      return a == null ? b == null : a.equals(b);
   }

   public String toString() {
      return getUniqueKey();
   }

   private int type = 0;
   private String source;
   private String prefix;
   private boolean inherited = false;
}
