package fendato.report.chart.renderer;

/**
 * This interface defines the radar coord renderers.
 *
 */
public interface RadarCoordRenderer {
}
