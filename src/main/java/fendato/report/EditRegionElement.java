package fendato.report;

/**
 * An edit region holds elements that stay editable in a report made from
 * a meta template.
 */
public interface EditRegionElement extends ReportElement {
   /**
    * Get the number of elements in the region.
    */
   public int getElementCount();

   /**
    * Get an element of the region.
    */
   public ReportElement getElement(int idx);

   /**
    * Add an element to the region.
    */
   public void addElement(ReportElement elem);
}
