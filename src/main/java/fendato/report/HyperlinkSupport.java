package fendato.report;

/**
 * HyperlinkSupport is implemented by elements that can carry a hyperlink.
 */
public interface HyperlinkSupport {
   /**
    * Get the hyperlink of the element, null if none.
    */
   public Hyperlink getHyperlink();

   /**
    * Set the hyperlink of the element.
    */
   public void setHyperlink(Hyperlink link);
}
