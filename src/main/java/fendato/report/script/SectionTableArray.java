package fendato.report.script;

import fendato.report.SectionElement;
import fendato.report.TableLens;
import fendato.report.internal.SectionElementDef;

/**
 * A JavaScript style array wrapper of tables in section. This object
 * wrapps an array of table in section element.
 */
public class SectionTableArray extends TableArray {
   /**
    * Create a section table.
    */
   public SectionTableArray(SectionScriptable section, boolean data) {
      // No table is passed to the parent; the table is resolved from the section each time it is
      // asked for.
      super(null, data);
      this.section = section;
   }

   /**
    * Get the name of this script wrapper.
    * @return script wrapper name.
    */
   public String getClassName() {
      return "Table";
   }

   /**
    * Get the table lens of this section element.
    * @return the table lens of this section.
    */
   public TableLens getElementTable() {
      if(section != null) {
	 // On a SectionElementDef, data is the filter base table and table the table the
	 // section prints, rather than the element's own table.
	 if(data && (section.getElement() instanceof SectionElementDef)) {
	    return ((SectionElementDef) section.getElement()).getFilterBaseTable();
	 }
	 else if(section.getElement() instanceof SectionElementDef) {
	    return ((SectionElementDef) section.getElement()).getTopTable();
	 }
	 else {
	    // Otherwise the element is assumed to be a SectionElement; another element type throws
	    // ClassCastException.
	    return ((SectionElement) section.getElement()).getTable();
	 }
      }

      return null;
   }

   SectionScriptable section;
}
