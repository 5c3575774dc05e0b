package fendato.report;

/**
 * A ScaledPainter has a size of its own, in inches. The painter is scaled
 * to fill this size when it is printed.
 */
public interface ScaledPainter extends Painter {
   /**
    * Get the size of the painter in inches.
    */
   public Size getSize();
}
