package fendato.report;

/**
 * A composite element prints the elements supplied by a CompositeLens, in
 * the flow of the report.
 */
public interface CompositeElement extends ReportElement {
   /**
    * Get the composite lens.
    */
   public CompositeLens getComposite();

   /**
    * Set the composite lens.
    */
   public void setComposite(CompositeLens comp);
}
