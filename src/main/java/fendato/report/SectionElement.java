package fendato.report;

/**
 * A section element prints a table of data through section bands: the
 * header bands, the content bands printed once for each data row, and the
 * footer bands. A nested section lens gives group headers and footers.
 */
public interface SectionElement extends ReportElement {
   /**
    * Get the section structure.
    */
   public SectionLens getSection();

   /**
    * Set the section structure.
    */
   public void setSection(SectionLens section);

   /**
    * Get the data of the section.
    */
   public TableLens getTable();

   /**
    * Set the data of the section.
    */
   public void setTable(TableLens table);

   /**
    * Check if adhoc editing is enabled.
    */
   public boolean isAdhocEnabled();

   /**
    * Set whether adhoc editing is enabled.
    */
   public void setAdhocEnabled(boolean enabled);

   /**
    * Find an element in the bands of the section by its ID, null if the
    * section has no such element.
    */
   public ReportElement getElement(String id);
}
