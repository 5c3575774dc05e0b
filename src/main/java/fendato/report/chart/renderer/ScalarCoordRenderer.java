package fendato.report.chart.renderer;

/**
 * This Scaler coordinate renderer interface is for the types of
 * charts' coordinate that has a scaling factor which is the length of
 * the visible datapoints.
 */
public interface ScalarCoordRenderer {
   /**
    * Set the number of visible points.
    */
   public void setVisibleDatapoints(int size);
}
