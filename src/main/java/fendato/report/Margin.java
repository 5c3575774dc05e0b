package fendato.report;

/**
 * Page margins in inches.
 */
public class Margin implements java.io.Serializable {
   /**
    * Create page margins.
    * @param top the top margin.
    * @param left the left margin.
    * @param bottom the bottom margin.
    * @param right the right margin.
    */
   public Margin(double top, double left, double bottom, double right) {
      // Values are stored as given, with no check; negative or zero margins are kept.
      this.top = top;
      this.left = left;
      this.bottom = bottom;
      this.right = right;
   }

   /**
    * The top margin.
    */
   public double top;
   /**
    * The left margin.
    */
   public double left;
   /**
    * The bottom margin.
    */
   public double bottom;
   /**
    * The right margin.
    */
   public double right;
}
