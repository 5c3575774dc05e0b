/*
 * Exposes a subreport element to scripts through two bean-style properties registered with the
 * ElementScriptable base: subreport, a report sheet on SubreportElement, and resource, a string on
 * SubreportElementDef.
 */
package fendato.report.script;

/**
 * Script object of a subreport element.
 */
public class SubreportScriptable extends ElementScriptable {
   /**
    * Create a scriptable object for subreport element.
    */
   public SubreportScriptable() {
      addProperty("subreport", "getSubreport", "setSubreport",
	 reportSheetClass == null ? (reportSheetClass = classForName("fendato.report.ReportSheet")) : reportSheetClass,
	 subreportElementClass == null ? (subreportElementClass = classForName("fendato.report.SubreportElement")) : subreportElementClass);
      addProperty("resource", "getResource", "setResource",
	 stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass,
	 subreportElementDefClass == null ? (subreportElementDefClass = classForName("fendato.report.internal.SubreportElementDef")) : subreportElementDefClass);
   }

   /**
    * Get the name of this script wrapper.
    * @return script wrapper name.
    */
   public String getClassName() {
      return "SubreportElement";
   }

   /**
    * Wraps ClassNotFoundException in NoClassDefFoundError, an unchecked error, so the
    * constructor's lazy class lookups need no checked exception handling.
    */
   static Class classForName(String name) {
      try {
         return Class.forName(name);
      }
      catch(ClassNotFoundException ex) {
         throw new NoClassDefFoundError(ex.getMessage());
      }
   }

   /**
    * Filled on first use by the constructor's ternaries and shared by every instance; null until
    * then.
    */
   static Class reportSheetClass;
   static Class subreportElementClass;
   static Class stringClass;
   static Class subreportElementDefClass;
}
