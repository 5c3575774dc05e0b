package fendato.report;

/**
 * SectionLens defines the structure of a section: the header bands, the
 * content and the footer bands. The content is either an array of
 * SectionBand (the detail bands) or another SectionLens for a nested
 * (grouped) section.
 */
public interface SectionLens extends Cloneable {
   /**
    * Get the section header bands.
    */
   public SectionBand[] getSectionHeader();

   /**
    * Get the section content, a SectionLens or an array of SectionBand.
    */
   public Object getSectionContent();

   /**
    * Get the section footer bands.
    */
   public SectionBand[] getSectionFooter();

   /**
    * Create a copy of the section lens.
    */
   public Object clone() throws CloneNotSupportedException;
}
