package fendato.report.chart.renderer;

/**
 * This interface defines the pie coord renderers.
 *
 */
public interface PieCoordRenderer {
}
