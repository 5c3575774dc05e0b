/*
 * Builds a binding attribute from legacy text filter properties stored with setProperty.
 * createBindingAttr returns null for elements that are not bindable; otherwise it copies the hint
 * properties, derives the source type from the query, splits the query at its first slash into
 * prefix and source, and copies the aggregate and xnodepath properties.
 */
package fendato.report.internal.binding.old;

import fendato.report.ReportElement;
import fendato.report.internal.BindableElement;
import fendato.report.internal.binding.BindingAttr;
import fendato.report.internal.binding.SourceAttr;
import fendato.report.internal.binding.SummaryAttr;

import java.util.Properties;

/**
 * Ports old text filter properties into a binding attribute.
 */
public class TextFilterAttr4_4 implements FilterAttr4_4 {
   public TextFilterAttr4_4() {
   }

   public BindingAttr createBindingAttr(ReportElement elem) {
      if(!(elem instanceof BindableElement)) {
         return null;
      }

      BindingAttr battr = new BindingAttr(elem.getClass());
      battr.setType(1);

      SourceAttr sattr = battr.getSourceAttr();
      copyProperty(sattr, "__HINT_MAX_ROWS__"); /* NOSONAR */
      copyProperty(sattr, "__HINT_TIMEOUT__"); /* NOSONAR */

      // A missing query gives type 0 and a null prefix and source.
      String query = getProperty("query");
      sattr.setType(getTypeFromQuery(query));
      portSourceAttr(sattr, query);

      copyProperty(sattr, "aggregate");
      copyProperty(sattr, "xnodepath");

      return battr;
   }

   public void setProperty(String name, String value) {
      prop.setProperty(name, value);
   }

   public String getProperty(String name) {
      return prop.getProperty(name);
   }

   /**
    * For example "parameter/p1" gives 3, "a::b" gives 2 and "ds/q1" gives 0; a "::" at position 0
    * does not count.
    */
   private int getTypeFromQuery(String query) {
	  String prefix = getPrefix(query);
	  if(prefix != null && prefix.equals("parameter")) {
	    return 3;
	  }
	  else if(query != null && query.indexOf("::") > 0) {
	    return 2;
	  }

	  return 0;
   }

   private void portSourceAttr(SourceAttr sattr, String query) {
      sattr.setSource(getSuffix(query));
	  sattr.setPrefix(getPrefix(query));
   }

   private String getPrefix(String query) {
      String prefix = null;

      if(query == null) {
         return null;
      }

      // Only a slash after the first character splits; "ds/q1" gives prefix "ds", while "/q1"
      // gives none.
      int i = query.indexOf('/');

      if(i > 0) {
         prefix = query.substring(0, i);
      }

      return prefix;
   }

   private String getSuffix(String query) {
      String suffix = null;

      if(query == null) {
         return null;
      }

      int i = query.indexOf('/');

      // "ds/q1" gives "q1"; without a splitting slash the whole query is the source.
      if(i > 0) {
         suffix = query.substring(i + 1);
      }
      else {
         suffix = query;
      }

      return suffix;
   }

   // port it to a low level property
   private void copyProperty(SourceAttr sattr, String name) {
	   // Absent properties are skipped, so existing values in the target are left in place.
	   if(getProperty(name) != null) {
		   sattr.setProperty(name, getProperty(name));
	   }
   }

   private void copyProperty(SummaryAttr attr, String name) {
	   if(getProperty(name) != null) {
		   attr.setProperty(name, getProperty(name));
	   }
   }

   /**
    * Holds the legacy properties read by every port step.
    */
   Properties prop = new Properties();
 }
