/*
 * Builds the script object for a section element by registering named properties with its
 * ElementScriptable base. The constructor registers bean-style properties for the element's query,
 * table lens and ad hoc flag. setElement then adds the properties that wrap the element itself:
 * table and data arrays over the section's tables, the band array and the binding info. Class
 * objects are looked up by name on first use and cached in static fields.
 */
package fendato.report.script;

import fendato.report.ReportElement;
import fendato.report.script.binding.SectionBindingInfo;

/**
 * Script object of a section element.
 */
public class SectionScriptable extends ElementScriptable {
   /**
    * Create a scriptable object for section element.
    */
   public SectionScriptable() {
      // The trailing array holds the key "query", passed along with the generic getProperty and
      // setProperty methods of ReportElement.
      addProperty("query", "getProperty", "setProperty",
	 stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass,
	 reportElementClass == null ? (reportElementClass = classForName("fendato.report.ReportElement")) : reportElementClass,
	 new Object[] {"query"});
      addProperty("tableLens", "getTable", "setTable",
	 tableLensClass == null ? (tableLensClass = classForName("fendato.report.TableLens")) : tableLensClass,
	 sectionElementClass == null ? (sectionElementClass = classForName("fendato.report.SectionElement")) : sectionElementClass);
      addProperty("adhocEnabled", "isAdhocEnabled", "setAdhocEnabled",
                  Boolean.TYPE, sectionElementClass == null ? (sectionElementClass =
                  classForName("fendato.report.SectionElement")) : sectionElementClass);
   }

   /**
    * Set the report section element to manipulate.
    * @param element section element.
    */
   public void setElement(ReportElement element) {
      super.setElement(element);
      // Each array finds the element through this scriptable only when a table is requested. For a
      // SectionElementDef, table returns the top table and data returns the filter base table; for
      // other elements, both return the element's own table.
      addProperty("table", "setTopTable",
		  tableLensClass == null ? (tableLensClass = classForName("fendato.report.TableLens")) : tableLensClass,
		  sectionElementDefClass == null ? (sectionElementDefClass = classForName("fendato.report.internal.SectionElementDef")) : sectionElementDefClass,
		  new SectionTableArray(this, false));
      addProperty("data", "setTable",
		  tableLensClass == null ? (tableLensClass = classForName("fendato.report.TableLens")) : tableLensClass,
		  sectionElementClass == null ? (sectionElementClass = classForName("fendato.report.SectionElement")) : sectionElementClass,
		  new SectionTableArray(this, true));
      addProperty("band", new SectionBandArray(this));
      addProperty("bindingInfo", new SectionBindingInfo(this));
   }

   /**
    * Get the name of this script wrapper.
    * @return script wrapper name.
    */
   public String getClassName() {
      return "SectionElement";
   }

   static Class classForName(String name) {
      try {
         return Class.forName(name);
      }
      catch(ClassNotFoundException ex) {
         throw new NoClassDefFoundError(ex.getMessage());
      }
   }

   static Class tableLensClass;
   static Class sectionElementDefClass;
   static Class sectionElementClass;
   static Class stringClass;
   static Class reportElementClass;
}
